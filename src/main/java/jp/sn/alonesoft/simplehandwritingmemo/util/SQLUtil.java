/*
 * Runs the note table's queries using MySOH's table and column names: listing all notes in the
 * chosen sort order, finding one by file path, inserting and reading back a new note, updating a
 * title or update time, and deleting one or many notes. Rows are copied field by field into
 * NoteData objects, and every update or delete matches on the note's _id. Callers pass an open
 * SQLiteDatabase; the sort order comes from SPUtil.
 */
package jp.sn.alonesoft.simplehandwritingmemo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.db.MySOH;

public class SQLUtil {

    /**
     * NoteListを取得する
     */
    public static ArrayList<NoteData> getNoteList(SQLiteDatabase db, Context context) {
        ArrayList<NoteData> noteDataList = new ArrayList<>();
        String sortString;

        // Sort codes: 0 created oldest first, 1 created newest first, 2 updated oldest first, 3
        // updated newest first, 4 title ascending; any other code falls back to 0.
        int sortOrder = SPUtil.getSortOrder(context);

        switch (sortOrder) {
            case 0:
                sortString = "create_time asc ";
                break;
            case 1:
                sortString = "create_time desc ";
                break;
            case 2:
                sortString = "update_time asc ";
                break;
            case 3:
                sortString = "update_time desc ";
                break;
            case 4:
                sortString = "title asc ";
                break;
            default:
                sortString = "create_time asc ";
                break;
        }

        // No selection and no limit, so every note row is read; an empty table gives an empty
        // list.
        Cursor cursor = db.query(MySOH.TABLE_NOTE,
                new String[]{MySOH.COLUMN_ID,
                        MySOH.COLUMN_TITLE,
                        MySOH.COLUMN_FILE_PATH,
                        MySOH.COLUMN_CREATE_TIME,
                        MySOH.COLUMN_UPDATE_TIME
                },
                null,
                null,
                null,
                null,
                sortString);

        // The cursor starts before the first row, so moveToNext visits each row once; column
        // indexes are looked up by name on every row.
        while (cursor.moveToNext()) {
            NoteData noteData = new NoteData();
            noteData.setId(cursor.getInt(cursor.getColumnIndex(MySOH.COLUMN_ID)));
            noteData.setTitle(cursor.getString(cursor.getColumnIndex(MySOH.COLUMN_TITLE)));
            noteData.setFilePath(cursor.getString(cursor.getColumnIndex(MySOH.COLUMN_FILE_PATH)));
            noteData.setCreateTime(cursor.getLong(cursor.getColumnIndex(MySOH.COLUMN_CREATE_TIME)));
            noteData.setUpdateTime(cursor.getLong(cursor.getColumnIndex(MySOH.COLUMN_UPDATE_TIME)));

            noteDataList.add(noteData);
        }

        cursor.close();
        return noteDataList;
    }

    /**
     * NoteDataを取得する
     */
    public static NoteData getNoteData(SQLiteDatabase db, Context context, String path) {
        NoteData noteData = new NoteData();

        // Ordering by _id descending with limit 1 means that when several rows share the path, the
        // one with the highest _id is returned.
        Cursor cursor = db.query(MySOH.TABLE_NOTE,
                new String[]{MySOH.COLUMN_ID,
                        MySOH.COLUMN_TITLE,
                        MySOH.COLUMN_FILE_PATH,
                        MySOH.COLUMN_CREATE_TIME,
                        MySOH.COLUMN_UPDATE_TIME
                },
                "file_path = ? ",
                new String[]{path},
                null,
                null,
                "_id desc",
                "1");

        if (cursor.getCount() > 0) {
            cursor.moveToNext();

            noteData.setId(cursor.getInt(cursor.getColumnIndex(MySOH.COLUMN_ID)));
            noteData.setTitle(cursor.getString(cursor.getColumnIndex(MySOH.COLUMN_TITLE)));
            noteData.setFilePath(cursor.getString(cursor.getColumnIndex(MySOH.COLUMN_FILE_PATH)));
            noteData.setCreateTime(cursor.getLong(cursor.getColumnIndex(MySOH.COLUMN_CREATE_TIME)));
            noteData.setUpdateTime(cursor.getLong(cursor.getColumnIndex(MySOH.COLUMN_UPDATE_TIME)));

        } else {
            // When no row has that path the result is null, not an empty NoteData, so callers must
            // check.
            noteData = null;
        }

        cursor.close();
        return noteData;
    }

