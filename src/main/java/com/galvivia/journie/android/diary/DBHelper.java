/*
 * Opens the app's SQLite database diary.db at schema version 4 through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower.
 * onCreate builds the diary_info and resource tables directly at version 4. onUpgrade first
 * records the old and new versions through DBManager, so other code can later ask whether a
 * migration ran. It then adds the diary_info columns the older schema lacks and creates the
 * resource table.
 */
package com.galvivia.journie.android.diary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{
	/**
	 * Kept from the constructor so that onUpgrade can pass it to DBManager.saveDBUpgradeInfo.
	 */
	Context context = null;
	private static final String TAG = "DBHelper";
	
	private static final String	DATABASE_NAME = "diary.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the new value, but every
	 * branch in onUpgrade is keyed to a newVersion of exactly 4.
	 */
	private static final int 	DATABASE_VERSION = 4;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The defaults on _operation and _resource_state are the same ones the upgrade branches
		// give those columns, so these two columns start alike in fresh and migrated databases.
		db.execSQL("CREATE TABLE diary_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,_noteid INTEGER,heart_id INTEGER,_size INTEGER,_version INTEGER,_operation INTEGER DEFAULT 1361,_resource_state INTEGER DEFAULT 2200,_createdate INTEGER,_lastmodified INTEGER,_userid INTEGER,_color varchar(200),_date varchar(500),_weather varchar(200),_temperature varchar(200),_heart varchar(500),_group varchar(100),_fonts varchar(200),img_path varchar(300),_summary TEXT,_content TEXT,_wallpaper varchar(500),_resources TEXT,_md5s TEXT)");
		// The resource table is created by this same statement in onCreate and in each of the
		// three upgrade branches, so a change to its columns has to be made in all four places.
		db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT,_noteid INTEGER,_type INTEGER,_key varchar(300),_contenttype varchar(200),_contentlength INTEGER,_md5 varchar(300))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade:oldVersion->"+oldVersion+",newVersion->"+newVersion);
		// Runs before any ALTER and for every version pair, including pairs that no branch below
		// handles, so the upgrade flag is saved even when the schema is left unchanged.
		DBManager.saveDBUpgradeInfo(this.context, true, oldVersion, newVersion);
		// Each branch jumps straight to version 4. Version 1 adds _fonts and _size, then the same
		// columns as the version 2 branch. Version 2 adds _color, then the same set as the version
		// 3 branch. The chains are copied rather than shared, so a column added later must go into
		// every branch.
		if(oldVersion == 1 && newVersion == 4){
			
			// The _fonts and _size defaults equal the values Diary's no-argument constructor gives
			// fonts and characterSize, so old rows get the same values a new Diary starts with.
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _fonts varchar(200) DEFAULT '0|fonts/snFontP2.TTF'");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _size INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _color varchar(200) DEFAULT fontColor");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _operation INTEGER DEFAULT 1361");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _version INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _createdate INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _lastmodified INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _userid INTEGER DEFAULT -1");
			
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _summary TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _heart varchar(500)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _group varchar(100)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _wallpaper varchar(500)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _noteid INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _resource_state INTEGER DEFAULT 2200");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _resources TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _md5s TEXT");
			
			db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT,_noteid INTEGER,_type INTEGER,_key varchar(300),_contenttype varchar(200),_contentlength INTEGER,_md5 varchar(300))");
		}else if(oldVersion == 2 && newVersion == 4){
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _color varchar(200) DEFAULT fontColor");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _operation INTEGER DEFAULT 1361");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _version INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _createdate INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _lastmodified INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _userid INTEGER DEFAULT -1");
			
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _summary TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _heart varchar(500)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _group varchar(100)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _wallpaper varchar(500)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _noteid INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _resources TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _md5s TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _resource_state INTEGER DEFAULT 2200");
			
			db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT,_noteid INTEGER,_type INTEGER,_key varchar(300),_contenttype varchar(200),_contentlength INTEGER,_md5 varchar(300))");
		}else if(oldVersion == 3 && newVersion == 4){
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _operation INTEGER DEFAULT 1361");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _version INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _createdate INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _lastmodified INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _userid INTEGER DEFAULT -1");
			
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _summary TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _heart varchar(500)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _group varchar(100)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _wallpaper varchar(500)");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _noteid INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _resource_state INTEGER DEFAULT 2200");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _resources TEXT");
			db.execSQL("ALTER TABLE diary_info ADD COLUMN _md5s TEXT");
			
			db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT,_noteid INTEGER,_type INTEGER,_key varchar(300),_contenttype varchar(200),_contentlength INTEGER,_md5 varchar(300))");
		}
	}

}
