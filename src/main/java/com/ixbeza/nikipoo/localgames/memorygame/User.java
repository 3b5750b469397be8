/*
 * Holds the memory game player that CommonUtils builds: the id and name, and the unlocked level of
 * each of the three difficulties.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

/**
 * The memory game's player: who plays, and the level unlocked on each difficulty.
 */
public class User {

    private final String id;
    private final String name;
    /**
     * The values come unboxed from SharedPreferences.getInt and are boxed here.
     */
    private final Integer easyUnlockLevel;
    private final Integer mediumUnlockLevel;
    private final Integer hardUnlockLevel;

    public User(String id, String name, Integer easyUnlockLevel, Integer mediumUnlockLevel, Integer hardUnlockLevel) {
        this.id = id;
        this.name = name;
        this.easyUnlockLevel = easyUnlockLevel;
        this.mediumUnlockLevel = mediumUnlockLevel;
        this.hardUnlockLevel = hardUnlockLevel;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getEasyUnlockLevel() {
        return easyUnlockLevel;
    }

    public Integer getMediumUnlockLevel() {
        return mediumUnlockLevel;
    }

    public Integer getHardUnlockLevel() {
        return hardUnlockLevel;
    }
}
