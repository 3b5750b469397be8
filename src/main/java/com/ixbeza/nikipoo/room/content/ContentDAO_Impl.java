/*
 * Implements the Content data-access interface on a Room database using SQL statements it spells
 * out. The constructor builds two reusable adapters over the shared database handle: one binds all
 * 29 Content columns into an INSERT OR REPLACE statement, the other binds only the row key into a
 * DELETE. insert, insertAll and deleteItem each wrap one adapter call in a transaction that
 * commits only when the call returns normally. getAll runs a plain SELECT, resolves every column
 * index by name once, then copies each cursor row into a new Content, turning 0/1 integers back
 * into booleans, and closes the cursor and releases the pooled query in a finally block.
 */
package com.ixbeza.nikipoo.room.content;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixbeza.nikipoo.model.Content;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDAO_Impl implements ContentDAO {
  // Shared by all operations for transactions and queries; it is the database passed in, not one
  // this class opens or closes.
  private final RoomDatabase __db;

  // Created once in the constructor and reused by insert and insertAll.
  private final EntityInsertionAdapter<Content> __insertionAdapterOfContent;

  // Used by deleteItem; it matches rows only on the row column.
  private final EntityDeletionOrUpdateAdapter<Content> __deletionAdapterOfContent;

  // Only stores the handle and builds the adapters; no SQL runs here.
  public ContentDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContent = new EntityInsertionAdapter<Content>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order here fixes the bind indexes below: index 1 is row and 29 is
        // isOfflineGame. nullif turns a row of 0 into NULL, so a new entity gets a key assigned by
        // the database, while a non-zero row such as 7 replaces the stored row 7.
        return "INSERT OR REPLACE INTO `Content` (`row`,`contentId`,`championName`,`championId`,`categoryId`,`categoryName`,`dataType`,`dataTypeId`,`contentTypesDetails`,`contentTypesDetailsId`,`contentLanguageId`,`contentLanguage`,`title`,`url`,`isLink`,`imageUrl`,`price`,`plusReward`,`nikipoolReward`,`viewCount`,`description`,`videoDuration`,`musicDuration`,`isFeatured`,`isLandscape`,`tags`,`isPurchased`,`isDownloaded`,`isOfflineGame`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Content value) {
        stmt.bindLong(1, value.getRow());
        stmt.bindLong(2, value.getContentId());
        // String columns bind SQL NULL for a null value, since bindString does not accept null.
        if (value.getChampionName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChampionName());
        }
        stmt.bindLong(4, value.getChampionId());
        stmt.bindLong(5, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCategoryName());
        }
        if (value.getDataType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDataType());
        }
        stmt.bindLong(8, value.getDataTypeId());
        if (value.getContentTypesDetails() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentTypesDetails());
        }
        stmt.bindLong(10, value.getContentTypesDetailsId());
        stmt.bindLong(11, value.getContentLanguageId());
        if (value.getContentLanguage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getContentLanguage());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrl());
        }
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false.
        _tmp = value.isLink() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        if (value.getImageUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getImageUrl());
        }
        stmt.bindLong(17, value.getPrice());
        stmt.bindLong(18, value.getPlusReward());
        stmt.bindLong(19, value.getNikipoolCost());
        stmt.bindLong(20, value.getViewCount());
        if (value.getDescription() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDescription());
        }
        stmt.bindLong(22, value.getVideoDuration());
        stmt.bindLong(23, value.getMusicDuration());
        final int _tmp_1;
        _tmp_1 = value.isFeatured() ? 1 : 0;
        stmt.bindLong(24, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLandscape() ? 1 : 0;
        stmt.bindLong(25, _tmp_2);
        if (value.getTags() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getTags());
        }
        final int _tmp_3;
        _tmp_3 = value.isPurchased() ? 1 : 0;
        stmt.bindLong(27, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(28, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isOfflineGame() ? 1 : 0;
        stmt.bindLong(29, _tmp_5);
      }
    };
    this.__deletionAdapterOfContent = new EntityDeletionOrUpdateAdapter<Content>(__db) {
      @Override
      public String createQuery() {
        // Deletes by row alone; every other field of the passed entity is ignored.
        return "DELETE FROM `Content` WHERE `row` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Content value) {
        stmt.bindLong(1, value.getRow());
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<Content> contents) {
    // Fails fast if called from inside a suspending transaction, before a blocking one is opened
    // here.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so with three entities and a failure on the second
    // none are kept, because endTransaction rolls back unless setTransactionSuccessful was
    // reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContent.insert(contents);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when the insert throws, ending the transaction; the exception still reaches the
      // caller.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Content content) {
    __db.assertNotSuspendingTransaction();
    // A single insert still runs in a transaction, matching the other write paths.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContent.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final Content content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the delete; an entity with no matching row changes nothing and does
      // not throw.
      __deletionAdapterOfContent.handle(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Content> getAll() {
    final String _sql = "SELECT * FROM content";
    // Takes a query object from a shared pool with zero arguments; it must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once by column name before the loop; a missing column throws
      // instead of yielding -1.
      final int _cursorIndexOfRow = CursorUtil.getColumnIndexOrThrow(_cursor, "row");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfChampionName = CursorUtil.getColumnIndexOrThrow(_cursor, "championName");
      final int _cursorIndexOfChampionId = CursorUtil.getColumnIndexOrThrow(_cursor, "championId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfDataTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTypeId");
      final int _cursorIndexOfContentTypesDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTypesDetails");
      final int _cursorIndexOfContentTypesDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTypesDetailsId");
      final int _cursorIndexOfContentLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentLanguageId");
      final int _cursorIndexOfContentLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "contentLanguage");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsLink = CursorUtil.getColumnIndexOrThrow(_cursor, "isLink");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfPlusReward = CursorUtil.getColumnIndexOrThrow(_cursor, "plusReward");
      // Reads nikipoolReward into the field set by setNikipoolCost, mirroring index 19 in bind, so
      // the value round-trips.
      final int _cursorIndexOfNikipoolCost = CursorUtil.getColumnIndexOrThrow(_cursor, "nikipoolReward");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMusicDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "musicDuration");
      final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
      final int _cursorIndexOfIsLandscape = CursorUtil.getColumnIndexOrThrow(_cursor, "isLandscape");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIsPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchased");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsOfflineGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineGame");
      // Capacity comes from the row count so the list need not grow; an empty table yields an
      // empty list, never null.
      final List<Content> _result = new ArrayList<Content>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Content _item;
        _item = new Content();
        _item.setRow(_cursor.getInt(_cursorIndexOfRow));
        _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
        _item.setChampionName(_cursor.getString(_cursorIndexOfChampionName));
        _item.setChampionId(_cursor.getInt(_cursorIndexOfChampionId));
        _item.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
        _item.setCategoryName(_cursor.getString(_cursorIndexOfCategoryName));
        _item.setDataType(_cursor.getString(_cursorIndexOfDataType));
        _item.setDataTypeId(_cursor.getInt(_cursorIndexOfDataTypeId));
        _item.setContentTypesDetails(_cursor.getString(_cursorIndexOfContentTypesDetails));
        _item.setContentTypesDetailsId(_cursor.getInt(_cursorIndexOfContentTypesDetailsId));
        _item.setContentLanguageId(_cursor.getInt(_cursorIndexOfContentLanguageId));
        _item.setContentLanguage(_cursor.getString(_cursorIndexOfContentLanguage));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        final boolean _tmpIsLink;
        // Any non-zero value means true, so the 1 written by bind reads back true and 0 reads back
        // false.
        _tmpIsLink = _cursor.getInt(_cursorIndexOfIsLink) != 0;
        _item.setLink(_tmpIsLink);
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setPrice(_cursor.getInt(_cursorIndexOfPrice));
        _item.setPlusReward(_cursor.getInt(_cursorIndexOfPlusReward));
        _item.setNikipoolCost(_cursor.getInt(_cursorIndexOfNikipoolCost));
        _item.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setVideoDuration(_cursor.getInt(_cursorIndexOfVideoDuration));
        _item.setMusicDuration(_cursor.getInt(_cursorIndexOfMusicDuration));
        final boolean _tmpIsFeatured;
        _tmpIsFeatured = _cursor.getInt(_cursorIndexOfIsFeatured) != 0;
        _item.setFeatured(_tmpIsFeatured);
        final boolean _tmpIsLandscape;
        _tmpIsLandscape = _cursor.getInt(_cursorIndexOfIsLandscape) != 0;
        _item.setLandscape(_tmpIsLandscape);
        _item.setTags(_cursor.getString(_cursorIndexOfTags));
        final boolean _tmpIsPurchased;
        _tmpIsPurchased = _cursor.getInt(_cursorIndexOfIsPurchased) != 0;
        _item.setPurchased(_tmpIsPurchased);
        final boolean _tmpIsDownloaded;
        _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
        _item.setDownloaded(_tmpIsDownloaded);
        final boolean _tmpIsOfflineGame;
        _tmpIsOfflineGame = _cursor.getInt(_cursorIndexOfIsOfflineGame) != 0;
        _item.setOfflineGame(_tmpIsOfflineGame);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to the pool both run even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
