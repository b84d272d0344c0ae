/*
 * Describes one resource file in a backup by type, name, path and md5, with identity by name
 * alone, so sets and map keys merge entries that share a name.
 */
package com.galvivia.journie.android.backup;

/**
 * A resource file of a backup. Equal by name, as the archive holds one file per name.
 */
public class BackUpResourceBean {

	private int type;
	private String name;
	private String path;
	private String md5;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, which agrees with equals treating two null names as equal.
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) is false; type, path and md5 play no part,
		// so two files with one name and different md5s are equal.
		if (!(obj instanceof BackUpResourceBean))
			return false;
		String other = ((BackUpResourceBean) obj).name;
		return name == null ? other == null : name.equals(other);
	}
}
