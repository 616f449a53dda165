/*
 * Wraps one SQLite table of captured messages behind an enum singleton. init must run before any
 * other method, since helper is null until then; calling it again closes the old helper and
 * reopens the same file. Writes go through saveTrack and the two delete methods. Every read goes
 * through query, which maps each row into a Model.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores every captured message in one SQLite table. A conversation is all rows with the same name
 * and pack; the row id gives the order in which messages arrived.
 */
public enum Repository {
    INSTANCE;

    private static final String TABLE = "tracks";
    private static final String COLUMNS = "_id, name, text, pack";
    private SQLiteOpenHelper helper;

    public void init(Context context) {
        if (helper != null) helper.close();
        // Using the application context keeps the helper from holding on to the activity that
        // called init.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "unseen.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, text TEXT, pack TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveTrack(Model model) {
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("text", model.getText());
        values.put("pack", model.getPack());
        // insert returns the new row id, or -1 if it fails, and that value becomes the model's id
        // for a later deleteTrack.
        model.setId(helper.getWritableDatabase().insert(TABLE, null, values));
    }

    public void deleteTrack(Model model) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(model.getId())});
    }

    /**
     * The latest message of each conversation, newest conversation first.
     */
    public List<Model> getConversations() {
        // The subquery keeps each conversation's highest id. With rows 1 and 2 from one sender, 3
        // from a second and 4 from a third, it returns 2, 3 and 4, listed as 4, 3, 2.
        return query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE _id IN (SELECT MAX(_id) FROM "
                + TABLE + " GROUP BY name, pack) ORDER BY _id DESC", null);
    }

    /**
     * One conversation's messages, oldest first.
     */
    public List<Model> getMessages(String name, String pack) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE name = ? AND pack = ? ORDER BY _id",
                new String[]{name, pack});
    }

    public void deleteConversation(String name, String pack) {
        helper.getWritableDatabase().delete(TABLE, "name = ? AND pack = ?", new String[]{name, pack});
    }

    private List<Model> query(String sql, String[] args) {
        List<Model> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            // Column indexes follow the order in COLUMNS, and the finally block closes the cursor
            // even if a read throws.
            while (cursor.moveToNext()) {
                Model model = new Model();
                model.setId(cursor.getLong(0));
                model.setName(cursor.getString(1));
                model.setText(cursor.getString(2));
                model.setPack(cursor.getString(3));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
