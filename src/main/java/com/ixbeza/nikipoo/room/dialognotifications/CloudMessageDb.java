package com.ixbeza.nikipoo.room.dialognotifications;

import androidx.room.RoomDatabase;

/**
 * Room database holding CloudMessage rows; cloudMessageDAO gives access to them.
 */
public abstract class CloudMessageDb extends RoomDatabase {
    public abstract CloudMessageDAO cloudMessageDAO();
}
