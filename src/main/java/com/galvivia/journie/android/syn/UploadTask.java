/*
 * Mutable holder for one upload job: a task id, a note id, a ServerDiary, a ServerDiaryUpdate and
 * an int operation type. It is filled either through the full constructor or through the empty one
 * followed by setters.
 */
package com.galvivia.journie.android.syn;

public class UploadTask {
	private int operationType;
	private int taskId;
	private long noteId;
	private ServerDiary diary;
	private ServerDiaryUpdate updateDiary;
	
	public UploadTask() {
	}
	
	/**
	 * The operation type is the last argument here, though it is the first field declared.
	 */
	public UploadTask(int taskId, long noteId, ServerDiary diary,
			ServerDiaryUpdate updateDiary, int operationType) {
		super();
		this.taskId = taskId;
		this.noteId = noteId;
		this.diary = diary;
		this.updateDiary = updateDiary;
		this.operationType = operationType;
	}

	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public ServerDiary getDiary() {
		return diary;
	}
	public void setDiary(ServerDiary diary) {
		this.diary = diary;
	}
	/**
	 * updateDiary is left out of this text, so two tasks that differ only in that field print the
	 * same.
	 */
	@Override
	public String toString() {
		return "UploadTask [taskId=" + taskId + ", noteId=" + noteId
				+ ", diary=" + diary + ", operationType=" + operationType + "]";
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public ServerDiaryUpdate getUpdateDiary() {
		return updateDiary;
	}

	public void setUpdateDiary(ServerDiaryUpdate updateDiary) {
		this.updateDiary = updateDiary;
	}
	
}
