/*
 * Stores and reads FileData rows through a RoomDatabase, using one insertion adapter for single
 * and batch inserts, seven shared prepared statements for the fixed UPDATE and DELETE commands,
 * and a pooled RoomSQLiteQuery built on each call for every SELECT. Every write runs inside a
 * transaction that is marked successful only after its statement has executed, so an exception
 * skips that mark and endTransaction rolls the change back. Shared statements and queries are
 * acquired before use and released in a finally block so the next call can reuse them. Reads map
 * each row column by column back into a FileData, turning stored 0/1 integers into booleans and
 * converter strings into Dates, and then set autoID separately.
 */
package com.alnorex.sphere3.db.file.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.util.TimestampConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The insertion adapter field below is declared with a raw type, so handing FileData objects to it
 * gives unchecked warnings; this annotation silences them for the whole class.
 */
@SuppressWarnings("unchecked")
public final class FileDataDao_Impl implements FileDataDao {
  /**
   * The database that every transaction, shared statement and query in this class runs against;
   * the constructor passes it to the adapter and to each shared statement as well.
   */
  private final RoomDatabase __db;

  /**
   * Turns one FileData into one INSERT row; insert and insertAllFileData both go through it, so
   * the column list in createQuery and the bind indices in bind must stay aligned.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileData;

  /**
   * Each shared statement holds one fixed UPDATE or DELETE that a method acquires, binds, executes
   * and then releases in its finally block, which hands the statement back for the next call to
   * reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFile;

  /**
   * Matches rows by fileName and emailID rather than by fileID, so it can rewrite the fileID
   * column itself.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFileOnMove;

  private final SharedSQLiteStatement __preparedStmtOfUpdateQuickAccess;

  /**
   * Selects the row by its current fileID while also writing a new fileID into the same row.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateQuickAccessAndFavorite;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFavoriteEdit;

  /**
   * Shared by deleteFileByFileId and deleteQAccessFile, so both methods run exactly the same
   * DELETE.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFileByFileId;

  /**
   * Deletes by the parentID column, removing every row that has the given value as its parent.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFile;

  public FileDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileData = new EntityInsertionAdapter<FileData>(__db) {
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation throw and undo only this statement;
        // nullif(?, 0) stores NULL in autoID whenever the bound value is 0. Example: an entity
        // with autoID 0 is inserted with NULL there, while one with autoID 42 is inserted with 42.
        return "INSERT OR ABORT INTO `FileData`(`autoID`,`fileID`,`parentID`,`fileName`,`driveType`,`mimeType`,`createdDateAndTime`,`modifiedDateAndTime`,`thumbnailURL`,`localStorageURL`,`videoURL`,`syncStatus`,`favorite`,`quickAccess`,`isFolder`,`linkedUserID`,`emailID`,`imageWidth`,`imageHeight`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind indices 1 to 19 follow the column order in createQuery exactly; adding, removing or
      // reordering a column means changing both places together.
      public void bind(SupportSQLiteStatement stmt, FileData value) {
        // Bound as a plain number here; turning 0 into NULL is left to the nullif call in the SQL.
        stmt.bindLong(1, value.autoID);
        // Each nullable String field is bound as SQL NULL when it is null, since bindString cannot
        // take a null value.
        if (value.fileID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileID);
        }
        if (value.parentID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.parentID);
        }
        if (value.fileName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileName);
        }
        if (value.driveType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.driveType);
        }
        if (value.mimeType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mimeType);
        }
        final String _tmp;
        // Dates are stored as whatever String TimestampConverter produces; if it returns null, for
        // example for a missing date, the column gets NULL instead.
        _tmp = TimestampConverter.dateToTimestamp(value.createdDateAndTime);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TimestampConverter.dateToTimestamp(value.modifiedDateAndTime);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.thumbnailURL == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.thumbnailURL);
        }
        if (value.localStorageURL == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.localStorageURL);
        }
        if (value.videoURL == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.videoURL);
        }
        final int _tmp_2;
        // Booleans are stored as 1 for true and 0 for false; the read methods turn them back with
        // a non-zero test.
        _tmp_2 = value.syncStatus ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.favorite ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.quickAccess ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isFolder ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        // linkedUserID, imageWidth and imageHeight are primitives, so they are always bound as
        // numbers and never as NULL.
        stmt.bindLong(16, value.linkedUserID);
        if (value.emailID == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.emailID);
        }
        stmt.bindLong(18, value.imageWidth);
        stmt.bindLong(19, value.imageHeight);
      }
    };
    this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Three placeholders: the new favorite flag, then the fileID and emailID of the row to
        // change. A NULL fileID or email never equals anything in SQL, so binding null for either
        // updates no rows.
        final String _query = "UPDATE FileData SET favorite = ? WHERE fileID = ? and emailID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileOnMove = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Every row with this fileName under this emailID is updated, so two files sharing a name
        // under one email both receive the same favorite flag and fileID.
        final String _query = "UPDATE FileData SET favorite = ?, fileID = ? WHERE fileName = ? AND emailID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQuickAccess = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Changes only the quickAccess flag of the row picked out by fileID and emailID.
        final String _query = "UPDATE FileData SET quickAccess = ? WHERE fileID = ? AND emailID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQuickAccessAndFavorite = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Placeholders 1 to 5 are the new values and 6 and 7 select the row; the WHERE clause sees
        // the old fileID, so the row is still found even though the SET writes a new one.
        final String _query = "UPDATE FileData SET quickAccess = ?, fileName = ?, favorite=?, fileID = ?,  localStorageURL = ? WHERE fileID = ? AND emailID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavoriteEdit = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Seven placeholders: five SET values followed by the fileID and emailID that select the
        // row; updateFavoriteEdit binds them in this order.
        final String _query = "UPDATE FileData SET fileName = ?, fileID = ?, localStorageURL = ?, favorite = ?, quickAccess = ? WHERE fileID = ? AND emailID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFileByFileId = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Removes the row or rows matching both fileID and emailID; a null for either matches
        // nothing.
        final String _query = "DELETE FROM FileData WHERE fileID = ? AND emailID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFile = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Removes every row under the given parent in a single statement.
        final String _query = "DELETE FROM FileData WHERE parentID = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one entity and returns the row id it got. If the INSERT aborts, the exception leaves
   * the try before setTransactionSuccessful, so endTransaction rolls it back and nothing is
   * returned.
   */
  @Override
  public Long insert(final FileData file) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id SQLite assigned, which is the new key when autoID went
      // in as NULL through nullif.
      Long _result = __insertionAdapterOfFileData.insertAndReturnId(file);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list inside one transaction, so a failure on any entity rolls back the ones
   * inserted before it as well. An empty list runs no inserts and still commits.
   */
  @Override
  public void insertAllFileData(final ArrayList<FileData> files) {
    __db.beginTransaction();
    try {
      // The adapter reuses one compiled statement for every element, binding each FileData in turn
      // and executing it.
      __insertionAdapterOfFileData.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the favorite flag of one file for one email; the count of changed rows is not returned,
   * so a fileID that matches nothing goes unnoticed.
   */
  @Override
  public void updateFile(final String fileID, final boolean isFavorite, final String email) {
    // Acquired before the transaction begins and released only after it ends, so the same
    // statement is never handed to another call while this one is still binding or running it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFile.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // The boolean goes in as 1 or 0 to match how the insertion adapter stores the favorite
      // column.
      _tmp = isFavorite ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (fileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileID);
      }
      _argIndex = 3;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      // The row count from executeUpdateDelete is dropped here; zero matched rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement returns for reuse only once the
      // transaction has committed or rolled back.
      __preparedStmtOfUpdateFile.release(_stmt);
    }
  }

