/*
 * Opens the app's SQLite note database and creates its single table on first use. Each note row
 * has an autoincrement id, a title, a file path, and creation and update times stored as integers.
 */
package jp.sn.alonesoft.simplehandwritingmemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySOH extends SQLiteOpenHelper {

    public static final String DB_NAME = "snalonesoftsimplehwmemo.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when this value is higher.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_NOTE = "note_table";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    /**
     * The name _id follows the Android convention that cursor-backed adapters expect for the row
     * id column.
     */
    public static final String COLUMN_ID = "_id";

    private static final String CREATE_NOTE_TABLE = "create table " + TABLE_NOTE + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TITLE + " text, " +
            COLUMN_FILE_PATH + " text, " +
            COLUMN_CREATE_TIME + " integer, " +
            COLUMN_UPDATE_TIME + " integer)";

    public MySOH(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so changes to the schema here do
        // not reach databases already created.
        db.execSQL(CREATE_NOTE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
