/*
 * Builds and opens the SQLite database behind ContentDb, which holds one table, Content.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates that table
 * and forwards open/create events to registered callbacks. createInvalidationTracker lets
 * observers learn of changes to Content. clearAllTables empties the table and compacts the file.
 * contentDao lazily hands out a single ContentDAO_Impl that shares this database.
 */
package com.ixbeza.nikipoo.room.content;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDb_Impl extends ContentDb {
  // Written once under the lock in contentDao; volatile so other threads see the fully built DAO
  // without taking the lock.
  private volatile ContentDAO _contentDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the schema version (1) and the two hash strings passed below with
    // what room_master_table holds, to choose between create, migrate or validate on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list here must stay in step with onValidateSchema; a column added, removed or
        // retyped in one but not the other makes validation fail on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Content` (`row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentId` INTEGER NOT NULL, `championName` TEXT, `championId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT, `dataType` TEXT, `dataTypeId` INTEGER NOT NULL, `contentTypesDetails` TEXT, `contentTypesDetailsId` INTEGER NOT NULL, `contentLanguageId` INTEGER NOT NULL, `contentLanguage` TEXT, `title` TEXT, `url` TEXT, `isLink` INTEGER NOT NULL, `imageUrl` TEXT, `price` INTEGER NOT NULL, `plusReward` INTEGER NOT NULL, `nikipoolReward` INTEGER NOT NULL, `viewCount` INTEGER NOT NULL, `description` TEXT, `videoDuration` INTEGER NOT NULL, `musicDuration` INTEGER NOT NULL, `isFeatured` INTEGER NOT NULL, `isLandscape` INTEGER NOT NULL, `tags` TEXT, `isPurchased` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isOfflineGame` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps a single row under a fixed id, replaced on each create, so the stored identity
        // hash always matches the first hash string given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8b66cbe34f1073fb33a2d8e1e2528d8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Content is dropped; room_master_table stays and is rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `Content`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Tells every registered callback that the data was thrown away rather than migrated.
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
        // mDatabase is set before the invalidation tracker starts, because the tracker works
        // through this open database.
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
        // Runs before any migration step so stale sync triggers can't fire while tables change.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of Content: each column records its name, SQL type, NOT NULL flag and
        // primary-key position; only row has position 1, so it alone forms the key. TEXT columns
        // allow NULL and every INTEGER column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsContent = new HashMap<String, TableInfo.Column>(29);
        _columnsContent.put("row", new TableInfo.Column("row", "INTEGER", true, 1, null, 1));
        _columnsContent.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("championName", new TableInfo.Column("championName", "TEXT", false, 0, null, 1));
        _columnsContent.put("championId", new TableInfo.Column("championId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, 1));
        _columnsContent.put("dataType", new TableInfo.Column("dataType", "TEXT", false, 0, null, 1));
        _columnsContent.put("dataTypeId", new TableInfo.Column("dataTypeId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("contentTypesDetails", new TableInfo.Column("contentTypesDetails", "TEXT", false, 0, null, 1));
        _columnsContent.put("contentTypesDetailsId", new TableInfo.Column("contentTypesDetailsId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("contentLanguageId", new TableInfo.Column("contentLanguageId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("contentLanguage", new TableInfo.Column("contentLanguage", "TEXT", false, 0, null, 1));
        _columnsContent.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsContent.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsContent.put("isLink", new TableInfo.Column("isLink", "INTEGER", true, 0, null, 1));
        _columnsContent.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsContent.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, 1));
        _columnsContent.put("plusReward", new TableInfo.Column("plusReward", "INTEGER", true, 0, null, 1));
        _columnsContent.put("nikipoolReward", new TableInfo.Column("nikipoolReward", "INTEGER", true, 0, null, 1));
        _columnsContent.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0, null, 1));
        _columnsContent.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsContent.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0, null, 1));
        _columnsContent.put("musicDuration", new TableInfo.Column("musicDuration", "INTEGER", true, 0, null, 1));
        _columnsContent.put("isFeatured", new TableInfo.Column("isFeatured", "INTEGER", true, 0, null, 1));
        _columnsContent.put("isLandscape", new TableInfo.Column("isLandscape", "INTEGER", true, 0, null, 1));
        _columnsContent.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        _columnsContent.put("isPurchased", new TableInfo.Column("isPurchased", "INTEGER", true, 0, null, 1));
        _columnsContent.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsContent.put("isOfflineGame", new TableInfo.Column("isOfflineGame", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContent = new TableInfo("Content", _columnsContent, _foreignKeysContent, _indicesContent);
        // Reads what the open database really holds, then compares it with the expected table
        // field by field.
        final TableInfo _existingContent = TableInfo.read(_db, "Content");
        if (! _infoContent.equals(_existingContent)) {
          // The message shows the expected and the found table side by side, so a mismatch (for
          // example a missing column) can be traced in the failure text.
          return new RoomOpenHelper.ValidationResult(false, "Content(com.ixbeza.nikipoo.model.Content).\n"
                  + " Expected:\n" + _infoContent + "\n"
                  + " Found:\n" + _existingContent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e8b66cbe34f1073fb33a2d8e1e2528d8", "16a1b37c6e5bb9c55ca336b310d292b3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration makes the concrete helper; name and callback come from
    // the settings built just above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so only changes to Content itself trigger invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Content");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since deleting every row and vacuuming can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deletion runs in a transaction so a failure leaves the table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Content`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint runs after the transaction ends, so deleted pages leave the write-ahead log
      // before compaction; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContentDAO contentDao() {
    // Fast path without locking once the DAO exists; the second null check under the lock stops
    // two threads from each building one.
    if (_contentDAO != null) {
      return _contentDAO;
    } else {
      synchronized(this) {
        if(_contentDAO == null) {
          _contentDAO = new ContentDAO_Impl(this);
        }
        return _contentDAO;
      }
    }
  }
}
