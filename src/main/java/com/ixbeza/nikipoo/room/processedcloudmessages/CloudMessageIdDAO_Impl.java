/*
 * Implements CloudMessageIdDAO against the RoomDatabase given to the constructor: insert writes
 * one row through a prepared insertion adapter inside its own transaction, and getAll runs a plain
 * SELECT and maps each cursor row to a new CloudMessageId. Neither may run inside a suspending
 * transaction.
 */
package com.ixbeza.nikipoo.room.processedcloudmessages;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixbeza.nikipoo.model.CloudMessageId;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudMessageIdDAO_Impl implements CloudMessageIdDAO {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CloudMessageId> __insertionAdapterOfCloudMessageId;

    public CloudMessageIdDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCloudMessageId = new EntityInsertionAdapter<CloudMessageId>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a row of 0 into NULL so SQLite assigns the next autoincrement
                // key; a non-zero row is used as given, and a duplicate key aborts the insert.
                return "INSERT OR ABORT INTO `CloudMessageId` (`row`,`id`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CloudMessageId value) {
                stmt.bindLong(1, value.getRow());
                stmt.bindLong(2, value.getId());
            }
        };
    }

    @Override
    public void insert(CloudMessageId item) {
        __db.assertNotSuspendingTransaction();
        // endTransaction in finally rolls the insert back unless setTransactionSuccessful was
        // reached.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCloudMessageId.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CloudMessageId> getAll() {
        final String _sql = "SELECT * FROM CloudMessageId";
        // Zero bind arguments; the pooled statement is released in finally together with the
        // cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Throws when the table lacks either column, instead of reading from a wrong index.
            final int _cursorIndexOfRow = CursorUtil.getColumnIndexOrThrow(_cursor, "row");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<CloudMessageId> _result = new ArrayList<CloudMessageId>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CloudMessageId _item = new CloudMessageId();
                _item.setRow(_cursor.getInt(_cursorIndexOfRow));
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