    /**
     * ノートを保存する
     *
     * @param db          SQLiteDatabase
     * @param title       タイトル
     * @param fileName    ファイルパス
     */
    public static NoteData saveNote(SQLiteDatabase db, String title, String fileName) {
        NoteData noteData = new NoteData();

        ContentValues values = new ContentValues();
        // One clock reading is used for both columns, so a new note's create and update times are
        // equal.
        long tempTime = System.currentTimeMillis();
        values.put(MySOH.COLUMN_TITLE, title);
        values.put(MySOH.COLUMN_FILE_PATH, fileName);
        values.put(MySOH.COLUMN_CREATE_TIME, tempTime);
        values.put(MySOH.COLUMN_UPDATE_TIME, tempTime);

        // insertOrThrow raises SQLException on failure, so the read-back below runs only after a
        // row was written.
        db.insertOrThrow(MySOH.TABLE_NOTE, null, values);

        // The new row is taken to be the one with the highest _id; there is no filter, so all rows
        // are ordered to find it.
        Cursor cursor = db.query(MySOH.TABLE_NOTE,
                new String[]{MySOH.COLUMN_ID,
                        MySOH.COLUMN_TITLE,
                        MySOH.COLUMN_FILE_PATH,
                        MySOH.COLUMN_CREATE_TIME,
                        MySOH.COLUMN_UPDATE_TIME
                },
                null,
                null,
                null,
                null,
                "_id desc");

        if (cursor.getCount() > 0) {
            cursor.moveToNext();

            noteData.setId(cursor.getInt(cursor.getColumnIndex(MySOH.COLUMN_ID)));
            noteData.setTitle(cursor.getString(cursor.getColumnIndex(MySOH.COLUMN_TITLE)));
            noteData.setFilePath(cursor.getString(cursor.getColumnIndex(MySOH.COLUMN_FILE_PATH)));
            noteData.setCreateTime(cursor.getLong(cursor.getColumnIndex(MySOH.COLUMN_CREATE_TIME)));
            noteData.setUpdateTime(cursor.getLong(cursor.getColumnIndex(MySOH.COLUMN_UPDATE_TIME)));

        } else {
            noteData = null;
        }

        cursor.close();
        return noteData;
    }

    /**
     * ノートの最終更新時刻を更新する
     *
     * @param db            SQLiteDatabase
     * @param noteData      更新するレコード
     * @param newUpdateTime 更新後の時刻(long)
     */
    public static void updateUpdateTime(
            SQLiteDatabase db, NoteData noteData, long newUpdateTime) {

        ContentValues values = new ContentValues();
        values.put(MySOH.COLUMN_UPDATE_TIME, newUpdateTime);

        // Only the id is read from noteData; the object's own update time is left as it was, so a
        // caller holding it still sees the old value.
        db.update(MySOH.TABLE_NOTE,
                values,
                "_id = ? ",
                new String[]{String.valueOf(noteData.getId())});
    }

    /**
     * ノートのタイトルを更新する
     *
     * @param db        SQLiteDatabase
     * @param noteData  更新するレコード
     * @param newTitle  更新後タイトル
     */
    public static void updateTitle(
            SQLiteDatabase db, NoteData noteData, String newTitle) {

        ContentValues values = new ContentValues();
        values.put(MySOH.COLUMN_TITLE, newTitle);

        // Same _id match as updateUpdateTime; the title is the only column written, and noteData
        // keeps its old title.
        db.update(MySOH.TABLE_NOTE,
                values,
                "_id = ? ",
                new String[]{String.valueOf(noteData.getId())});
    }


    /**
     * ノートを削除する
     *
     * @param db        SQLiteDatabase
     * @param noteData  削除するノート
     */
    public static void deleteNote(SQLiteDatabase db, NoteData noteData) {
        // Removes only the row; unlike deleteNoteList, the file at the note's path is left in
        // place.
        db.delete(MySOH.TABLE_NOTE,
                "_id = ?",
                new String[]{String.valueOf(noteData.getId())});
    }

    /**
     * 選択した複数ノートを削除する
     *
     * @param db                SQLiteDatabase
     * @param noteDataList      削除するノートのリスト
     */
    public static void deleteNoteList(SQLiteDatabase db, ArrayList<NoteData> noteDataList) {
        try {
            // The transaction makes all row deletions take effect together or not at all.
            db.beginTransaction();

            for (NoteData noteData : noteDataList) {
                // File.delete's result is ignored, so a file that is already gone doesn't stop the
                // loop, and its row is still deleted.
                File deleteFile = new File(noteData.getFilePath());
                deleteFile.delete();

                db.delete(MySOH.TABLE_NOTE,
                        "_id = ?",
                        new String[]{String.valueOf(noteData.getId())});
            }

            // Marked successful only after every note is handled; an exception jumps to the catch,
            // so endTransaction rolls back all row deletions, while files already deleted stay
            // removed.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            return;
        } finally {
            // endTransaction runs on both paths and commits only when setTransactionSuccessful was
            // reached.
            db.endTransaction();
        }
    }
}
