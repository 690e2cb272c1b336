/*
 * Stores and reads user account rows in the UserData SQLite table through Room, where each user is
 * found by the pair of emailID and loginType. The constructor builds one insertion adapter and
 * eight reusable update or delete statements, all tied to the same RoomDatabase. Each write method
 * acquires its shared statement, binds arguments by position, runs it inside a transaction and
 * releases the statement in a finally block. Each read method binds a pooled RoomSQLiteQuery, maps
 * the cursor to a single value, a UserData or a list, then closes the cursor and releases the
 * query. A null argument is bound as SQL NULL, and since "= NULL" is never true in SQL, a null
 * emailID or loginType matches no row.
 */
package com.alnorex.sphere3.db.user.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnorex.sphere3.db.user.entity.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method that filters by user puts emailID and loginType in the WHERE clause together. The
 * same email under two login types is therefore treated as two separate users.
 */
public final class UserDataDao_Impl implements UserDataDao {
  /**
   * All statements, queries and transactions in this class run against this one database, so it is
   * shared by every method below.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert. It turns a UserData into one INSERT of all twelve columns.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserData;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and lends the compiled statement out through
   * acquire. Every acquire below is paired with a release in a finally block, so the statement is
   * handed back even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserEmail;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserPassword;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLogout;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserDefaultDrive;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserDetails;

  private final SharedSQLiteStatement __preparedStmtOfSaveTeacherInfo;

  /**
   * Has no placeholders, so deleteUserTable binds nothing before running it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UserDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list fixes the placeholder order, and bind must fill positions 1 to 12 in that
    // same order.
    this.__insertionAdapterOfUserData = new EntityInsertionAdapter<UserData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an autoID of 0 as NULL, which for an integer primary key lets SQLite
        // assign the next rowid. OR ABORT makes a constraint violation throw instead of replacing
        // the existing row.
        return "INSERT OR ABORT INTO `UserData`(`autoID`,`emailID`,`password`,`userName`,`loginType`,`logout`,`defaultDrive`,`parentFolderID`,`schoolName`,`schoolLocation`,`teacherOf`,`subjectStrList`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserData value) {
        // autoID is bound as-is; when it is 0, the nullif in the SQL discards it.
        stmt.bindLong(1, value.autoID);
        if (value.emailID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.emailID);
        }
        if (value.password == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.password);
        }
        if (value.userName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userName);
        }
        if (value.loginType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.loginType);
        }
        // SQLite has no boolean type, so logout is stored as 1 for true and 0 for false. The read
        // methods turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.logout ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.defaultDrive == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.defaultDrive);
        }
        if (value.parentFolderID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.parentFolderID);
        }
        if (value.schoolName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.schoolName);
        }
        if (value.schoolLocation == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.schoolLocation);
        }
        if (value.teacherOf == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.teacherOf);
        }
        if (value.subjectStrList == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.subjectStrList);
        }
      }
    };
    // The new email is the first placeholder and the old email the second. This order differs from
    // the order of updateUserEmail's parameters.
    this.__preparedStmtOfUpdateUserEmail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserData SET emailID = ? WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserPassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserData SET password = ? WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLogout = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserData SET logout =? WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserDefaultDrive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserData SET defaultDrive = ? WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
    // Although it is named for user details, this statement changes only parentFolderID.
    this.__preparedStmtOfUpdateUserDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserData SET parentFolderID = ? WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
    // The four SET values take placeholders 1 to 4, and the key pair takes 5 and 6.
    this.__preparedStmtOfSaveTeacherInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserData SET schoolName = ?, schoolLocation = ?, teacherOf = ?, subjectStrList = ? WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
    // Removes every row but keeps the table itself.
    this.__preparedStmtOfDeleteUserTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from UserData";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from UserData WHERE emailID = ? and loginType = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid of the new row. A constraint violation throws before
   * setTransactionSuccessful, so endTransaction rolls the insert back.
   */
  @Override
  public Long insert(UserData userData) {
    __db.beginTransaction();
    try {
      // For an autoID of 0, this id is the key SQLite assigned. getUserAutoGeneratedID can read it
      // later.
      long _result = __insertionAdapterOfUserData.insertAndReturnId(userData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The number of rows changed is discarded, so a caller cannot tell whether any row matched the
   * old email and login type. After a successful update, later lookups must use newEmailID.
   */
  @Override
  public void updateUserEmail(String existingEmail, String loginType, String newEmailID) {
    // The statement is acquired before the transaction begins and released only after it ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserEmail.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newEmailID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newEmailID);
      }
      _argIndex = 2;
      if (existingEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, existingEmail);
      }
      _argIndex = 3;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      // If no row has this emailID and loginType, the update changes nothing and throws nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction so the statement is not handed back while its
      // transaction is still open.
      __preparedStmtOfUpdateUserEmail.release(_stmt);
    }
  }

