/*
 * Opens the store of handled cloud-message ids and hands out its DAO. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates the two-column table, drops it on a destructive migration,
 * validates the live schema and records the opened database for change tracking; the hash written
 * into room_master_table is the one passed to RoomOpenHelper, which compares them on later opens.
 * clearAllTables deletes every id in a transaction and then compacts the file, and
 * cloudMessageIdDAO builds one CloudMessageIdDAO_Impl on first use and reuses it.
 */
package com.ixbeza.nikipoo.room.processedcloudmessages;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for the single `CloudMessageId` table, at schema version 1, written in the form Room's
 * generator gives (no annotation processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudMessageIdDb_Impl extends CloudMessageIdDb {
  // volatile lets the lock-free first read in cloudMessageIdDAO see a DAO fully built by another
  // thread.
  private volatile CloudMessageIdDAO _dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // row is the autoincrement key that the DAO's nullif(?, 0) insert relies on; id may
        // repeat, since no unique index is declared.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudMessageId` (`row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under id 42 holding the identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c3e7a1b5d2f48e6b0a4c8d31e6f2b97')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropped on a destructive migration; registered callbacks are told after the drop.
        _db.execSQL("DROP TABLE IF EXISTS `CloudMessageId`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the tracker setup and the user callbacks, so both work on the opened
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Two expected columns, row at primary-key position 1 and id as a plain NOT NULL integer;
        // any difference from the table read back fails the open with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(2);
        _columns.put("row", new TableInfo.Column("row", "INTEGER", true, 1, null, 1));
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        final TableInfo _info = new TableInfo("CloudMessageId", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "CloudMessageId");
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudMessageId(com.ixbeza.nikipoo.model.CloudMessageId).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9c3e7a1b5d2f48e6b0a4c8d31e6f2b97", "79b2f6e13d8c4a0b6e84f2d5b1a7e3c9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only this table is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CloudMessageId");
  }

  @Override
  public void clearAllTables() {
    // Must not be called on the main thread; the WAL checkpoint and VACUUM run in finally even if
    // the delete throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CloudMessageId`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only once no outer transaction remains.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CloudMessageIdDAO cloudMessageIdDAO() {
    // Double-checked locking: concurrent first calls still build at most one DAO.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new CloudMessageIdDAO_Impl(this);
        }
        return _dao;
      }
    }
  }
}
