package com.ixbeza.nikipoo.localgames.memorygame;

/**
 * One row of a score list: who or what, and the score.
 */
public class Item {

    private final String name;
    private final String score;

    public Item(String name, String score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }
}