  /**
   * Finds rows by fileName and email and writes a new fileID and favorite flag into them, as
   * listed in the UPDATE statement built in the constructor.
   */
  @Override
  public void updateFileOnMove(final String fileID, final String fileName,
      final boolean isFavorite, final String email) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileOnMove.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isFavorite ? 1 : 0;
      // Placeholder 1 is the favorite flag and 2 is the new fileID; both are SET values, not match
      // conditions.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (fileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileID);
      }
      _argIndex = 3;
      // Placeholder 3, the file name, is the key that decides which rows change.
      if (fileName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileName);
      }
      _argIndex = 4;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFileOnMove.release(_stmt);
    }
  }

  /**
   * Sets the quickAccess flag of the row matched by fileID and email, in its own transaction.
   */
  @Override
  public void updateQuickAccess(final String fileID, final boolean isQuickAccess,
      final String email) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuickAccess.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isQuickAccess ? 1 : 0;
      // quickAccess is stored as 1 or 0, the same encoding that getQuickAccessFiles filters on.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (fileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileID);
      }
      _argIndex = 3;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateQuickAccess.release(_stmt);
    }
  }

  /**
   * Rewrites a row found by oldFileID and email, replacing its quickAccess flag, name, favorite
   * flag and fileID. Example: oldFileID "a", fileID "b" turns the row with fileID "a" into one
   * with fileID "b", so later lookups must use "b".
   */
  @Override
  public void updateQuickAccessAndFavorite(final String oldFileID, final String fileID,
      final String fileName, final boolean isQuickAccess, final boolean isFavorite,
      final String email) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuickAccessAndFavorite.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isQuickAccess ? 1 : 0;
      // Placeholder order follows the SET list: quickAccess, fileName, favorite, fileID,
      // localStorageURL.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (fileName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileName);
      }
      _argIndex = 3;
      final int _tmp_1;
      _tmp_1 = isFavorite ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 4;
      if (fileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileID);
      }
      // localStorageURL receives the new file ID as well
      _argIndex = 5;
      if (fileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileID);
      }
      // Placeholder 6 binds the old ID into the WHERE clause; if oldFileID is null, no row matches
      // and nothing changes.
      _argIndex = 6;
      if (oldFileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldFileID);
      }
      _argIndex = 7;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateQuickAccessAndFavorite.release(_stmt);
    }
  }

  /**
   * Runs a single UPDATE in its own transaction, binding all seven placeholders in the order the
   * statement lists them.
   */
  @Override
  public void updateFavoriteEdit(final String fileID, final String oldFileID,
      final String localPath, final boolean isFavorite, final boolean isQuickAccess,
      final String email) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavoriteEdit.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (localPath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, localPath);
      }
      _argIndex = 2;
      if (oldFileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldFileID);
      }
      _argIndex = 3;
      if (oldFileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldFileID);
      }
      _argIndex = 4;
      final int _tmp;
      _tmp = isFavorite ? 1 : 0;
      // Placeholders 4 and 5 carry the favorite and quickAccess flags as 1 or 0.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 5;
      final int _tmp_1;
      _tmp_1 = isQuickAccess ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 6;
      // Placeholder 6, taken from fileID, together with the email in placeholder 7, decides which
      // row is changed.
      if (fileID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileID);
      }
      _argIndex = 7;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFavoriteEdit.release(_stmt);
    }
  }

  /**
   * Deletes the rows matching fileId and email and returns how many were removed, which is 0 when
   * nothing matched or either argument is null.
   */
  @Override
  public int deleteFileByFileId(final String fileId, final String email) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFileByFileId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (fileId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileId);
      }
      _argIndex = 2;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      // executeUpdateDelete returns the number of rows deleted, and that number becomes the
      // method's result once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFileByFileId.release(_stmt);
    }
  }

  /**
   * Deletes by parent: the fileId argument is bound to parentID, so every row whose parentID
   * equals it goes, and the count of deleted rows is returned.
   */
  @Override
  public int deleteFile(final String fileId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFile.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (fileId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileId);
      }
      // The returned count covers all child rows removed in this one statement; 0 means the given
      // parent had none.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFile.release(_stmt);
    }
  }

  /**
   * Runs the same DELETE as deleteFileByFileId on the same shared statement, so both methods have
   * the same effect and return value for the same arguments.
   */
  @Override
  public int deleteQAccessFile(final String fileId, final String email) {
    // Acquire and release keep the two methods that share this statement from binding into it at
    // the same moment.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFileByFileId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (fileId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fileId);
      }
      _argIndex = 2;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFileByFileId.release(_stmt);
    }
  }

  /**
   * Returns the fileID of the first row matching fileId and email, or null when there is none, so
   * a non-null result always equals the fileId passed in.
   */
  @Override
  public String checkFileExists(final String fileId, final String email) {
    final String _sql = "SELECT fileID FROM FileData WHERE fileID = ? and emailID = ?";
    // acquire takes the SQL and the number of arguments to bind, 2 here; the query object comes
    // from a shared pool and is handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    _argIndex = 2;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    // Reads run through __db.query without opening a transaction of their own.
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Only the first row is read; duplicates of the same fileID and email do not change the
      // result.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading throws, so neither stays
      // held.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every FileData row with no filter and no ORDER BY, so the list order is whatever
   * SQLite yields; an empty table gives an empty list, not null.
   */
  @Override
  public List<FileData> loadAll() {
    final String _sql = "SELECT * FROM FileData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a named column is missing from the result.
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfFileID = _cursor.getColumnIndexOrThrow("fileID");
      final int _cursorIndexOfParentID = _cursor.getColumnIndexOrThrow("parentID");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfDriveType = _cursor.getColumnIndexOrThrow("driveType");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfCreatedDateAndTime = _cursor.getColumnIndexOrThrow("createdDateAndTime");
      final int _cursorIndexOfModifiedDateAndTime = _cursor.getColumnIndexOrThrow("modifiedDateAndTime");
      final int _cursorIndexOfThumbnailURL = _cursor.getColumnIndexOrThrow("thumbnailURL");
      final int _cursorIndexOfLocalStorageURL = _cursor.getColumnIndexOrThrow("localStorageURL");
      final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfQuickAccess = _cursor.getColumnIndexOrThrow("quickAccess");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("isFolder");
      final int _cursorIndexOfLinkedUserID = _cursor.getColumnIndexOrThrow("linkedUserID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("imageWidth");
      final int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("imageHeight");
      // The list is sized to the cursor's row count up front, so filling it needs no resizing.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        final String _tmpFileID;
        _tmpFileID = _cursor.getString(_cursorIndexOfFileID);
        final String _tmpParentID;
        _tmpParentID = _cursor.getString(_cursorIndexOfParentID);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpDriveType;
        _tmpDriveType = _cursor.getString(_cursorIndexOfDriveType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final Date _tmpCreatedDateAndTime;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDateAndTime);
        // Dates are read as Strings and turned back into Dates by TimestampConverter, the reverse
        // of the conversion done when binding.
        _tmpCreatedDateAndTime = TimestampConverter.fromTimestamp(_tmp);
        final Date _tmpModifiedDateAndTime;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfModifiedDateAndTime);
        _tmpModifiedDateAndTime = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmpThumbnailURL;
        _tmpThumbnailURL = _cursor.getString(_cursorIndexOfThumbnailURL);
        final String _tmpLocalStorageURL;
        _tmpLocalStorageURL = _cursor.getString(_cursorIndexOfLocalStorageURL);
        final String _tmpVideoURL;
        _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
        final boolean _tmpSyncStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncStatus);
        // Any non-zero stored value reads as true, not only 1.
        _tmpSyncStatus = _tmp_2 != 0;
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_3 != 0;
        final boolean _tmpQuickAccess;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfQuickAccess);
        _tmpQuickAccess = _tmp_4 != 0;
        final boolean _tmpIsFolder;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp_5 != 0;
        final int _tmpLinkedUserID;
        _tmpLinkedUserID = _cursor.getInt(_cursorIndexOfLinkedUserID);
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final int _tmpImageWidth;
        _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
        final int _tmpImageHeight;
        _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
        // The constructor takes every column except autoID, so the key is read and assigned on the
        // new object right after it is built.
        _item = new FileData(_tmpFileID,_tmpParentID,_tmpFileName,_tmpDriveType,_tmpMimeType,_tmpCreatedDateAndTime,_tmpModifiedDateAndTime,_tmpThumbnailURL,_tmpLocalStorageURL,_tmpVideoURL,_tmpSyncStatus,_tmpFavorite,_tmpQuickAccess,_tmpIsFolder,_tmpLinkedUserID,_tmpEmailID,_tmpImageWidth,_tmpImageHeight);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _item.autoID = _tmpAutoID;
        // Rows are added in cursor order, one FileData per row.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose linkedUserID equals the argument; the filter uses that single column
   * only, and no match gives an empty list.
   */
  @Override
  public List<FileData> getAllFilesBasedOnDriveTypeAndEmailID(final int linkedUserID) {
    final String _sql = "SELECT * FROM FileData WHERE linkedUserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // linkedUserID is a primitive int, so it is always bound as a number and never as NULL.
    _statement.bindLong(_argIndex, linkedUserID);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfFileID = _cursor.getColumnIndexOrThrow("fileID");
      final int _cursorIndexOfParentID = _cursor.getColumnIndexOrThrow("parentID");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfDriveType = _cursor.getColumnIndexOrThrow("driveType");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfCreatedDateAndTime = _cursor.getColumnIndexOrThrow("createdDateAndTime");
      final int _cursorIndexOfModifiedDateAndTime = _cursor.getColumnIndexOrThrow("modifiedDateAndTime");
      final int _cursorIndexOfThumbnailURL = _cursor.getColumnIndexOrThrow("thumbnailURL");
      final int _cursorIndexOfLocalStorageURL = _cursor.getColumnIndexOrThrow("localStorageURL");
      final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfQuickAccess = _cursor.getColumnIndexOrThrow("quickAccess");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("isFolder");
      final int _cursorIndexOfLinkedUserID = _cursor.getColumnIndexOrThrow("linkedUserID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("imageWidth");
      final int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("imageHeight");
      // The row mapping below repeats loadAll column for column; a schema change must be made in
      // every such read method.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        final String _tmpFileID;
        _tmpFileID = _cursor.getString(_cursorIndexOfFileID);
        final String _tmpParentID;
        _tmpParentID = _cursor.getString(_cursorIndexOfParentID);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpDriveType;
        _tmpDriveType = _cursor.getString(_cursorIndexOfDriveType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final Date _tmpCreatedDateAndTime;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDateAndTime);
        _tmpCreatedDateAndTime = TimestampConverter.fromTimestamp(_tmp);
        final Date _tmpModifiedDateAndTime;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfModifiedDateAndTime);
        _tmpModifiedDateAndTime = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmpThumbnailURL;
        _tmpThumbnailURL = _cursor.getString(_cursorIndexOfThumbnailURL);
        final String _tmpLocalStorageURL;
        _tmpLocalStorageURL = _cursor.getString(_cursorIndexOfLocalStorageURL);
        final String _tmpVideoURL;
        _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
        final boolean _tmpSyncStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = _tmp_2 != 0;
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_3 != 0;
        final boolean _tmpQuickAccess;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfQuickAccess);
        _tmpQuickAccess = _tmp_4 != 0;
        final boolean _tmpIsFolder;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp_5 != 0;
        final int _tmpLinkedUserID;
        _tmpLinkedUserID = _cursor.getInt(_cursorIndexOfLinkedUserID);
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final int _tmpImageWidth;
        _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
        final int _tmpImageHeight;
        _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
        _item = new FileData(_tmpFileID,_tmpParentID,_tmpFileName,_tmpDriveType,_tmpMimeType,_tmpCreatedDateAndTime,_tmpModifiedDateAndTime,_tmpThumbnailURL,_tmpLocalStorageURL,_tmpVideoURL,_tmpSyncStatus,_tmpFavorite,_tmpQuickAccess,_tmpIsFolder,_tmpLinkedUserID,_tmpEmailID,_tmpImageWidth,_tmpImageHeight);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _item.autoID = _tmpAutoID;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs exactly the same query as getAllFilesBasedOnDriveTypeAndEmailID, so both return the same
   * rows for the same linkedUserID.
   */
  @Override
  public List<FileData> getAllFilesBasedOnDrive(final int linkedUserID) {
    final String _sql = "SELECT * FROM FileData WHERE linkedUserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, linkedUserID);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfFileID = _cursor.getColumnIndexOrThrow("fileID");
      final int _cursorIndexOfParentID = _cursor.getColumnIndexOrThrow("parentID");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfDriveType = _cursor.getColumnIndexOrThrow("driveType");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfCreatedDateAndTime = _cursor.getColumnIndexOrThrow("createdDateAndTime");
      final int _cursorIndexOfModifiedDateAndTime = _cursor.getColumnIndexOrThrow("modifiedDateAndTime");
      final int _cursorIndexOfThumbnailURL = _cursor.getColumnIndexOrThrow("thumbnailURL");
      final int _cursorIndexOfLocalStorageURL = _cursor.getColumnIndexOrThrow("localStorageURL");
      final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfQuickAccess = _cursor.getColumnIndexOrThrow("quickAccess");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("isFolder");
      final int _cursorIndexOfLinkedUserID = _cursor.getColumnIndexOrThrow("linkedUserID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("imageWidth");
      final int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("imageHeight");
      // The mapping is again identical to loadAll, including setting autoID after the constructor.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        final String _tmpFileID;
        _tmpFileID = _cursor.getString(_cursorIndexOfFileID);
        final String _tmpParentID;
        _tmpParentID = _cursor.getString(_cursorIndexOfParentID);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpDriveType;
        _tmpDriveType = _cursor.getString(_cursorIndexOfDriveType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final Date _tmpCreatedDateAndTime;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDateAndTime);
        _tmpCreatedDateAndTime = TimestampConverter.fromTimestamp(_tmp);
        final Date _tmpModifiedDateAndTime;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfModifiedDateAndTime);
        _tmpModifiedDateAndTime = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmpThumbnailURL;
        _tmpThumbnailURL = _cursor.getString(_cursorIndexOfThumbnailURL);
        final String _tmpLocalStorageURL;
        _tmpLocalStorageURL = _cursor.getString(_cursorIndexOfLocalStorageURL);
        final String _tmpVideoURL;
        _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
        final boolean _tmpSyncStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = _tmp_2 != 0;
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_3 != 0;
        final boolean _tmpQuickAccess;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfQuickAccess);
        _tmpQuickAccess = _tmp_4 != 0;
        final boolean _tmpIsFolder;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp_5 != 0;
        final int _tmpLinkedUserID;
        _tmpLinkedUserID = _cursor.getInt(_cursorIndexOfLinkedUserID);
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final int _tmpImageWidth;
        _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
        final int _tmpImageHeight;
        _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
        _item = new FileData(_tmpFileID,_tmpParentID,_tmpFileName,_tmpDriveType,_tmpMimeType,_tmpCreatedDateAndTime,_tmpModifiedDateAndTime,_tmpThumbnailURL,_tmpLocalStorageURL,_tmpVideoURL,_tmpSyncStatus,_tmpFavorite,_tmpQuickAccess,_tmpIsFolder,_tmpLinkedUserID,_tmpEmailID,_tmpImageWidth,_tmpImageHeight);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _item.autoID = _tmpAutoID;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the favorite flag for fileId and email; returns false both when the flag is 0 and when
   * no row matches, so the two cases cannot be told apart.
   */
  @Override
  public boolean getFavoriteStatus(final String fileId, final String email) {
    final String _sql = "SELECT favorite FROM FileData WHERE fileID = ? and emailID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    _argIndex = 2;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // Only the first matching row counts; with no ORDER BY, which duplicate comes first is not
      // fixed.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A missing row falls back to false rather than throwing.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows for one driveType and email whose quickAccess flag equals the given boolean,
   * sorted by modifiedDateAndTime descending.
   */
  @Override
  public List<FileData> getQuickAccessFiles(final String driveType, final boolean isQuickAccess,
      final String email) {
    // In SQLite NULL sorts as the smallest value, so under DESC any rows with no modification date
    // come last.
    final String _sql = "SELECT * FROM FileData WHERE driveType = ? AND quickAccess = ? AND emailID = ? ORDER BY modifiedDateAndTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (driveType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driveType);
    }
    _argIndex = 2;
    final int _tmp;
    // The flag is bound as 1 or 0, so passing false returns rows that are not marked for quick
    // access.
    _tmp = isQuickAccess ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // A null email binds NULL, and the equality test then matches no rows, giving an empty list.
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfFileID = _cursor.getColumnIndexOrThrow("fileID");
      final int _cursorIndexOfParentID = _cursor.getColumnIndexOrThrow("parentID");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfDriveType = _cursor.getColumnIndexOrThrow("driveType");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfCreatedDateAndTime = _cursor.getColumnIndexOrThrow("createdDateAndTime");
      final int _cursorIndexOfModifiedDateAndTime = _cursor.getColumnIndexOrThrow("modifiedDateAndTime");
      final int _cursorIndexOfThumbnailURL = _cursor.getColumnIndexOrThrow("thumbnailURL");
      final int _cursorIndexOfLocalStorageURL = _cursor.getColumnIndexOrThrow("localStorageURL");
      final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfQuickAccess = _cursor.getColumnIndexOrThrow("quickAccess");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("isFolder");
      final int _cursorIndexOfLinkedUserID = _cursor.getColumnIndexOrThrow("linkedUserID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("imageWidth");
      final int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("imageHeight");
      // Mapping each row into a FileData works as in loadAll; only the temporary names differ,
      // because _tmp was already used for the bound flag.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        final String _tmpFileID;
        _tmpFileID = _cursor.getString(_cursorIndexOfFileID);
        final String _tmpParentID;
        _tmpParentID = _cursor.getString(_cursorIndexOfParentID);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpDriveType;
        _tmpDriveType = _cursor.getString(_cursorIndexOfDriveType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final Date _tmpCreatedDateAndTime;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedDateAndTime);
        _tmpCreatedDateAndTime = TimestampConverter.fromTimestamp(_tmp_1);
        final Date _tmpModifiedDateAndTime;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfModifiedDateAndTime);
        _tmpModifiedDateAndTime = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmpThumbnailURL;
        _tmpThumbnailURL = _cursor.getString(_cursorIndexOfThumbnailURL);
        final String _tmpLocalStorageURL;
        _tmpLocalStorageURL = _cursor.getString(_cursorIndexOfLocalStorageURL);
        final String _tmpVideoURL;
        _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
        final boolean _tmpSyncStatus;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = _tmp_3 != 0;
        final boolean _tmpFavorite;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_4 != 0;
        final boolean _tmpQuickAccess;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfQuickAccess);
        _tmpQuickAccess = _tmp_5 != 0;
        final boolean _tmpIsFolder;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp_6 != 0;
        final int _tmpLinkedUserID;
        _tmpLinkedUserID = _cursor.getInt(_cursorIndexOfLinkedUserID);
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final int _tmpImageWidth;
        _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
        final int _tmpImageHeight;
        _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
        _item = new FileData(_tmpFileID,_tmpParentID,_tmpFileName,_tmpDriveType,_tmpMimeType,_tmpCreatedDateAndTime,_tmpModifiedDateAndTime,_tmpThumbnailURL,_tmpLocalStorageURL,_tmpVideoURL,_tmpSyncStatus,_tmpFavorite,_tmpQuickAccess,_tmpIsFolder,_tmpLinkedUserID,_tmpEmailID,_tmpImageWidth,_tmpImageHeight);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _item.autoID = _tmpAutoID;
        _result.add(_item);
      }
      // The list keeps the ORDER BY from the query, so callers get it already sorted.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the quickAccess flag for fileId and email; false means either not marked or no such row,
   * just like getFavoriteStatus.
   */
  @Override
  public boolean getQuickAccessStatus(final String fileId, final String email) {
    final String _sql = "SELECT quickAccess FROM FileData WHERE fileID = ? AND emailID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    _argIndex = 2;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // Only the first row of the single-column result is read, and its integer is turned into a
      // boolean with a non-zero test.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows for one driveType and email whose favorite flag equals the given boolean,
   * with no ORDER BY.
   */
  @Override
  public List<FileData> getFavoriteFilesBasedOnDriveTypeAndEmailID(final String driveType,
      final boolean isFavorite, final String email) {
    // Placeholders go driveType, emailID, favorite, and the binds below follow that order; they
    // differ from the parameter order only in naming.
    final String _sql = "SELECT * FROM FileData WHERE driveType = ? AND emailID = ? AND favorite = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (driveType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driveType);
    }
    _argIndex = 2;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    // Passing true selects favorites and false selects all the rest for that drive type and email.
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfFileID = _cursor.getColumnIndexOrThrow("fileID");
      final int _cursorIndexOfParentID = _cursor.getColumnIndexOrThrow("parentID");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfDriveType = _cursor.getColumnIndexOrThrow("driveType");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfCreatedDateAndTime = _cursor.getColumnIndexOrThrow("createdDateAndTime");
      final int _cursorIndexOfModifiedDateAndTime = _cursor.getColumnIndexOrThrow("modifiedDateAndTime");
      final int _cursorIndexOfThumbnailURL = _cursor.getColumnIndexOrThrow("thumbnailURL");
      final int _cursorIndexOfLocalStorageURL = _cursor.getColumnIndexOrThrow("localStorageURL");
      final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfQuickAccess = _cursor.getColumnIndexOrThrow("quickAccess");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("isFolder");
      final int _cursorIndexOfLinkedUserID = _cursor.getColumnIndexOrThrow("linkedUserID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("imageWidth");
      final int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("imageHeight");
      // Rows are mapped into FileData objects exactly as in loadAll, with autoID set after
      // construction.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        final String _tmpFileID;
        _tmpFileID = _cursor.getString(_cursorIndexOfFileID);
        final String _tmpParentID;
        _tmpParentID = _cursor.getString(_cursorIndexOfParentID);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpDriveType;
        _tmpDriveType = _cursor.getString(_cursorIndexOfDriveType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final Date _tmpCreatedDateAndTime;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedDateAndTime);
        _tmpCreatedDateAndTime = TimestampConverter.fromTimestamp(_tmp_1);
        final Date _tmpModifiedDateAndTime;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfModifiedDateAndTime);
        _tmpModifiedDateAndTime = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmpThumbnailURL;
        _tmpThumbnailURL = _cursor.getString(_cursorIndexOfThumbnailURL);
        final String _tmpLocalStorageURL;
        _tmpLocalStorageURL = _cursor.getString(_cursorIndexOfLocalStorageURL);
        final String _tmpVideoURL;
        _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
        final boolean _tmpSyncStatus;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = _tmp_3 != 0;
        final boolean _tmpFavorite;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_4 != 0;
        final boolean _tmpQuickAccess;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfQuickAccess);
        _tmpQuickAccess = _tmp_5 != 0;
        final boolean _tmpIsFolder;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp_6 != 0;
        final int _tmpLinkedUserID;
        _tmpLinkedUserID = _cursor.getInt(_cursorIndexOfLinkedUserID);
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final int _tmpImageWidth;
        _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
        final int _tmpImageHeight;
        _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
        _item = new FileData(_tmpFileID,_tmpParentID,_tmpFileName,_tmpDriveType,_tmpMimeType,_tmpCreatedDateAndTime,_tmpModifiedDateAndTime,_tmpThumbnailURL,_tmpLocalStorageURL,_tmpVideoURL,_tmpSyncStatus,_tmpFavorite,_tmpQuickAccess,_tmpIsFolder,_tmpLinkedUserID,_tmpEmailID,_tmpImageWidth,_tmpImageHeight);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _item.autoID = _tmpAutoID;
        _result.add(_item);
      }
      // An empty result gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
