package com.ixbeza.nikipoo.room.dialognotifications;

import androidx.room.RoomDatabase;

/**
 * Room database holding CloudMessage rows; notificationIdDAO gives access to them.
 */
public abstract class CloudMessageDb extends RoomDatabase {
    public abstract CloudMessageDAO notificationIdDAO();
}
