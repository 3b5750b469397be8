/*
 * Implements CloudMessageDAO against the CloudMessage table through a RoomDatabase passed in by
 * the caller. The constructor builds one insert adapter and one delete adapter tied to that
 * database; insert, insertAll and deleteItem run them inside a transaction each, while getAll
 * reads every row through a cursor and fills new CloudMessage objects. Every method refuses to run
 * inside a suspending transaction and must be called off the main thread as the database requires.
 */
package com.ixbeza.nikipoo.room.dialognotifications;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixbeza.nikipoo.model.CloudMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudMessageDAO_Impl implements CloudMessageDAO {
    private final RoomDatabase __db;

    // Holds the compiled insert statement and reuses it for every item passed to insert or
    // insertAll.
    private final EntityInsertionAdapter<CloudMessage> __insertionAdapterOfCloudMessage;

    private final EntityDeletionOrUpdateAdapter<CloudMessage> __deletionAdapterOfCloudMessage;

    public CloudMessageDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCloudMessage = new EntityInsertionAdapter<CloudMessage>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a row value of 0 into NULL, so an item not yet stored doesn't claim
                // row 0; any other row value is used as given. On a conflict the stored row is
                // replaced rather than an error being raised. The 15 placeholders follow the
                // column order, which bind must match.
                return "INSERT OR REPLACE INTO `CloudMessage` (`row`,`cloud_message_id`,`expiration_time`,`display_type`,`display_title`,`display_image`,`display_text`,`action`,`url`,`full_text`,`which_button`,`which_item`,`champion_id`,`content_id`,`cancelled_message_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CloudMessage value) {
                stmt.bindLong(1, value.getRow());
                stmt.bindLong(2, value.getId());
                stmt.bindLong(3, value.getExpirationTime());
                stmt.bindLong(4, value.getDisplayType());
                if (value.getDisplayTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDisplayTitle());
                }
                if (value.getDisplayImage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDisplayImage());
                }
                if (value.getDisplayText() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDisplayText());
                }
                stmt.bindLong(8, value.getAction());
                if (value.getUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUrl());
                }
                if (value.getFullText() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFullText());
                }
                stmt.bindLong(11, value.getWhichButton());
                stmt.bindLong(12, value.getWhichItem());
                stmt.bindLong(13, value.getChampionId());
                stmt.bindLong(14, value.getContentId());
                stmt.bindLong(15, value.getCancelledNotificationId());
            }
        };
        this.__deletionAdapterOfCloudMessage = new EntityDeletionOrUpdateAdapter<CloudMessage>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches only on row, so the other fields of the passed item are
                // ignored; an item whose row isn't stored deletes nothing.
                return "DELETE FROM `CloudMessage` WHERE `row` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CloudMessage value) {
                stmt.bindLong(1, value.getRow());
            }
        };
    }

    @Override
    public void insertAll(ArrayList<CloudMessage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All items share one transaction, so if one insert fails the whole batch rolls back;
            // an empty list inserts nothing and still commits.
            __insertionAdapterOfCloudMessage.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(CloudMessage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCloudMessage.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteItem(CloudMessage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the item's row and runs the delete inside the transaction opened above.
            __deletionAdapterOfCloudMessage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CloudMessage> getAll() {
        // SQLite table names ignore case, so cloudmessage finds the CloudMessage table.
        final String _sql = "SELECT * FROM cloudmessage";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // instead of reading the wrong data.
            final int _cursorIndexOfRow = CursorUtil.getColumnIndexOrThrow(_cursor, "row");
            final int _cursorIndexOfCloudMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_message_id");
            final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_time");
            final int _cursorIndexOfDisplayType = CursorUtil.getColumnIndexOrThrow(_cursor, "display_type");
            final int _cursorIndexOfDisplayTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "display_title");
            final int _cursorIndexOfDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "display_image");
            final int _cursorIndexOfDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "display_text");
            final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfFullText = CursorUtil.getColumnIndexOrThrow(_cursor, "full_text");
            final int _cursorIndexOfWhichButton = CursorUtil.getColumnIndexOrThrow(_cursor, "which_button");
            final int _cursorIndexOfWhichItem = CursorUtil.getColumnIndexOrThrow(_cursor, "which_item");
            final int _cursorIndexOfChampionId = CursorUtil.getColumnIndexOrThrow(_cursor, "champion_id");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
            final int _cursorIndexOfCancelledNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled_message_id");
            // The list is sized from the row count; an empty table gives an empty list, never
            // null.
            final List<CloudMessage> _result = new ArrayList<CloudMessage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CloudMessage _item;
                _item = new CloudMessage();
                _item.setRow(_cursor.getInt(_cursorIndexOfRow));
                _item.setId(_cursor.getInt(_cursorIndexOfCloudMessageId));
                // Expiration time and the cancelled message id are read as long, the other numeric
                // columns as int, matching the types the setters take.
                _item.setExpirationTime(_cursor.getLong(_cursorIndexOfExpirationTime));
                _item.setDisplayType(_cursor.getInt(_cursorIndexOfDisplayType));
                _item.setDisplayTitle(_cursor.getString(_cursorIndexOfDisplayTitle));
                _item.setDisplayImage(_cursor.getString(_cursorIndexOfDisplayImage));
                _item.setDisplayText(_cursor.getString(_cursorIndexOfDisplayText));
                _item.setAction(_cursor.getInt(_cursorIndexOfAction));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setFullText(_cursor.getString(_cursorIndexOfFullText));
                _item.setWhichButton(_cursor.getInt(_cursorIndexOfWhichButton));
                _item.setWhichItem(_cursor.getInt(_cursorIndexOfWhichItem));
                _item.setChampionId(_cursor.getInt(_cursorIndexOfChampionId));
                _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
                _item.setCancelledNotificationId(_cursor.getLong(_cursorIndexOfCancelledNotificationId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen even if reading throws, so the
            // pooled statement returns for reuse.
            _cursor.close();
            _statement.release();
        }
    }
}
