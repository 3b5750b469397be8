package com.ixbeza.nikipoo.room.processedcloudmessages;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.ixbeza.nikipoo.model.CloudMessageId;

/**
 * The ids of the cloud messages already handled, so that none is handled twice.
 */
@Database(entities = {CloudMessageId.class}, version = 1)
public abstract class CloudMessageIdDb extends RoomDatabase {
    public abstract CloudMessageIdDAO cloudMessageIdDAO();
}
