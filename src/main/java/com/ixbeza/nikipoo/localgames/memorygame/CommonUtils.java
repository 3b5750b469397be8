/*
 * Keeps the memory game's session: the player is taken from the app's model User, and the unlocked
 * level of each difficulty lives in the default SharedPreferences under its own key, which is
 * FIRST_LEVEL while nothing has been stored.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The memory game's session, kept in preferences: the app's user plays, and each difficulty has
 * its unlocked level, from the level Home starts at.
 */
public class CommonUtils {

    private static final int FIRST_LEVEL = 3;

    private final Context context;

    public CommonUtils(Context context) {
        this.context = context;
    }

    public User getUserSessionDetails() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        com.ixbeza.nikipoo.model.User player = com.ixbeza.nikipoo.model.User.getUser(context);
        // An empty id becomes "local", so that the scores of a user with no id are still stored
        // and looked up under a single id.
        String id = player.getId().isEmpty() ? "local" : player.getId();
        String name = player.getName().isEmpty() ? "بازیکن" : player.getName();
        return new User(id, name,
                preferences.getInt(key("Easy"), FIRST_LEVEL),
                preferences.getInt(key("Medium"), FIRST_LEVEL),
                preferences.getInt(key("Hard"), FIRST_LEVEL));
    }

    public void updateSessionDetails(String difficulty, int unlockLevel) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key(difficulty), unlockLevel).apply();
    }

    /**
     * For example, "Hard" gives "memory_unlock_level_Hard".
     */
    private static String key(String difficulty) {
        return "memory_unlock_level_" + difficulty;
    }
}
