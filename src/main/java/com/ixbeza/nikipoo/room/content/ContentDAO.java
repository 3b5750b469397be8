/*
 * Declares the Room operations on stored Content: single and bulk inserts that replace any row
 * with the same primary key, deletion of one entity matched by its primary key, and reading every
 * row.
 */
package com.ixbeza.nikipoo.room.content;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbeza.nikipoo.model.Content;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface ContentDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<Content> contents);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Content content);

    @Delete
    void deleteItem(Content content);

    @Query("SELECT * FROM content")
    List<Content> getAll();

}
