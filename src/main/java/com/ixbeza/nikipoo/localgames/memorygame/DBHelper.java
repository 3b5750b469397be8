/*
 * Stores the memory game's scores and unlocked levels in SQLite. Each public method opens the
 * database, does one statement and closes the helper again through read or done. Scores are added,
 * never changed. Each unlock row is replaced for its player and difficulty.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The memory game's scores (per player, level and difficulty) and unlocked levels, in SQLite.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String SCORES = "user_gamescore";
    private static final String UNLOCKS = "user_unlock_level";

    public DBHelper(Context context) {
        // The database is at version 1, and onUpgrade does nothing.
        super(context, "memory_game.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so a repeated score is kept as a row of its own.
        db.execSQL("CREATE TABLE " + SCORES + " (user_id TEXT, level INTEGER, user_name TEXT, score INTEGER, difficulty TEXT)");
        db.execSQL("CREATE TABLE " + UNLOCKS + " (user_id TEXT, difficulty TEXT, level INTEGER, PRIMARY KEY (user_id, difficulty))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A score string that is not a decimal integer makes parseInt throw before anything is
     * written.
     */
    public boolean insertUserScore(String userId, int level, String userName, String score, String difficulty) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("level", level);
        values.put("user_name", userName);
        values.put("score", Integer.parseInt(score));
        values.put("difficulty", difficulty);
        return done(getWritableDatabase().insert(SCORES, null, values));
    }

    public boolean updateUserUnlockLevel(String userId, String difficulty, int level) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("difficulty", difficulty);
        values.put("level", level);
        // Because of the primary key, REPLACE keeps one row per player and difficulty with the
        // level last written, whether it is higher or lower.
        return done(getWritableDatabase().insertWithOnConflict(UNLOCKS, null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * The player's scores, newest first, each named by its difficulty and level.
     */
    public List<Item> getUserScores(String userId) {
        // The name is built in SQL, so difficulty Easy with level 5 gives "Easy 5". A larger rowid
        // means a later insert, so DESC puts the newest score first.
        return read("SELECT difficulty || ' ' || level, score FROM " + SCORES + " WHERE user_id = ? ORDER BY rowid DESC", new String[]{userId});
    }

    /**
     * The ten best scores of all players.
     */
    public List<Item> getTopScores() {
        // SQL gives no order among equal scores.
        return read("SELECT user_name, score FROM " + SCORES + " ORDER BY score DESC LIMIT 10", null);
    }

    private List<Item> read(String sql, String[] args) {
        List<Item> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) items.add(new Item(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        // Closing here means every query opens the database anew.
        close();
        return items;
    }

    private boolean done(long row) {
        close();
        // insert returns -1 when the row could not be written.
        return row != -1;
    }
}
