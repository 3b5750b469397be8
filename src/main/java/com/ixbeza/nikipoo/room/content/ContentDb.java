/*
 * Declares the version 1 Room database whose only table holds Content, reached through contentDao.
 */
package com.ixbeza.nikipoo.room.content;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.ixbeza.nikipoo.model.Content;

@Database(entities = {Content.class}, version = 1)
public abstract class ContentDb extends RoomDatabase {
    public abstract ContentDAO contentDao();
}
