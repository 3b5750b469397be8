/*
 * Declares the insert, delete and read-all operations offered for stored CloudMessage rows.
 */
package com.ixbeza.nikipoo.room.dialognotifications;

import com.ixbeza.nikipoo.model.CloudMessage;

import java.util.ArrayList;
import java.util.List;

public interface CloudMessageDAO {
    void insertAll(ArrayList<CloudMessage> items);

    void insert(CloudMessage item);

    void deleteItem(CloudMessage item);

    List<CloudMessage> getAll();
}
