package com.cydenex.d33p.coverart.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cydenex.d33p.coverart.data.Photo;

import java.util.Date;

/**
 * DatabaseHelper
 * This class creates a sqlite database "coverart" with a table "photo". If the 
 * database already exists at the time this class is instantiated, it is simply 
 * opened.
 *
 * <p> This class can be used by other functions to interact with the underlying 
 * SQLite database.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Constructs the DatabaseHelper object by passing parameters to android's SQLiteOpenHelper
	 */
  public DatabaseHelper(Context context) {
    // Version 1; onUpgrade is empty, so raising this number alters no tables.
    super(context, "coverart", null, 1);
  }

  /**
   * Called when the database is created for the first time.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // 18 columns, the count updateDBTOV2 compares against COLUMN_COUNT.
    db.execSQL("CREATE TABLE photo " +
        "(_id INTEGER PRIMARY KEY," +
        " pid TEXT," +
        " filename TEXT," +
        " filename_beautified TEXT," +
        " owner TEXT," +
        " src TEXT," +
        " srcBig TEXT," +
        " timestamp LONG," +
        " owner_name TEXT," +
        " owner_first_name TEXT,"+
        " owner_last_name TEXT ,"+
        " album_name TEXT,"+
        " create_time LONG,"+
        " photoId TEXT,"+
        " caption TEXT,"+
        " filename_beautified_with_frame TEXT,"+
        " cover_photo TEXT,"+
        " photo_pic TEXT"+
        ")");
  }

  /**
   * Called when the database needs to be upgraded.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
  
  /**
   * Allocates a new Photo object by reading data from a database cursor.
   * <p>
   * The database cursor should be positioned at the instance of a Photo search 
   * result from the database when this method is called.
   * @param c the cursor pointing to the Photo instance in database
   * @return a Photo object constructed with the Cursor data
   */
  public static Photo createFromCursor(Cursor c) {
    // Columns are looked up by name, so their order in the table does not matter.
    Photo photo = new Photo();
    photo.id = c.getString(c.getColumnIndex("pid"));
    photo.owner = c.getString(c.getColumnIndex("owner"));
    photo.src = c.getString(c.getColumnIndex("src"));
    photo.srcBig = c.getString(c.getColumnIndex("srcBig"));
    photo.filename = c.getString(c.getColumnIndex("filename"));
    // timestamp is read as epoch milliseconds.
    photo.timestamp = new Date( c.getLong(c.getColumnIndex("timestamp")) );
    
    photo.ownerName = c.getString(c.getColumnIndex("owner_name"));
    photo.ownerFirstName = c.getString(c.getColumnIndex("owner_first_name"));
    photo.ownerLastName = c.getString(c.getColumnIndex("owner_last_name"));
    photo.albumname = c.getString(c.getColumnIndex("album_name"));
    photo.create_time = new Date( c.getLong(c.getColumnIndex("create_time")) );
    photo.photoId = c.getString(c.getColumnIndex("photoId"));
    photo.caption = c.getString(c.getColumnIndex("caption"));
    photo.cover_photo = c.getString(c.getColumnIndex("cover_photo"));
    // the profile picture is stored in the "photo_pic" column
    photo.profile_pic = c.getString(c.getColumnIndex("photo_pic"));
    
    return photo;
  }

  /**
   * Reads the first row whose photoId matches; a matching row must exist, as moveToFirst's result
   * is not checked.
   */
  public static Photo copyFromCursor(SQLiteDatabase db, String photo_id) {
	  Photo photo = new Photo();
	  
	  // String.valueOf turns a null id into the text "null" rather than a null bind.
	  Cursor c = db.rawQuery("SELECT * FROM photo WHERE photoId=?;", new String[] { String.valueOf(photo_id) });
	  c.moveToFirst();
	  
	  photo.id = c.getString(c.getColumnIndex("pid"));
	  photo.owner = c.getString(c.getColumnIndex("owner"));
	  photo.src = c.getString(c.getColumnIndex("src"));
	  photo.srcBig = c.getString(c.getColumnIndex("srcBig"));
	  photo.filename = c.getString(c.getColumnIndex("filename"));
	  photo.timestamp = new Date( c.getLong(c.getColumnIndex("timestamp")) );
	  
	  photo.ownerName = c.getString(c.getColumnIndex("owner_name"));
	  photo.ownerFirstName = c.getString(c.getColumnIndex("owner_first_name"));
	  photo.ownerLastName = c.getString(c.getColumnIndex("owner_last_name"));
	  photo.albumname = c.getString(c.getColumnIndex("album_name"));
	  photo.create_time = new Date( c.getLong(c.getColumnIndex("create_time")) );
	  photo.photoId = c.getString(c.getColumnIndex("photoId"));
	  photo.caption = c.getString(c.getColumnIndex("caption"));
	  photo.cover_photo = c.getString(c.getColumnIndex("cover_photo"));
	  photo.profile_pic = c.getString(c.getColumnIndex("photo_pic"));
	  c.close();
	  
	  return photo;
  }
  
  /**
   * Only these columns are written; timestamp, create_time and both filename_beautified columns
   * stay NULL on insert.
   */
  public static long savePhoto(SQLiteDatabase db, Photo photo) {
    ContentValues values = new ContentValues();
    values.put("pid", photo.id);
    values.put("owner", photo.owner);
    values.put("src", photo.src);
    values.put("srcBig", photo.srcBig);
    values.put("filename", photo.filename);
    values.put("owner_first_name", photo.ownerFirstName);
    values.put("owner_last_name", photo.ownerLastName);
    values.put("owner_name", photo.ownerName);
    values.put("album_name", photo.albumname);
    values.put("photoId", photo.photoId);
    values.put("caption", photo.caption);
    values.put("cover_photo", photo.cover_photo);
    values.put("photo_pic", photo.profile_pic);
    // Returns the new row id, or -1 if the insert fails.
    return db.insert("photo", null, values);
  }
  /**
   * Must equal the number of columns created in onCreate.
   */
  public static int COLUMN_COUNT = 18;
  /**
   * DATABASE UPDATE: adds the newer columns if the column count differs from COLUMN_COUNT
   */
  public static void updateDBTOV2(SQLiteDatabase db){
	  // Column metadata is available even when the table has no rows, so the count works on an
	  // empty table.
	  Cursor c = db.rawQuery("SELECT * FROM photo",null);
	  c.moveToFirst();
	  // The eight ALTERs run only when the count is not 18, e.g. a 10-column table becomes 18.
	  if(c.getColumnCount() != COLUMN_COUNT){
		  db.execSQL("ALTER TABLE photo ADD COLUMN owner_name TEXT");
		  db.execSQL("ALTER TABLE photo ADD COLUMN  album_name TEXT");
		  db.execSQL("ALTER TABLE photo ADD COLUMN create_time LONG");
		  db.execSQL("ALTER TABLE photo ADD COLUMN photoId int");
		  db.execSQL("ALTER TABLE photo ADD COLUMN caption TEXT");
		  db.execSQL("ALTER TABLE photo ADD COLUMN filename_beautified_with_frame TEXT");
		  db.execSQL("ALTER TABLE photo ADD COLUMN cover_photo TEXT");
		  db.execSQL("ALTER TABLE photo ADD COLUMN photo_pic TEXT");
	  }else{
		  Log.d("DatabaseHelper", "Your Database is latest");
	  }
	  c.close();
	 
  }
  

  /**
   * Matches on photoId, not pid.
   */
  public static boolean isCachedPhoto(SQLiteDatabase db, String photoId) {
	  Cursor c = db.rawQuery("SELECT photoId FROM photo WHERE photoId=?;", new String[] { String.valueOf(photoId) });
	  try {
		  return c.getCount() > 0;
	  } finally {
		  c.close();
	  }
  }
  
  /**
   * True only when a row matches and its filename_beautified_with_frame is not NULL; && skips the
   * read when there are no rows.
   */
  public static boolean isCachedPhotoWithD33Pified(SQLiteDatabase db, String photoId) {
	  Cursor c = db.rawQuery("SELECT filename_beautified_with_frame FROM photo WHERE photoId=?;", new String[] { String.valueOf(photoId) });
	  c.moveToFirst();
	  try {
		  return c.getCount() > 0 && c.getString(c.getColumnIndex("filename_beautified_with_frame")) != null;
	  } finally {
		  c.close();
	  }
  }
  
  public static boolean isCachedPhotoWithFrame(SQLiteDatabase db, String photoId) {
	  Cursor c = db.rawQuery("SELECT filename_beautified FROM photo WHERE photoId=?;", new String[] { String.valueOf(photoId) });
	  c.moveToFirst();
	  try {
		  return c.getCount() > 0 && c.getString(c.getColumnIndex("filename_beautified")) != null;
	  } finally {
		  c.close();
	  }
  }

  public static boolean isCachedPhotoWithLocal(SQLiteDatabase db, String photoId) {
	  Cursor c = db.rawQuery("SELECT photoId FROM photo WHERE photoId=?;", new String[] { String.valueOf(photoId) });
	  try {
		  return c.getCount() > 0;
	  } finally {
		  c.close();
	  }
  }
  
  /**
   * True only when two or more rows share this photoId.
   */
  public static boolean isCachedMoreOne(SQLiteDatabase db, String photoId) {
    Cursor c = db.rawQuery("SELECT photoId FROM photo WHERE photoId=?;", new String[] { String.valueOf(photoId) });
    c.moveToFirst();
    try {
      return 1 < c.getCount();
    } finally {
      c.close();
    }
  }

}