  /**
   * Changes the password column of the matching row. The value is bound as the given string,
   * unchanged.
   */
  @Override
  public void updateUserPassword(String existingEmail, String loginType, String newPassword) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserPassword.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newPassword == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newPassword);
      }
      _argIndex = 2;
      if (existingEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, existingEmail);
      }
      _argIndex = 3;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserPassword.release(_stmt);
    }
  }

  /**
   * The flag is turned into 1 or 0 before binding, matching how the insertion adapter stores
   * logout.
   */
  @Override
  public void updateLogout(String existingEmail, String loginType, boolean isLogout) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLogout.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isLogout ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (existingEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, existingEmail);
      }
      _argIndex = 3;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLogout.release(_stmt);
    }
  }

  /**
   * Replaces defaultDrive for the matching user. A null newDefaultDrive writes SQL NULL into the
   * column.
   */
  @Override
  public void updateUserDefaultDrive(String existingEmail, String loginType,
      String newDefaultDrive) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserDefaultDrive.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newDefaultDrive == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newDefaultDrive);
      }
      _argIndex = 2;
      if (existingEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, existingEmail);
      }
      _argIndex = 3;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserDefaultDrive.release(_stmt);
    }
  }

  /**
   * Writes only parentFolderID, which getParentFolderID reads back with the same emailID and
   * loginType.
   */
  @Override
  public void updateUserDetails(String existingEmail, String loginType,
      String newParentFolderID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserDetails.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newParentFolderID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newParentFolderID);
      }
      _argIndex = 2;
      if (existingEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, existingEmail);
      }
      _argIndex = 3;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserDetails.release(_stmt);
    }
  }

  /**
   * The method takes emailID and loginType first, but they are bound last, at 5 and 6, to match
   * the SQL. For example, saveTeacherInfo("a@b", "G", "S", "L", "T", "X") binds S, L, T, X, then
   * a@b, G.
   */
  @Override
  public void saveTeacherInfo(String emailID, String loginType, String schoolName,
      String schoolLocation, String teacherOf, String subjectStrList) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveTeacherInfo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (schoolName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, schoolName);
      }
      _argIndex = 2;
      if (schoolLocation == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, schoolLocation);
      }
      _argIndex = 3;
      if (teacherOf == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, teacherOf);
      }
      _argIndex = 4;
      if (subjectStrList == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, subjectStrList);
      }
      _argIndex = 5;
      if (emailID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, emailID);
      }
      _argIndex = 6;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveTeacherInfo.release(_stmt);
    }
  }

  /**
   * Empties the whole table whatever login type each row has. Afterwards loadAll returns an empty
   * list, and each single-row lookup returns null or 0.
   */
  @Override
  public void deleteUserTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserTable.release(_stmt);
    }
  }

  /**
   * Deletes every row that has this emailID and loginType. Rows with the same email but another
   * login type stay.
   */
  @Override
  public void deleteUser(String emailID, String loginType) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (emailID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, emailID);
      }
      _argIndex = 2;
      if (loginType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loginType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  /**
   * Returns the matching row's emailID, which because of the WHERE clause equals the argument, or
   * null if no row matches. Callers use a null result to mean the user does not exist.
   */
  @Override
  public String checkUserExists(String emailID, String loginType) {
    final String _sql = "SELECT emailID FROM UserData WHERE emailID = ? and loginType = ?";
    // The 2 is the number of placeholders. RoomSQLiteQuery.acquire may hand back a pooled instance
    // sized for that count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType);
    }
    // Reads run without an explicit transaction, unlike the writes above.
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Only the first row is looked at, so several matching rows still give one result.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, so a released query is
      // no longer read from.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row as a UserData. An empty table gives an empty list, never null.
   */
  @Override
  public List<UserData> loadAll() {
    final String _sql = "SELECT * FROM UserData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once before the loop, so the order of columns in SELECT *
      // does not matter. A missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
      final int _cursorIndexOfLogout = _cursor.getColumnIndexOrThrow("logout");
      final int _cursorIndexOfDefaultDrive = _cursor.getColumnIndexOrThrow("defaultDrive");
      final int _cursorIndexOfParentFolderID = _cursor.getColumnIndexOrThrow("parentFolderID");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfSchoolLocation = _cursor.getColumnIndexOrThrow("schoolLocation");
      final int _cursorIndexOfTeacherOf = _cursor.getColumnIndexOrThrow("teacherOf");
      final int _cursorIndexOfSubjectStrList = _cursor.getColumnIndexOrThrow("subjectStrList");
      // getCount is used only to size the list so it does not need to grow.
      final List<UserData> _result = new ArrayList<UserData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpEmailID;
        // A NULL text column comes back as null here, so each UserData string field may be null.
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpLoginType;
        _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
        final boolean _tmpLogout;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLogout);
        // Any nonzero value reads as true, so both 1 and a stray 2 mean logged out.
        _tmpLogout = _tmp != 0;
        final String _tmpDefaultDrive;
        _tmpDefaultDrive = _cursor.getString(_cursorIndexOfDefaultDrive);
        final String _tmpParentFolderID;
        _tmpParentFolderID = _cursor.getString(_cursorIndexOfParentFolderID);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        final String _tmpSchoolLocation;
        _tmpSchoolLocation = _cursor.getString(_cursorIndexOfSchoolLocation);
        final String _tmpTeacherOf;
        _tmpTeacherOf = _cursor.getString(_cursorIndexOfTeacherOf);
        final String _tmpSubjectStrList;
        _tmpSubjectStrList = _cursor.getString(_cursorIndexOfSubjectStrList);
        // The constructor takes the eleven data columns but not autoID, which is assigned right
        // after from its own column.
        final UserData _item = new UserData(_tmpEmailID,_tmpPassword,_tmpUserName,_tmpLoginType,_tmpLogout,_tmpDefaultDrive,_tmpParentFolderID,_tmpSchoolName,_tmpSchoolLocation,_tmpTeacherOf,_tmpSubjectStrList);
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
   * Builds a full UserData from the first row matching the pair, or returns null if none matches.
   * The column mapping is the same as in loadAll.
   */
  @Override
  public UserData getUserdata(String emailID, String loginType) {
    final String _sql = "SELECT * From UserData WHERE emailID = ? and loginType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
      final int _cursorIndexOfLogout = _cursor.getColumnIndexOrThrow("logout");
      final int _cursorIndexOfDefaultDrive = _cursor.getColumnIndexOrThrow("defaultDrive");
      final int _cursorIndexOfParentFolderID = _cursor.getColumnIndexOrThrow("parentFolderID");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfSchoolLocation = _cursor.getColumnIndexOrThrow("schoolLocation");
      final int _cursorIndexOfTeacherOf = _cursor.getColumnIndexOrThrow("teacherOf");
      final int _cursorIndexOfSubjectStrList = _cursor.getColumnIndexOrThrow("subjectStrList");
      final UserData _result;
      // With more than one matching row, which row comes first is not fixed by the SQL, since
      // there is no ORDER BY.
      if(_cursor.moveToFirst()) {
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpLoginType;
        _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
        final boolean _tmpLogout;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLogout);
        _tmpLogout = _tmp != 0;
        final String _tmpDefaultDrive;
        _tmpDefaultDrive = _cursor.getString(_cursorIndexOfDefaultDrive);
        final String _tmpParentFolderID;
        _tmpParentFolderID = _cursor.getString(_cursorIndexOfParentFolderID);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        final String _tmpSchoolLocation;
        _tmpSchoolLocation = _cursor.getString(_cursorIndexOfSchoolLocation);
        final String _tmpTeacherOf;
        _tmpTeacherOf = _cursor.getString(_cursorIndexOfTeacherOf);
        final String _tmpSubjectStrList;
        _tmpSubjectStrList = _cursor.getString(_cursorIndexOfSubjectStrList);
        _result = new UserData(_tmpEmailID,_tmpPassword,_tmpUserName,_tmpLoginType,_tmpLogout,_tmpDefaultDrive,_tmpParentFolderID,_tmpSchoolName,_tmpSchoolLocation,_tmpTeacherOf,_tmpSubjectStrList);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _result.autoID = _tmpAutoID;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The parameters come as loginType and then emailID, but emailID is still bound to placeholder
   * 1, as the SQL requires.
   */
  @Override
  public int getUserAutoGeneratedID(String loginType, String emailID) {
    final String _sql = "SELECT autoID From UserData WHERE emailID = ? and loginType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Returns 0 when no row matches. A NULL autoID also reads as 0 through getInt, so 0 means no
      // usable id either way.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same lookup as checkUserExists, so both give the same answer for the same arguments.
   */
  @Override
  public String isUserExistsInDB(String emailID, String loginType) {
    final String _sql = "SELECT emailID From UserData WHERE emailID = ? and loginType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Checks the email against up to three login types in one query. For example, ("a@b", "G", "F",
   * "E") finds a row whose loginType is "F". Passing null for a slot makes that slot match
   * nothing, which narrows the search to the remaining types.
   */
  @Override
  public String isUserExistsInDB(String emailID, String loginType1, String loginType2,
      String loginType3) {
    final String _sql = "SELECT emailID From UserData WHERE emailID = ? and (loginType = ? OR loginType = ? OR loginType = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType1);
    }
    _argIndex = 3;
    if (loginType2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType2);
    }
    _argIndex = 4;
    if (loginType3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType3);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          // The returned email is the caller's own argument, so only null or non-null carries
          // meaning. The result does not say which login type matched.
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null both when no row matches and when the row's parentFolderID is NULL. A caller
   * cannot tell these two cases apart.
   */
  @Override
  public String getParentFolderID(String emailID, String loginType) {
    final String _sql = "SELECT parentFolderID From UserData WHERE emailID = ? and loginType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads and maps the whole matching row exactly as getUserdata does. The caller then uses the
   * schoolName, schoolLocation, teacherOf and subjectStrList fields that saveTeacherInfo wrote.
   */
  @Override
  public UserData getTeacherInfo(String emailID, String loginType) {
    final String _sql = "SELECT * FROM UserData WHERE emailID = ? and loginType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (emailID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailID);
    }
    _argIndex = 2;
    if (loginType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoID = _cursor.getColumnIndexOrThrow("autoID");
      final int _cursorIndexOfEmailID = _cursor.getColumnIndexOrThrow("emailID");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
      final int _cursorIndexOfLogout = _cursor.getColumnIndexOrThrow("logout");
      final int _cursorIndexOfDefaultDrive = _cursor.getColumnIndexOrThrow("defaultDrive");
      final int _cursorIndexOfParentFolderID = _cursor.getColumnIndexOrThrow("parentFolderID");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfSchoolLocation = _cursor.getColumnIndexOrThrow("schoolLocation");
      final int _cursorIndexOfTeacherOf = _cursor.getColumnIndexOrThrow("teacherOf");
      final int _cursorIndexOfSubjectStrList = _cursor.getColumnIndexOrThrow("subjectStrList");
      final UserData _result;
      // Returns null when no row has this emailID and loginType. The teacher fields of a found row
      // may still be null if saveTeacherInfo was never called for it.
      if(_cursor.moveToFirst()) {
        final String _tmpEmailID;
        _tmpEmailID = _cursor.getString(_cursorIndexOfEmailID);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpLoginType;
        _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
        final boolean _tmpLogout;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLogout);
        _tmpLogout = _tmp != 0;
        final String _tmpDefaultDrive;
        _tmpDefaultDrive = _cursor.getString(_cursorIndexOfDefaultDrive);
        final String _tmpParentFolderID;
        _tmpParentFolderID = _cursor.getString(_cursorIndexOfParentFolderID);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        final String _tmpSchoolLocation;
        _tmpSchoolLocation = _cursor.getString(_cursorIndexOfSchoolLocation);
        final String _tmpTeacherOf;
        _tmpTeacherOf = _cursor.getString(_cursorIndexOfTeacherOf);
        final String _tmpSubjectStrList;
        _tmpSubjectStrList = _cursor.getString(_cursorIndexOfSubjectStrList);
        _result = new UserData(_tmpEmailID,_tmpPassword,_tmpUserName,_tmpLoginType,_tmpLogout,_tmpDefaultDrive,_tmpParentFolderID,_tmpSchoolName,_tmpSchoolLocation,_tmpTeacherOf,_tmpSubjectStrList);
        final int _tmpAutoID;
        _tmpAutoID = _cursor.getInt(_cursorIndexOfAutoID);
        _result.autoID = _tmpAutoID;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
