/*
 * Stores diary entries and their attached resource records in SQLite, opening the writable
 * database lazily the first time a data method finds the handle null. Local edits go through
 * insertData, updateData and deleteData, which write sync status codes into _operation; deleteData
 * does not remove the row. The server-facing methods build a local row from a ServerListDiaryBean:
 * they parse its content, map the weather, sticker, wallpaper and colour values, and compute a
 * resource sync state. Query methods return open Cursors that the caller must close; the count
 * helpers close their own cursor. Many public methods are synchronized on the adapter, and all of
 * them share one SQLiteDatabase handle, so after close() the next data call opens it again.
 */
package com.galvivia.journie.android.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.diary.DBHelper;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.ResourceBean;
import com.galvivia.journie.android.parser.AndroidDiary;
import com.galvivia.journie.android.parser.DiaryParser;
import com.galvivia.journie.android.syn.ServerListDiaryBean;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClickableImageSpan;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns its own DBHelper and database handle. Two adapters over the same context
 * therefore open two separate handles, and the synchronized methods only serialize calls made on
 * the same instance.
 */
public class MyDataBaseAdapter {

	public static final String DB_NAME = "diary.db";
	public static final String DB_TABLE = "diary_info";
	public static final String DB_TABLE_RESOURCE = "resource";
	public static final int DB_VERSION = 4;

	private static final String TAG = "MyDataBaseAdapter";

	private Context mContext = null;

	/**
	 * Stays null until open() runs and is set back to null by close(). Every data method tests it
	 * first and calls open() when it is null.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * Created lazily in open(). close() drops it, so the next open() builds a fresh helper before
	 * asking it for a writable database.
	 */
	private DBHelper mDatabaseHelper = null;

	public MyDataBaseAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Each step only runs while its field is null, so repeated calls reuse the existing helper and
	 * handle instead of opening new ones.
	 */
	public void open() throws SQLException {
		Log.v("nanoha", "open database mSQLiteDatabase=" + mSQLiteDatabase);
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DBHelper(mContext);
		}

