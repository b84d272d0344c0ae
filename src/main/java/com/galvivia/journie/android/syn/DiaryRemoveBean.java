package com.galvivia.journie.android.syn;

/**
 *Diary删除专用bean
 *
 */
public class DiaryRemoveBean {
	
	/**
	 *DB记录id
	 *
	 */
	private long rowID;
	
	/**
	 *Diary noteId
	 *
	 */
	private long noteID;
	
	/**
	 *Version
	 *
	 */
	private long version;

	/**
	 * This constructor leaves rowID, noteID and version at zero, so an unset id reads as 0.
	 */
	public DiaryRemoveBean() {
		super();
	}

	/**
	 * @param rowID
	 * @param noteID
	 * @param version
	 */
	public DiaryRemoveBean(long rowID, long noteID, long version) {
		// The local row id comes first and the server note id second; both are long, so swapping
		// them still compiles.
		super();
		this.rowID = rowID;
		this.noteID = noteID;
		this.version = version;
	}

	/**
	 * @return the noteID
	 */
	public long getNoteID() {
		return noteID;
	}

	/**
	 * @param noteID the noteID to set
	 */
	public void setNoteID(long noteID) {
		this.noteID = noteID;
	}

	/**
	 * @return the version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * @return the rowID
	 */
	public long getRowID() {
		return rowID;
	}

	/**
	 * @param rowID the rowID to set
	 */
	public void setRowID(long rowID) {
		this.rowID = rowID;
	}

	@Override
	public String toString() {
		return "DiaryRemoveBean [rowID=" + rowID + ", noteID=" + noteID
				+ ", version=" + version + "]";
	}
	
}
