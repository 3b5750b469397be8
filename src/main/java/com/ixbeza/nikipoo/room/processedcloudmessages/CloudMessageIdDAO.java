/*
 * Declares the two operations on handled cloud-message ids, adding one row and reading every row;
 * the implementing class supplies the SQL behind them.
 */
package com.ixbeza.nikipoo.room.processedcloudmessages;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.ixbeza.nikipoo.model.CloudMessageId;

import java.util.List;

/**
 * Room access to the CloudMessageId table.
 */
@Dao
public interface CloudMessageIdDAO {

    @Insert
    void insert(CloudMessageId item);

    @Query("SELECT * FROM CloudMessageId")
    List<CloudMessageId> getAll();
}