		if (mSQLiteDatabase == null) {
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}
	}

	/**
	 * The helper is closed before the handle. Both fields end up null, so the next data call goes
	 * through open() again.
	 */
	public void close() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}

		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
		mSQLiteDatabase = null;
	}

	/**
	 * Returns null before the first open() and after close().
	 */
	public SQLiteDatabase getmSQLiteDatabase() {
		return mSQLiteDatabase;
	}

	public synchronized long insertData(Diary diary) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		// A new row always starts unsynced, whatever the Diary holds for these fields:
		// _lastmodified is 0, _version is -1 and _operation is SYN_STATUS_UNUPLOAD. _noteid is
		// left unset.
		ContentValues initialValues = new ContentValues();
		initialValues.put("_weather", diary.getWeather());
		initialValues.put("_content", diary.getContent());
		initialValues.put("_fonts", diary.getFonts());
		initialValues.put("_size", diary.getCharacterSize());
		initialValues.put("_color", diary.getColor());
		initialValues.put("_group", diary.getGroup());
		initialValues.put("_heart", diary.getHeart());
		initialValues.put("_createdate", diary.getCreateDate());
		initialValues.put("_lastmodified", 0);
		initialValues.put("_operation", SynCommonValue.SYN_STATUS_UNUPLOAD);
		initialValues.put("_summary", diary.getSummary());
		initialValues.put("_version", -1);
		initialValues.put("_userid", diary.getUserId());
		initialValues.put("_wallpaper", diary.getWallPaper());
		initialValues.put("_resource_state", diary.getResourceState());

		// Returns the new row id, or -1 when the insert fails. retrieveAllDiary uses that -1 to
		// abort its transaction.
		return mSQLiteDatabase.insert(DB_TABLE, "_id", initialValues);
	}

	/**
	 * Does not remove the row. It only sets _operation to SYN_STATUS_DEL, and it returns true when
	 * at least one row with that _id was changed.
	 */
	public synchronized boolean deleteData(long rowId) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		values.put("_operation", SynCommonValue.SYN_STATUS_DEL);
		return mSQLiteDatabase
				.update(DB_TABLE, values, "_id=" + rowId, null) > 0;
	}

	/**
	 * Overwrites every editable column of the row whose _id equals diary.getId(), taking
	 * _lastmodified and _operation from the Diary. It leaves _version and _noteid alone and
	 * returns false when no row has that id.
	 */
	public synchronized boolean updateData(Diary diary) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues args = new ContentValues();
		args.put("_weather", diary.getWeather());
		args.put("_content", diary.getContent());
		args.put("_fonts", diary.getFonts());
		args.put("_size", diary.getCharacterSize());
		args.put("_color", diary.getColor());
		args.put("_group", diary.getGroup());
		args.put("_heart", diary.getHeart());
		args.put("_createdate", diary.getCreateDate());
		args.put("_lastmodified", diary.getLastModified());
		args.put("_operation", diary.getOperation());
		args.put("_summary", diary.getSummary());
		args.put("_userid", diary.getUserId());
		args.put("_wallpaper", diary.getWallPaper());
		args.put("_resource_state", diary.getResourceState());

		return mSQLiteDatabase.update(DB_TABLE, args, "_id=" + diary.getId(),
				null) > 0;
	}

	/**
	 * Changes only the sync status code. All other columns, including _lastmodified, stay as they
	 * are.
	 */
	public synchronized boolean updateDiaryState(long id, int operationType) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues args = new ContentValues();
		args.put("_operation", operationType);

		return mSQLiteDatabase.update(DB_TABLE, args, "_id=" + id, null) > 0;
	}

	/**
	 * No WHERE clause, so rows of every user and every _operation value come back, including those
	 * marked for deletion.
	 */
	public synchronized Cursor fetchAllData() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] { "_id",
				"heart_id", "_date", "_weather", "_temperature", "_heart",
				"_group", "_fonts", "_color", "_size", "img_path", "_content",
				"_createdate", "_lastmodified", "_operation", "_summary",
				"_version", "_userid", "_wallpaper", "_noteid","_resource_state" }, null, null,
				null, null, null);
		return mCursor;
	}

	/**
	 * _id is the primary key, so the cursor holds zero or one row.
	 */
	public synchronized Cursor fetchData(long rowID) throws SQLException {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] { "_id",
				"_weather", "_heart", "_group", "_fonts", "_color", "_size",
				"_content", "_createdate", "_lastmodified", "_operation",
				"_summary", "_version", "_userid", "_wallpaper", "_noteid","_resource_state" },
				"_id=" + rowID, null, null, null, null);

		return mCursor;

	}

	/**
	 * The date string goes into the SQL text unquoted after LIKE, so the caller must pass a
	 * complete SQL operand, such as an already quoted pattern. A null date returns null instead of
	 * a cursor.
	 */
	public synchronized Cursor fetchData(String date) throws SQLException {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (date != null) {
			Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {
					"_id", "heart_id", "_date", "_weather", "_temperature",
					"_heart", "_group", "_fonts", "_color", "_size",
					"img_path", "_content", "_wallpaper", "_noteid","_resource_state" },
					"_date like " + date, null, null, null, null);

			return mCursor;
		}
		return null;

	}

	/**
	 * Both bounds are bound as parameters and BETWEEN includes them. Rows whose _operation is 1472
	 * are skipped. If either bound is null or empty, the method returns null.
	 */
	public synchronized Cursor fetchData(long userID, String startDate,
			String endDate) throws SQLException {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!(StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate))) {

			Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {
					"heart_id", "_heart" }, "_createdate between ?"
					+ " and ? and _userid=" + userID + " and "
					+ "_operation!=1472", new String[] { startDate, endDate },
					null, null, null);

			return mCursor;
		}
		return null;

	}

	/**
	 * Returns all rows, of any user, whose _operation is not 1149.
	 */
	public synchronized Cursor fetchAllDataNeedSyn() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] { "_id",
				"heart_id", "_date", "_weather", "_temperature", "_heart",
				"_group", "_fonts", "_color", "_size", "img_path", "_content",
				"_operation", "_version", "_createdate", "_lastmodified",
				"_userid", "_summary", "_wallpaper", "_noteid","_resource_state" },
				"_operation!=?", new String[] { "1149" },
				null, null, null);
		return mCursor;
	}

	/**
	 * The aggregate gives a single row: column 0 is the smallest _createdate and column 1 the
	 * largest. Both are NULL when the table is empty.
	 */
	public synchronized Cursor fetchMinAndMaxDate() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {
				"min(_createdate)", "max(_createdate)" }, null, null, null,
				null, "_createdate");

		return mCursor;
	}

	/**
	 * Runs the same min/max aggregate through rawQuery, giving one row with the two values in
	 * columns 0 and 1.
	 */
	public synchronized Cursor fetchMinAndMaxDate(String sqlStr) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select min(_createdate),max(_createdate) from "
								+ DB_TABLE + " order by _createdate desc",
						new String[] {});

		return mCursor;
	}

	/**
	 * Returns one row whose column 0 counts all rows, of every user and state, with _createdate
	 * between the two inclusive bounds.
	 */
	public synchronized Cursor fetchDiaryNum(String beginTime, String endTime) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select count(*) from " + DB_TABLE
								+ " where _createdate between ? and ? order by _createdate desc",
						new String[] { beginTime, endTime });

		return mCursor;
	}

	/**
	 * Pages newest first: LIMIT takes index as the offset and num as the row count. For example,
	 * index "20" with num "10" returns the 21st to 30th newest rows.
	 */
	public synchronized Cursor fetchDiary(String index, String num) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select * from " + DB_TABLE
								+ " order by _createdate desc limit ?,?",
						new String[] { index, num });

		return mCursor;
	}

	public synchronized Cursor fetchAllDiary() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select * from " + DB_TABLE + " order by _createdate desc",
						new String[] {});

		return mCursor;
	}

	/**
	 * num is appended to the SQL as the LIMIT. In SQLite a negative limit means no limit, so num
	 * -1 returns all of the user's rows.
	 */
	public synchronized Cursor getCountDiary(long userID, int num) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select * from " + DB_TABLE + " where _userid="
								+ String.valueOf(userID) + " order by _createdate desc"
								+ " limit " + num,
						new String[] {});

		return mCursor;
	}

	/**
	 * Counts rows of every user and state. It returns 0 when the query yields no row and closes
	 * its own cursor.
	 */
	public synchronized int getAllDiaryCount() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		String sql = "select count(_id) from " + DB_TABLE;
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] {});
		int num = 0;
		if (cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}

	/**
	 * Returns one row per distinct _group value with its row count, across all users and
	 * _operation values.
	 */
	public synchronized Cursor getAllDiaryNumForPerMonth() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select _group,count(_group) from " + DB_TABLE
								+ " group by _group order by _createdate desc ",
						new String[] {});

		return mCursor;
	}
	
	/** 
	 * Description:根据用户ID返回对应状态不是删除状态的日记ID
	 * @param userID 用户ID
	 * */
	public Cursor fetchAllDiaryId(long userID){
		// Not synchronized. getNextDiaryRowId and getPrevDiaryRowId walk the newest-first id list
		// this returns.
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select _id from " + DB_TABLE + " where _userid="
								+ String.valueOf(userID) + " and " +
										"_operation!=1472 order by _createdate desc",
						new String[] {});

		return mCursor;
	}

	/** 根据用户ID查询该用户的全部日记 */
	public synchronized Cursor fetchAllData(long userId) {

		// Unlike fetchAllDiary(long), this applies no _operation filter, so rows with code 1472
		// are included.
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] { "_id",
				"heart_id", "_date", "_weather", "_temperature", "_heart",
				"_group", "_fonts", "_color", "_size", "img_path", "_content",
				"_createdate", "_lastmodified", "_operation", "_summary",
				"_version", "_userid", "_wallpaper", "_noteid","_resource_state" }, "_userid=?",
				new String[] { String.valueOf(userId) }, null, null, null);
		return mCursor;
	}

	/** 查询某用户全部非删除状态的日记 */
	public synchronized Cursor fetchAllDiary(long userID) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select * from " + DB_TABLE + " where _userid="
								+ String.valueOf(userID) + " and "
								+ "_operation!=1472 order by _createdate desc",
						new String[] {});

		return mCursor;
	}

	/** 查询某用户每月的日记卡片数 */
	public synchronized Cursor getAllDiaryNumForPerMonth(long userID) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery(
				"select _group,count(_group) from " + DB_TABLE
						+ " where _userid=" + userID + " and "
						+ "_operation!=1472"
						+ " group by _group order by _createdate desc ",
				new String[] {});

		return mCursor;
	}

	/** 检索出该用户标记为删除状态的日记记录 */
	public synchronized Cursor getAllDiaryForDelete(long userID) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Returns _noteid and _version with each row, so a caller can name the server copy of
		// every row with _operation 1472.
		Cursor mCursor = mSQLiteDatabase.rawQuery("select _id,_noteid,_version from "
				+ DB_TABLE + " where _userid=" + String.valueOf(userID)
				+ " and _operation=1472", new String[] {});

		return mCursor;
	}

	/** 根据noteId删除日记及其资源 */
	public synchronized boolean deleteSpecialServerDiaryByNoteID(long noteId) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Resource rows are deleted first, with no transaction around the two deletes. The return
		// value reflects only the diary table.
		mSQLiteDatabase.delete(DB_TABLE_RESOURCE, "_noteid="
				+ String.valueOf(noteId), null);
		return mSQLiteDatabase.delete(DB_TABLE, "_noteid="
				+ String.valueOf(noteId), null) > 0;
	}

	/** 根据id删除日记 */
	public synchronized boolean deleteSpecialServerDiaryByRowID(long rowID) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Removes the row outright by _id, whereas deleteData only rewrites its _operation.
		return mSQLiteDatabase.delete(DB_TABLE, "_id=" + String.valueOf(rowID),
				null) > 0;
	}

	/** 根据Id更新日记的noteId和version */
	public synchronized boolean updateSpecialServerDiaryByID(long mID,
			long noteId, long version) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Only _noteid and _version change, which lets a locally created row be linked to its
		// server copy.
		ContentValues args = new ContentValues();
		args.put("_noteid", noteId);
		args.put("_version", version);

		return mSQLiteDatabase.update(DB_TABLE, args, "_id=?",
				new String[] { String.valueOf(mID) }) > 0;
	}

	/** 一条记录同步完成后，更新其同步状态 */
	public synchronized boolean updateSpecialServerDiarySynComplete(
			long mID, long lastModified, final int operation) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Reads back the row's current _operation and _lastmodified so the method can tell whether
		// the row was changed while the sync was running.
		Cursor cursor = mSQLiteDatabase.query(DB_TABLE, new String[] {
				"_operation", "_lastmodified" },
				"_id=" + String.valueOf(mID), null, null, null, null);
		if (cursor == null) {
			return false;
		} else {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int local_operation = cursor.getInt(cursor
						.getColumnIndex("_operation"));
				// If the stored status no longer equals the status the sync started with,
				// something else has already changed it. The method returns true and writes
				// nothing.
				if (operation != local_operation) {
					cursor.close();
					return true;
				}

				// 同步期间本地被修改过时，仍需再次同步
				long local_lastModified = cursor.getLong(cursor
						.getColumnIndex("_lastmodified"));
				cursor.close();
				int operation_new;
				// For example, with a stored _lastmodified of 500, a call passing 500 sets
				// SYN_STATUS_RETRIEV_NORMAL, while a call passing 400 sets SYN_STATUS_UNUPLOAD so
				// the row is synced again.
				if (local_lastModified != lastModified) {
					operation_new = SynCommonValue.SYN_STATUS_UNUPLOAD;
				} else {
					operation_new = SynCommonValue.SYN_STATUS_RETRIEV_NORMAL;
				}
				ContentValues args = new ContentValues();
				args.put("_operation", operation_new);

				return mSQLiteDatabase.update(DB_TABLE, args, "_id=?",
						new String[] { String.valueOf(mID) }) > 0;

			}
		}

		// Reached only when no row has this _id.
		cursor.close();
		return false;
	}

	/** 查看noteId对应的日记本地是否存在 */
	public synchronized Cursor checkWhetherToContainDiaryWithNoteID(long noteId) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// The caller reads getCount() on the returned cursor to learn whether a local row already
		// carries this noteId.
		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] { "_id" },
				"_noteid=?", new String[] { String.valueOf(noteId) }, null,
				null, null);
		return mCursor;
	}

	public synchronized boolean insertResource(ResourceBean resourceBean) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();
		values.put("_noteid", resourceBean.getNoteId());
		values.put("_key", resourceBean.getKey());
		values.put("_contentlength", resourceBean.getContentLength());
		values.put("_contenttype", resourceBean.getContentType());
		values.put("_md5", resourceBean.getMd5());
		values.put("_type", resourceBean.getType());

		// True only when insert returns a positive row id. On failure insert returns -1.
		return mSQLiteDatabase.insert(DB_TABLE_RESOURCE, null, values) > 0L;
	}

	public synchronized boolean updateResource(long rowId, String key,
			long contentLength, String md5) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();
		values.put("_key", key);
		values.put("_contentlength", contentLength);
		values.put("_md5", md5);
		// Changes only _key, _contentlength and _md5. The row keeps its _noteid, _type and
		// _contenttype.
		return mSQLiteDatabase.update(DB_TABLE_RESOURCE, values, "_id=" + rowId,
				null) > 0;
	}

	public synchronized Cursor getSpecialResourcesByNoteId(long NoteId) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		return mSQLiteDatabase.rawQuery("select * from " + DB_TABLE_RESOURCE
				+ " where _noteid=" + String.valueOf(NoteId), null);
	}

	public synchronized Cursor getSpecialResourceByNoteIdAndFileName(
			long NoteId, String fileName) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// fileName is bound as a parameter against _key, while NoteId is appended to the SQL as a
		// number.
		return mSQLiteDatabase.rawQuery("select * from " + DB_TABLE_RESOURCE
				+ " where _noteid=" + String.valueOf(NoteId) + " and _key=?",
				new String[] { fileName });
	}

	public synchronized boolean updateResource(ResourceBean resource) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();
		values.put("_key", resource.getKey());
		values.put("_contentlength", resource.getContentLength());
		values.put("_contenttype", resource.getContentType());
		values.put("_md5", resource.getMd5());
		values.put("_noteid", resource.getNoteId());
		values.put("_type", resource.getType());
		// Overwrites every column of the resource row whose _id equals resource.getId().
		return mSQLiteDatabase.update(DB_TABLE_RESOURCE, values, "_id="
				+ resource.getId(), null) > 0;
	}

	public synchronized boolean updateResourceSynState(long diaryRowId,
			int resourceSynState) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues args = new ContentValues();
		args.put("_resource_state", resourceSynState);
		// Writes the resource sync state on the diary row, not in the resource table.
		return mSQLiteDatabase
				.update(DB_TABLE, args, "_id=" + diaryRowId, null) > 0;
	}

	/** 根据服务器端日记的noteId，删除本地日记及其资源 */
	public synchronized boolean deleteDataToDataBase(ServerListDiaryBean serverDiary) {

		boolean success = false;
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Both deletes commit together, because the transaction is marked successful right after
		// them. The result is true when at least one diary row was removed.
		mSQLiteDatabase.beginTransaction();
		mSQLiteDatabase.delete(DB_TABLE_RESOURCE, "_noteid="
				+ serverDiary.getNoteId(), null);
		success = mSQLiteDatabase.delete(DB_TABLE, "_noteid="
				+ serverDiary.getNoteId(), null) > 0;
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
		return success;
	}

	/** 将服务器端日记插入本地数据库 */
	public synchronized long insertNewDataToDataBase(Context mContext,
			ServerListDiaryBean serverDiary) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		AndroidDiary androidDiary = null;
		try {
			// The parser gets the adapter's own context, this.mContext. The colour lookup and the
			// weather array below use the mContext argument.
			androidDiary = DiaryParser.ios2android(this.mContext,
					serverDiary.getContent());
			if (androidDiary != null
					&& !StringUtils.isEmpty(androidDiary.fontColor)) {
				androidDiary.fontColor = getColorFlagByColorValue(mContext,
						androidDiary.fontColor);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:ios to android parser.", e);
			// If the parser throws, nothing is inserted and -1 is returned, the same value insert
			// gives on failure.
			return -1;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("_noteid", serverDiary.getNoteId());
		// When the parser returns null, the raw server content is stored as is.
		String content = androidDiary == null ? serverDiary.getContent()
				: androidDiary.androidDiary;
		initialValues.put("_content", content);

		String noEmojSummary = serverDiary.getSummary();
		noEmojSummary = getNoEmojSummary(noEmojSummary);
		initialValues.put("_summary", noEmojSummary);
		initialValues.put("img_path", "noPic");

		String fontStr = getFontByContent(serverDiary.getContent());
		// A parsed font type becomes "0|fonts/<type>". Otherwise getFontByContent supplies its
		// fixed default.
		String fontName = androidDiary == null
				|| StringUtils.isEmpty(androidDiary.fontType) ? fontStr
				: "0|fonts/" + androidDiary.fontType;
		initialValues.put("_fonts", fontName);

		String color = getColorByContent(serverDiary.getContent());
		String fontColor = androidDiary == null
				|| StringUtils.isEmpty(androidDiary.fontColor) ? color
				: androidDiary.fontColor;
		initialValues.put("_color", fontColor);

		int size = getCharacterSize(serverDiary.getContent());
		// getCharacterSize always returns -1, so a parsed fontSize of 0, or no parse result,
		// stores -1.
		float text_size = androidDiary == null || 0 == androidDiary.fontSize ? size
				: androidDiary.fontSize;
		initialValues.put("_size", text_size);

		initialValues.put("_createdate", serverDiary.getCreateDate());
		initialValues.put("_lastmodified", serverDiary.getLastModified());
		// The create date is multiplied by 1000 before grouping, so CalendarUtil receives a
		// millisecond value.
		long date = serverDiary.getCreateDate() * 1000L;
		String group = CalendarUtil.getYearMonthForGroup(date);
		initialValues.put("_group", group);

		initialValues.put("_operation", SynCommonValue.SYN_STATUS_RETRIEV_NORMAL);
		initialValues.put("_version", serverDiary.getVersion());
		initialValues.put("_userid", serverDiary.getUserId());

		String weatherStr = serverDiary.getWeather();
		try {
			// The number is a 1-based index into ios_to_android_weather_arr. For example, "3"
			// picks element [2], while "0", a value above the array length, or a non-numeric
			// string stores "0".
			int weatherId = Integer.parseInt(weatherStr);
			String[] ios_weather_array = mContext.getResources()
					.getStringArray(R.array.ios_to_android_weather_arr);
			if (weatherId <= 0 || weatherId > ios_weather_array.length) {
				weatherStr = String.valueOf(0);
			} else {
				weatherStr = ios_weather_array[weatherId - 1];
			}
		} catch (Exception e) {
			weatherStr = String.valueOf(0);
		}

		initialValues.put("_weather", weatherStr);

		String stickerName = serverDiary.getStickerName();
		if (!StringUtils.isEmpty(stickerName)) {
			if (stickerName.startsWith("bundle://cards/200/")) {
				stickerName = stickerName.substring("bundle://cards/200/".length(), stickerName.length());
				if(stickerName.endsWith(".png")){
					stickerName = stickerName.substring(0, stickerName.length() - 4);
				}
				if (stickerName.contains("-")) {
					stickerName = stickerName.replace("-", "_");
				}
			} else if(stickerName.startsWith("iap://cards/items/")){
					String roorDir = IOUtil.getIAPSaveDir(2);
					stickerName = stickerName.substring("iap://cards/items/".length(), stickerName.length());
					if (!stickerName.endsWith("@2x.png")) {
						stickerName = stickerName.replace(".png", "@2x.png");
					}
					if(stickerName.startsWith(File.separator)){
						stickerName = roorDir + stickerName;
					} else {
						stickerName = roorDir + File.separator + stickerName;
					}
			}
		} else {
			// An empty sticker name stores the placeholder "card_none".
			stickerName = "card_none";
		}
		initialValues.put("_heart", stickerName);

		String wallPaper = serverDiary.getWallPaper();
		if(!StringUtils.isEmpty(wallPaper)){
			if(wallPaper.equalsIgnoreCase("")){
				wallPaper = "wallpaper_icon";
			} else if(wallPaper.startsWith("iap://wallpapers/items/")) {
				String roorDir = IOUtil.getIAPSaveDir(4);
				wallPaper = wallPaper.substring("iap://wallpapers/items/".length(), wallPaper.length());
				if(wallPaper.startsWith(File.separator)){
					wallPaper = roorDir + wallPaper;
				} else {
					wallPaper = roorDir + File.separator + wallPaper;
				}
			} 
		} else {
			wallPaper = "wallpaper_icon";
		}
		
		initialValues.put("_wallpaper", wallPaper);
		
		// Computed from the converted content, so it checks the resource references that will
		// actually be stored.
		int resourceSynState = getResourceSynState(serverDiary, content);
		initialValues.put("_resource_state", resourceSynState);
		
		// The resource names and their MD5s are stored as parallel comma-joined strings, which
		// getResourceAndMd5ForSpecialDiary reads back.
		String resourceList = getStringFromList(serverDiary.getResourceList());
		String md5List = getStringFromList(serverDiary.getMd5List());
		initialValues.put("_resources", resourceList);
		initialValues.put("_md5s", md5List);

		return mSQLiteDatabase.insert(DB_TABLE, "_id", initialValues);
	}
	
	/**
	 * 根据日记中的资源文件和md5值来确定相应日记的资源同步状态
	 * @param serverDiary 日记内容
	 * @param content 转换为android格式后的日记内容
	 * @return int 日记的资源同步状态
	 */
	private int getResourceSynState(ServerListDiaryBean serverDiary,String content){
		
		// The map stays empty unless both lists are non-null, non-empty and the same length. In
		// that case entry i of the resource list maps to entry i of the MD5 list.
		Map<String,String> resourceMd5Map = new HashMap<String, String>();
		
		if(serverDiary != null){
			
			List<String> sourceList = serverDiary.getResourceList();
			List<String> md5List = serverDiary.getMd5List();
			
			if(sourceList != null && sourceList.size() > 0 && md5List != null 
					&& md5List.size() > 0 && sourceList.size() == md5List.size()){
				
				int size = sourceList.size();
				for(int i = 0;i < size;i++){
					resourceMd5Map.put(sourceList.get(i), md5List.get(i));
				}
			}
		}
		
		// Empty content has nothing to download, so it counts as fully loaded.
		int resourceSynState = SynCommonValue.SYN_RESOURCE_LOAD_COMPLETE;
		
		if(!StringUtils.isEmpty(content)){
			ClickableImageSpan span = new ClickableImageSpan();
			// ClickableImageSpan checks the content against the name-to-MD5 map. Any answer other
			// than "all loaded" marks the diary for download.
			boolean isAllLoaded = span.isAllResourcesLoaded(content, resourceMd5Map);
			if(isAllLoaded){
				resourceSynState = SynCommonValue.SYN_RESOURCE_LOAD_COMPLETE;
			} else {
				resourceSynState = SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD;
			}
		}
		
		return resourceSynState;
	}
	
	/**
	 * Emoji are reset through DiaryParser and span markup is stripped. A null or empty summary is
	 * returned unchanged.
	 */
	private String getNoEmojSummary(String summaryStr){
		
		if(!StringUtils.isEmpty(summaryStr)){
			ClickableImageSpan span = new ClickableImageSpan();
			summaryStr = DiaryParser.resetAllEmoj(mContext, summaryStr);
			summaryStr = span.getContentNoSpan(summaryStr);			
		}
		return summaryStr;
	}
	
	/** 用服务器端日记更新本地日记，本地没有时插入 */
	public synchronized boolean updateNewDataToDataBase(Context mContext,
			ServerListDiaryBean serverDiary) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		// Builds the same column values as insertNewDataToDataBase, except _noteid. It then
		// decides between update, insert and no write by looking up the local row with the same
		// noteId.
		AndroidDiary androidDiary = null;
		try {
			androidDiary = DiaryParser.ios2android(this.mContext,
					serverDiary.getContent());
			if (androidDiary != null
					&& !StringUtils.isEmpty(androidDiary.fontColor)) {
				androidDiary.fontColor = getColorFlagByColorValue(mContext,
						androidDiary.fontColor);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:ios to android parser.", e);
			// A parse failure returns false with no write.
			return false;
		}

		ContentValues initialValues = new ContentValues();
		String content = androidDiary == null ? serverDiary.getContent()
				: androidDiary.androidDiary;
		initialValues.put("_content", content);

		String noEmojSummary = serverDiary.getSummary();
		noEmojSummary = getNoEmojSummary(noEmojSummary);
		initialValues.put("_summary", noEmojSummary);
		initialValues.put("img_path", "noPic");

		String fontStr = getFontByContent(serverDiary.getContent());
		String fontName = androidDiary == null
				|| StringUtils.isEmpty(androidDiary.fontType) ? fontStr
				: "0|fonts/" + androidDiary.fontType;
		initialValues.put("_fonts", fontName);

		String color = getColorByContent(serverDiary.getContent());
		String fontColor = androidDiary == null
				|| StringUtils.isEmpty(androidDiary.fontColor) ? color
				: androidDiary.fontColor;
		initialValues.put("_color", fontColor);

		int size = getCharacterSize(serverDiary.getContent());
		float text_size = androidDiary == null || 0 == androidDiary.fontSize ? size
				: androidDiary.fontSize;
		initialValues.put("_size", text_size);

		initialValues.put("_createdate", serverDiary.getCreateDate());
		initialValues.put("_lastmodified", serverDiary.getLastModified());
		long date = serverDiary.getCreateDate() * 1000L;
		String group = CalendarUtil.getYearMonthForGroup(date);
		initialValues.put("_group", group);

		initialValues.put("_operation", SynCommonValue.SYN_STATUS_RETRIEV_NORMAL);
		initialValues.put("_version", serverDiary.getVersion());
		initialValues.put("_userid", serverDiary.getUserId());

		String weatherStr = serverDiary.getWeather();
		try {
			int weatherId = Integer.parseInt(weatherStr);
			String[] ios_weather_array = mContext.getResources()
					.getStringArray(R.array.ios_to_android_weather_arr);
			if (weatherId <= 0 || weatherId > ios_weather_array.length) {
				weatherStr = String.valueOf(0);
			} else {
				weatherStr = ios_weather_array[weatherId - 1];
			}
		} catch (Exception e) {
			weatherStr = String.valueOf(0);
		}

		initialValues.put("_weather", weatherStr);

		String stickerName = serverDiary.getStickerName();
		if (!StringUtils.isEmpty(stickerName)) {
			if (stickerName.startsWith("bundle://cards/200/")) {
				stickerName = stickerName.substring("bundle://cards/200/".length(), stickerName.length());
				if (stickerName.endsWith(".png")) {
					stickerName = stickerName.substring(0, stickerName.length() - 4);
				}
				if (stickerName.contains("-")) {
					stickerName = stickerName.replace("-", "_");
				}
			} else if (stickerName.startsWith("iap://cards/items/")) {
				String roorDir = IOUtil.getIAPSaveDir(2);
				stickerName = stickerName.substring("iap://cards/items/".length(), stickerName.length());
				if (!stickerName.endsWith("@2x.png")) {
					stickerName = stickerName.replace(".png", "@2x.png");
				}
				if (stickerName.startsWith(File.separator)) {
					stickerName = roorDir + stickerName;
				} else {
					stickerName = roorDir + File.separator + stickerName;
				}
			}
		} else {
			stickerName = "card_none";
		}
		initialValues.put("_heart", stickerName);
		
		String wallPaper = serverDiary.getWallPaper();
		if(!StringUtils.isEmpty(wallPaper)){
			if(wallPaper.equalsIgnoreCase("")){
				wallPaper = "wallpaper_icon";
			} else if(wallPaper.startsWith("iap://wallpapers/items/")) {
				String roorDir = IOUtil.getIAPSaveDir(4);
				wallPaper = wallPaper.substring("iap://wallpapers/items/".length(), wallPaper.length());
				if(wallPaper.startsWith(File.separator)){
					wallPaper = roorDir + wallPaper;
				} else {
					wallPaper = roorDir + File.separator + wallPaper;
				}
			} 
		} else {
			wallPaper = "wallpaper_icon";
		}
		
		initialValues.put("_wallpaper", wallPaper);
		
		int resourceSynState = getResourceSynState(serverDiary, content);
		initialValues.put("_resource_state", resourceSynState);
		
		String resourceList = getStringFromList(serverDiary.getResourceList());
		String md5List = getStringFromList(serverDiary.getMd5List());
		initialValues.put("_resources", resourceList);
		initialValues.put("_md5s", md5List);
		
		// Only the first matching row is read, so if several rows share a noteId the first one
		// decides.
		Cursor cursor = mSQLiteDatabase.query(DB_TABLE, new String[] {
				"_id", "_operation", "_version" }, "_noteid=?", new String[] {
				String.valueOf(serverDiary.getNoteId()) }, null, null, null);

		// There are three outcomes. A local row with SYN_STATUS_RETRIEV_NORMAL and an older
		// _version is overwritten. A local row in any other state, or with an equal or newer
		// version, is left alone. If no row exists, a new one is inserted.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int operation = cursor.getInt(cursor
					.getColumnIndex("_operation"));
			long version = cursor.getLong(cursor
					.getColumnIndex("_version"));
			cursor.close();

			/** 云备份上的日记是最新日记，需要更新本地日记记录 */
			if (operation == SynCommonValue.SYN_STATUS_RETRIEV_NORMAL 
					&& version < serverDiary.getVersion()) {
				return mSQLiteDatabase.update(DB_TABLE, initialValues,"_noteid="+serverDiary.getNoteId(), null) > 0;
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
			return mSQLiteDatabase.insert(DB_TABLE, null, initialValues) != -1 ? true : false;
		}

		// True even though nothing was written, because the local row was kept on purpose.
		return true;
	}

	
	/**
	 * Joins the items with commas and no spaces. For example, ["a","b","c"] becomes "a,b,c", and a
	 * null or empty list becomes "".
	 */
	private String getStringFromList(List<String> list){
		
		if(null == list || list.size() == 0){
			return "";
		}
		
		StringBuffer buff = new StringBuffer();
		int size = list.size();
		int index = 0;
		for(String temp : list){
			buff.append(temp);
			index++;
			if(index != size){
				buff.append(",");
			}
		}
		
		return buff.toString(); 
	}
	
	private String getColorFlagByColorValue(Context mContext, String colorValue) {

		int originColor;
		try {
			// An unparsable colour string falls back straight to "color_01".
			originColor = Color.parseColor(colorValue);
		} catch (Exception e) {
			return "color_01";
		}
		String colorFlag = "color_01";
		int colorIndex = 1;
		// Builds the names "color_01" to "color_24" in order, with a leading zero below 10. The
		// first R.color entry whose value equals the parsed colour wins. Missing entries are
		// skipped.
		for (; colorIndex <= 24; colorIndex++) {
			String temp = colorIndex < 10 ? ("0" + String
					.valueOf(colorIndex)) : String.valueOf(colorIndex);
			colorFlag = "color_" + temp;
			int colorResId = getColorValueByName(colorFlag);
			if (colorResId != -1) {
				int destColor = mContext.getResources()
						.getColor(colorResId);
				if (destColor == originColor) {
					break;
				}
			}
		}

		// If nothing matches, the loop ends with colorIndex at 25 and the result falls back to
		// "color_01". For example, a value equal to color_07's resource returns "color_07".
		if (colorIndex > 24) {
			colorFlag = "color_01";
		}
		return colorFlag;
	}

	private int getColorValueByName(String name) {
		int id = -1;
		Class<?> mColor = R.color.class;
		try {
			// Reads the static R.color field by name and parses its value as the resource id. A
			// missing field or any other error leaves -1.
			Field field = mColor.getField(name);
			Object obj = field.get(null);
			String str = obj.toString();
			id = Integer.parseInt(str);
		} catch (Exception e) {
			// 没有该颜色资源时返回-1
		}
		return id;
	}

	/**
	 * A fixed fallback: the content is not inspected, so the size is always -1.
	 */
	private int getCharacterSize(String content) {
		return -1;
	}

	/**
	 * A fixed fallback colour name, whatever the content.
	 */
	private String getColorByContent(String content) {
		return "fontColor";
	}

	private String getFontByContent(String content) {
		return "0|fonts/snFontP2.TTF";
	}

	public boolean updateUserIDForLogin(long userId) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		ContentValues args = new ContentValues();
		args.put("_userid", userId);

		// Every row stored under _userid -1 is reassigned to the given user. It returns false when
		// there were none.
		return mSQLiteDatabase.update(DB_TABLE, args, "_userid=-1", null) > 0;
	}

	/** 查询某用户全部未同步日记的数量 */
	public int getAllUnSynDiaryNumsForSpecialUserId(long userID) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Counts the user's rows whose _operation is not 1149. It returns 0 if the query yields no
		// row, and it closes its own cursor.
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select count(_id) from " + DB_TABLE + " where _userid="
								+ userID + " and "
								+ "_operation!=1149",
						new String[] {});

		if (mCursor != null) {

			if (mCursor.getCount() == 0) {
				mCursor.close();
				return 0;
			} else {

				mCursor.moveToFirst();
				int num = mCursor.getInt(0);
				mCursor.close();
				return num;
			}
		}

		return 0;
	}

	/** 根据noteId查询日记 */
	public Cursor getDiaryForSpecialNoteId(long noteId) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery("select * from " + DB_TABLE
				+ " where _noteid=" + String.valueOf(noteId), new String[] {});

		return mCursor;
	}

	/** 查询某用户全部未同步的日记 */
	public Cursor getDiaryNeedSyn(long userID) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Selects the user's rows in any state other than SYN_STATUS_RETRIEV_NORMAL.
		Cursor mCursor = mSQLiteDatabase.rawQuery(
				"select * from " + DB_TABLE + " where _userid=" + String.valueOf(userID)
						+ " and " + "_operation!="
						+ String.valueOf(SynCommonValue.SYN_STATUS_RETRIEV_NORMAL),
				new String[] {});

		return mCursor;
	}

	/**
	 * Description:根据用户ID，返回该用户及未登录时的全部非删除状态的日记记录，用于备份
	 * 
	 * @param userID
	 *            用户ID
	 * */
	public synchronized Cursor fetchAllNeedBackUpDiary(long userID) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		// AND binds tighter than OR, so this selects the user's rows plus the rows under _userid
		// -1, in each case where _operation is not 1472, oldest first.
		Cursor mCursor = mSQLiteDatabase.rawQuery("select * from " + DB_TABLE
				+ " where _userid=" + String.valueOf(userID) + " and "
				+ "_operation!=1472 or _userid=-1 and "
				+ "_operation!=1472 order by _createdate asc", new String[] {});

		return mCursor;
	}

	/** 一键恢复日记时，向数据库中插入日记 */
	public boolean retrieveAllDiary(long userId, List<Diary> mDiaries) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		boolean success = true;
		// Everything below runs in one transaction. A failed insert therefore also undoes the
		// status rewrite of the old rows.
		mSQLiteDatabase.beginTransaction();

		/** 一键恢复时，将该用户的原先的所有日记全部标记为删除 */
		ContentValues values = new ContentValues();
		values.put("_operation", SynCommonValue.SYN_STATUS_DEL);
		// Only the first placeholder is bound. The "_userid=-1" half is literal, so rows stored
		// under -1 are marked as well.
		mSQLiteDatabase.update(DB_TABLE, values,
				"_userid=? or _userid=-1",
				new String[] { String.valueOf(userId) });

		for (Diary mDiary : mDiaries) {
			mDiary.setUserId(userId);
			/** 向数据库中插入该条日记 */
			success = insertData(mDiary) != -1 ? true : false;
			if (!success) {
				break;
			}
		}
		// An empty list leaves success true, so the commit then only marks the old rows.
		if (success) {
			mSQLiteDatabase.setTransactionSuccessful();
		}
		mSQLiteDatabase.endTransaction();

		return success;

	}

	/** 检索全部日记，用于升级 */
	public Cursor upgradeQueryAllDiary() {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		String sql = "select * from " + DB_TABLE;
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] {});

		return cursor;
	}

	/**
	 * 批量更新diary的各个字段，用于升级转写<br/>
	 * 字段：_weather,_content,_fonts,_size,_color,_group,_heart,_createdate,_lastmodified
	 * ,_operation,_summary,_version,_wallpaper,_userid,_resource_state
	 */
	public boolean upgradeAllDiary(List<Diary> diaryList, int versionCode) {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}

		boolean success = false;
		// Only versionCode 1, 2 and 3 rewrite rows. Any other value returns false without touching
		// the database.
		switch (versionCode) {
		case 1:
		case 2:
		case 3:
			mSQLiteDatabase.beginTransaction();
			// One ContentValues is reused for every diary. Each iteration overwrites the same
			// keys, so no value carries over from the row before.
			ContentValues args = new ContentValues();
			for (Diary mDiary : diaryList) {
				args.put("_weather", mDiary.getWeather());
				args.put("_content", mDiary.getContent());
				args.put("_fonts", mDiary.getFonts());
				args.put("_size", mDiary.getCharacterSize());
				args.put("_color", mDiary.getColor());
				args.put("_group", mDiary.getGroup());
				args.put("_heart", mDiary.getHeart());
				args.put("_createdate", mDiary.getCreateDate());
				args.put("_lastmodified", 0);
				args.put("_operation", SynCommonValue.SYN_STATUS_UNUPLOAD);
				args.put("_summary", mDiary.getSummary());
				args.put("_version", mDiary.getVersion());
				args.put("_wallpaper", mDiary.getWallPaper());
				args.put("_userid", mDiary.getUserId());
				args.put("_resource_state", SynCommonValue.SYN_RESOURCE_UN_UPLOAD);

				success = mSQLiteDatabase.update(DB_TABLE, args, "_id=?",
						new String[] { String.valueOf(mDiary.getId()) }) > 0;
				if (!success) {
					Log.e(TAG, "upgradeAllDiary:failure->diary:" + mDiary.toString());
					break;
				}
			}
			// An empty list never sets success, so the empty transaction ends uncommitted and the
			// method returns false.
			if (success) {
				mSQLiteDatabase.setTransactionSuccessful();
			}
			mSQLiteDatabase.endTransaction();
			break;
		default:
			break;
		}
		return success;
	}

	/** 判断是否有需要备份的数据 */
	public boolean hasNeedUpdateOrCreate(long userId) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Matches the user's rows whose _operation is 1361 or 1250. 1361 is also the column
		// default in DB_CREATE.
		Cursor mCursor = mSQLiteDatabase
				.rawQuery(
						"select * from "
								+ DB_TABLE
								+ " where _userid="
								+ userId
								+ " and (_operation=1361 or _operation=1250)",
						new String[] {});

		if (mCursor != null) {

			if (mCursor.getCount() == 0) {
				mCursor.close();
				return false;
			} else {
				mCursor.close();

				return true;
			}
		}
		return false;
	}

	/** 根据diary的rowId，返回该diary所对应的资源集合和md5集合 */
	public Cursor getResourceAndMd5ForSpecialDiary(long rowId) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Returns the comma-joined _resources and _md5s strings written by insertNewDataToDataBase
		// and updateNewDataToDataBase.
		Cursor cursor = mSQLiteDatabase.rawQuery("select _resources,_md5s from "
				+ DB_TABLE + " where _id=" + rowId, new String[] {});

		return cursor;
	}

	/**
	 * Description:根据日记RowId，获取前一篇日记RowId
	 * 
	 * @param context
	 *            上下文对象
	 * @param currentRowId
	 *            当前RowId
	 * */
	public long getNextDiaryRowId(Context context, long currentRowId) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// When no one is logged in the id stays -1, which is the user id that rows created before
		// login carry.
		long userID = -1;
		if (GetLoginInfoHelper.isLogin(context)) {
			userID = OauthUtil.getUserID(context);
		}
		Cursor cursor = fetchAllDiaryId(userID);
		// With fewer than two ids there is no neighbour, so -1 is returned.
		if (cursor != null && cursor.getCount() > 1) {
			long idTemp = -1;
			long prevRowId = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				idTemp = cursor.getLong(cursor.getColumnIndex("_id"));
				if (idTemp == currentRowId) {

					/** 当前日记位于第一位时，返回-1 */
					cursor.moveToPrevious();
					if (!cursor.isBeforeFirst()) {
						prevRowId = cursor.getLong(cursor.getColumnIndex("_id"));
					}
					break;
				}
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			return prevRowId;
		}

		if (cursor != null) {
			cursor.close();
		}
		return -1;
	}

	/**
	 * Description:根据日记RowId，获取后一篇日记RowId
	 * 
	 * @param context
	 *            上下文对象
	 * @param currentRowId
	 *            当前RowId
	 * */
	public long getPrevDiaryRowId(Context context, long currentRowId) {
		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// The not-logged-in case uses -1, as in getNextDiaryRowId.
		long userID = -1;
		if (GetLoginInfoHelper.isLogin(context)) {
			userID = OauthUtil.getUserID(context);
		}
		Cursor cursor = fetchAllDiaryId(userID);
		if (cursor != null && cursor.getCount() > 1) {
			long idTemp = -1;
			long nextRowId = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				idTemp = cursor.getLong(cursor.getColumnIndex("_id"));
				if (idTemp == currentRowId) {

					/** 后一篇存在，则其RowId返回 */
					cursor.moveToNext();
					// Returns the id one position later in the newest-first list. For example,
					// with [30, 25, 12] and current 25 it returns 12. With current 12 the cursor
					// runs past the end, the loop exits, and -1 is returned.
					if (!cursor.isAfterLast()) {
						nextRowId = cursor.getLong(cursor.getColumnIndex("_id"));
						break;
					}
				}
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			return nextRowId;
		}

		if (cursor != null) {
			cursor.close();
		}
		return -1;
	}


	/**
	 * Description:根据rowId获取日记
	 * @param inMemoryId 日记的rowId
	 * */
	public synchronized Cursor fetchSpecialDiaryByRowID(long inMemoryId) throws SQLException {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery("select * from " + DB_TABLE
				+ " where _id=" + inMemoryId, new String[] {});

		return mCursor;
	}

	/**
	 * Description:获取全部的日记ID和资源同步状态
	 * @param userID 用户ID
	 * */
	public synchronized Cursor fetchAllDiaryResourceState(long userID) throws SQLException {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// No _operation filter, so rows with code 1472 are included too.
		Cursor mCursor = mSQLiteDatabase.rawQuery("select _id,_resource_state from " + DB_TABLE
				+ " where _userid=" + userID, new String[] {});

		return mCursor;
	}
	
	/**
	 * Description:获取当前用户的日记卡片数量
	 * */
	public synchronized int fetchDiaryNumsForUser(Context mContext) throws SQLException {

		if (mSQLiteDatabase == null) {
			open();
		}
		if (!mSQLiteDatabase.isOpen()) {
			open();
		}
		// Counts the logged-in user's rows, or the -1 rows when no one is logged in, leaving out
		// those whose _operation is 1472. It returns 0 when the query gives no row.
		long userID = -1;
		if (GetLoginInfoHelper.isLogin(mContext)) {
			userID = OauthUtil.getUserID(mContext);
		}
		int num = 0;
		Cursor mCursor = mSQLiteDatabase.rawQuery("select count(_id) from " + DB_TABLE
				+ " where _operation!=1472 and _userid=" + String.valueOf(userID), new String[] {});
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			num = mCursor.getInt(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return num;
	}
	

	/**
	 * New rows get _operation 1361 and _resource_state 2200 unless a value is supplied. _resources
	 * and _md5s hold the comma-joined lists written from server data.
	 */
	public static final String DB_CREATE = "CREATE TABLE " + DB_TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "_noteid INTEGER,"
			+ "heart_id INTEGER," + "_size INTEGER," + "_version INTEGER,"
			+ "_operation INTEGER DEFAULT 1361,"
			+ "_resource_state INTEGER DEFAULT 2200," + "_createdate INTEGER," + "_lastmodified INTEGER,"
			+ "_userid INTEGER," + "_color varchar(200)," + "_date varchar(500),"
			+ "_weather varchar(200)," + "_temperature varchar(200),"
			+ "_heart varchar(500)," + "_group varchar(100),"
			+ "_fonts varchar(200)," + "img_path varchar(300),"
			+ "_summary TEXT," + "_content TEXT,"
			+ "_wallpaper varchar(500)," + "_resources TEXT,"
			+ "_md5s TEXT)";

	/**
	 * Resource rows are tied to diaries only through _noteid. deleteSpecialServerDiaryByNoteID and
	 * deleteDataToDataBase remove both tables' rows by that value.
	 */
	public static final String DB_TABLE_RESOURCE_CREATE = "CREATE TABLE "
			+ DB_TABLE_RESOURCE + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_noteid INTEGER," + "_type INTEGER," + "_key varchar(300),"
			+ "_contenttype varchar(200)," + "_contentlength INTEGER,"
			+ "_md5 varchar(300))";

}
