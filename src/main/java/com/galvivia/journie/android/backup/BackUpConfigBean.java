/*
 * Describes one backup archive: the fields inherited from BackUpDiaryBean plus the archive's file
 * name, its size and a map of its resource entries.
 */
package com.galvivia.journie.android.backup;

import java.util.Map;

/**
 * The config of one backup archive: its header, file and resource md5s by name.
 */
public class BackUpConfigBean extends BackUpDiaryBean {

	private String fileName;
	private long fileSize;
	/**
	 * Maps a name to its resource entry, whose own equals and hashCode also use only the name.
	 */
	private Map<String,BackUpResourceBean> resourceMd5Map;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public Map<String,BackUpResourceBean> getResourceMd5Map() {
		return resourceMd5Map;
	}
	public void setResourceMd5Map(Map<String,BackUpResourceBean> resourceMd5Map) {
		this.resourceMd5Map = resourceMd5Map;
	}
}
