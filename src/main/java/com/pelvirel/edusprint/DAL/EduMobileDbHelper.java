/*
 * Opens the app's SQLite file EduMobile.db at version 1 and, on first creation, builds the
 * Student, Messenger and Content tables that DBFactory uses, with no keys or constraints.
 */
package com.pelvirel.edusprint.DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Other kinds of content than messages are kept as JSON text under their GetNewCount position (Kind). */
public class EduMobileDbHelper extends SQLiteOpenHelper {

	public EduMobileDbHelper(Context context) {
		// Version 1: raising it would call onUpgrade, which leaves the tables as they are.
		super(context, "EduMobile.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE Student (StudentID TEXT, SchoolCode TEXT, LastSyncTime TEXT)");
		db.execSQL("CREATE TABLE Messenger (StudentID TEXT, SchoolCode TEXT, Id TEXT, MessageDate TEXT, MessageSubject TEXT, MessageContent TEXT, FilePath TEXT, Flag TEXT)");
		db.execSQL("CREATE TABLE Content (StudentID TEXT, SchoolCode TEXT, Kind INTEGER, Item TEXT, Flag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
