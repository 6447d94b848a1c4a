/*
 * Opens exam.db in the app's files directory at schema version 10.
 */
package org.vv.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 10;

	/**
	 * Passing an absolute path makes SQLiteOpenHelper use that file instead of the default
	 * databases directory; the existence check only prints a message.
	 */
	public DBHelper(Context context) {
		super(context, new File(context.getFilesDir(), "exam.db").getAbsolutePath(), null, DATABASE_VERSION);
		
		if(!new File(context.getFilesDir(), "exam.db").exists()){
			System.out.println("db not exist");
		}else{
			System.out.println("db exist");
		}
	}

	/**
	 * Creates no tables, so a missing file opens as an empty database; the question table must
	 * already be in the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
