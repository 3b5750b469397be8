/*
 * Builds the SQLite open helper for the CloudMessage store and hands out its DAO. createOpenHelper
 * wires a RoomOpenHelper delegate that creates the table on first open, drops it on a destructive
 * migration, checks the live schema against the expected columns and records the opened database
 * for change tracking. The identity hash written into room_master_table is the same string passed
 * to RoomOpenHelper, which compares the two on later opens. clearAllTables empties the table
 * inside a transaction and then checkpoints and vacuums the file. cloudMessageDAO creates one
 * CloudMessageDAO_Impl on first use and returns it to every later caller.
 */
package com.ixbeza.nikipoo.room.dialognotifications;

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
 * Room database for the single `CloudMessage` table, at schema version 1, written in the form Room's
 * generator gives (no annotation processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudMessageDb_Impl extends CloudMessageDb {
  // volatile so the unsynchronized first read in cloudMessageDAO sees a DAO fully built by another
  // thread.
  private volatile CloudMessageDAO _dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version; RoomOpenHelper calls these hooks while SQLite creates,
    // opens, upgrades or downgrades the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns here must match onValidateSchema exactly: row is the autoincrement key,
        // every INTEGER column is NOT NULL and the five TEXT columns allow null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudMessage` (`row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloud_message_id` INTEGER NOT NULL, `expiration_time` INTEGER NOT NULL, `display_type` INTEGER NOT NULL, `display_title` TEXT, `display_image` TEXT, `display_text` TEXT, `action` INTEGER NOT NULL, `url` TEXT, `full_text` TEXT, `which_button` INTEGER NOT NULL, `which_item` INTEGER NOT NULL, `champion_id` INTEGER NOT NULL, `content_id` INTEGER NOT NULL, `cancelled_message_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE under the fixed id 42 keeps a single bookkeeping row holding the
        // identity hash that later opens check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0b8a3e2f6c41d7a9e0c3b14f72a6d1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration: the table is dropped first, then each registered
        // callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `CloudMessage`");
        // mCallbacks is null when no callback was added on the database builder, so each loop is
        // guarded.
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
        // The opened database is published to the base class before the invalidation tracker is
        // set up and before user callbacks run, so both see a ready database.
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
        // Clears Room's FTS sync triggers before a migration; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of the table, 15 columns; the Column arguments are name, type, notNull,
        // primary-key position (1 only for row), default value and created-from.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(15);
        _columns.put("row", new TableInfo.Column("row", "INTEGER", true, 1, null, 1));
        _columns.put("cloud_message_id", new TableInfo.Column("cloud_message_id", "INTEGER", true, 0, null, 1));
        _columns.put("expiration_time", new TableInfo.Column("expiration_time", "INTEGER", true, 0, null, 1));
        _columns.put("display_type", new TableInfo.Column("display_type", "INTEGER", true, 0, null, 1));
        _columns.put("display_title", new TableInfo.Column("display_title", "TEXT", false, 0, null, 1));
        _columns.put("display_image", new TableInfo.Column("display_image", "TEXT", false, 0, null, 1));
        _columns.put("display_text", new TableInfo.Column("display_text", "TEXT", false, 0, null, 1));
        _columns.put("action", new TableInfo.Column("action", "INTEGER", true, 0, null, 1));
        _columns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columns.put("full_text", new TableInfo.Column("full_text", "TEXT", false, 0, null, 1));
        _columns.put("which_button", new TableInfo.Column("which_button", "INTEGER", true, 0, null, 1));
        _columns.put("which_item", new TableInfo.Column("which_item", "INTEGER", true, 0, null, 1));
        _columns.put("champion_id", new TableInfo.Column("champion_id", "INTEGER", true, 0, null, 1));
        _columns.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 0, null, 1));
        _columns.put("cancelled_message_id", new TableInfo.Column("cancelled_message_id", "INTEGER", true, 0, null, 1));
        final TableInfo _info = new TableInfo("CloudMessage", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table as SQLite holds it now; any difference, such as a missing column or
        // changed nullability, fails the open with both shapes in the message.
        final TableInfo _existing = TableInfo.read(_db, "CloudMessage");
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudMessage(com.ixbeza.nikipoo.model.CloudMessage).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d0b8a3e2f6c41d7a9e0c3b14f72a6d1", "1d6a27f41b3c0e9a7d14c6f2e3a8b0d5");
    // Opens the file named in the builder's configuration through its chosen factory, with the
    // callback above driving creation and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so the tracker watches only the CloudMessage table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CloudMessage");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread; the checkpoint and VACUUM sit in finally, so they run even
    // when the delete throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CloudMessage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM can't run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CloudMessageDAO cloudMessageDAO() {
    // Double-checked lazy creation: the fast path skips the lock once _dao is set, and the second
    // check inside the lock keeps two threads from each building a DAO.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new CloudMessageDAO_Impl(this);
        }
        return _dao;
      }
    }
  }
}
