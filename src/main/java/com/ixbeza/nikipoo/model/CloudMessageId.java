package com.ixbeza.nikipoo.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The id of a cloud message already handled, kept so that a message is handled once.
 */
@Entity
public class CloudMessageId {

    @PrimaryKey(autoGenerate = true)
    private int row;

    private int id;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
