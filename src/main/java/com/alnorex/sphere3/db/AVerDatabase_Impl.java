/*
 * Backs the AVerDatabase schema with a concrete Room database. createOpenHelper wires in a
 * RoomOpenHelper whose delegate creates the five tables on a fresh file and checks their shape
 * after a migration. On every open, the delegate records the connection, starts invalidation
 * tracking and forwards to the registered callbacks. The invalidation tracker watches the same
 * five tables, and clearAllTables empties them in one transaction. Each DAO accessor builds its
 * DAO on first use, guarded by the object lock, and then returns the cached instance.
 */
package com.alnorex.sphere3.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.alnorex.sphere3.db.camera.dao.CameraPasscodeDao;
import com.alnorex.sphere3.db.camera.dao.CameraPasscodeDao_Impl;
import com.alnorex.sphere3.db.camera.dao.FavCameraDao;
import com.alnorex.sphere3.db.camera.dao.FavCameraDao_Impl;
import com.alnorex.sphere3.db.camera.dao.PresetCameraIpDao;
import com.alnorex.sphere3.db.camera.dao.PresetCameraIpDao_Impl;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.file.dao.FileDataDao_Impl;
import com.alnorex.sphere3.db.user.dao.UserDataDao;
import com.alnorex.sphere3.db.user.dao.UserDataDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class AVerDatabase_Impl extends AVerDatabase {
  /**
   * Each DAO field is volatile so that the unlocked fast-path read in its accessor sees a DAO only
   * after it is fully constructed. A field stays null until its accessor is first called.
   */
  private volatile CameraPasscodeDao _cameraPasscodeDao;

  private volatile FavCameraDao _favCameraDao;

  private volatile FileDataDao _fileDataDao;

  private volatile PresetCameraIpDao _presetCameraIpDao;

  private volatile UserDataDao _userDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first string after the delegate equals the
    // identity hash that createAllTables writes into room_master_table, and RoomOpenHelper
    // compares the stored value with it when an existing file is opened. Changing one without the
    // other makes the open fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uuid is the primary key and must be non-null, while macAddress and passcode may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CameraPasscode` (`uuid` TEXT NOT NULL, `macAddress` TEXT, `passcode` TEXT, PRIMARY KEY(`uuid`))");
        // The unique index rejects a second row with the same non-null macAddress. SQLite treats
        // NULLs as distinct, so several rows may have a null macAddress.
        _db.execSQL("CREATE UNIQUE INDEX `index_CameraPasscode_macAddress` ON `CameraPasscode` (`macAddress`)");
        // FavCamera has CameraPasscode's layout with a name column in place of passcode, and the
        // same uniqueness rule on macAddress.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavCamera` (`uuid` TEXT NOT NULL, `macAddress` TEXT, `name` TEXT, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_FavCamera_macAddress` ON `FavCamera` (`macAddress`)");
        // AUTOINCREMENT makes SQLite hand out autoID values larger than any used before, even
        // after rows are deleted. Every INTEGER NOT NULL column here must get a value on insert,
        // because a null fails the constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileData` (`autoID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileID` TEXT, `parentID` TEXT, `fileName` TEXT, `driveType` TEXT, `mimeType` TEXT, `createdDateAndTime` TEXT, `modifiedDateAndTime` TEXT, `thumbnailURL` TEXT, `localStorageURL` TEXT, `videoURL` TEXT, `syncStatus` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `quickAccess` INTEGER NOT NULL, `isFolder` INTEGER NOT NULL, `linkedUserID` INTEGER NOT NULL, `emailID` TEXT, `imageWidth` INTEGER NOT NULL, `imageHeight` INTEGER NOT NULL)");
        // Non-unique indices on fileID and emailID allow many rows per value.
        _db.execSQL("CREATE  INDEX `index_FileData_fileID` ON `FileData` (`fileID`)");
        _db.execSQL("CREATE  INDEX `index_FileData_emailID` ON `FileData` (`emailID`)");
        // The ip text itself is the primary key, so each address can be stored only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PresetCameraIp` (`ip` TEXT NOT NULL, PRIMARY KEY(`ip`))");
        // UserData uses the same autoID scheme as FileData. emailID is nullable and indexed
        // without uniqueness, so several rows may share one address.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserData` (`autoID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `emailID` TEXT, `password` TEXT, `userName` TEXT, `loginType` TEXT, `logout` INTEGER NOT NULL, `defaultDrive` TEXT, `parentFolderID` TEXT, `schoolName` TEXT, `schoolLocation` TEXT, `teacherOf` TEXT, `subjectStrList` TEXT)");
        _db.execSQL("CREATE  INDEX `index_UserData_emailID` ON `UserData` (`emailID`)");
        // room_master_table holds the schema hash that later opens compare against. The fixed id
        // together with INSERT OR REPLACE keeps it to a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"986d84e8596b8f362146fa4ca74b585a\")");
      }

      // Drops the five entity tables but leaves room_master_table, whose hash row createAllTables
      // overwrites when the schema is rebuilt.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CameraPasscode`");
        _db.execSQL("DROP TABLE IF EXISTS `FavCamera`");
        _db.execSQL("DROP TABLE IF EXISTS `FileData`");
        _db.execSQL("DROP TABLE IF EXISTS `PresetCameraIp`");
        _db.execSQL("DROP TABLE IF EXISTS `UserData`");
      }

      // Runs when the database file is first created, after the tables exist. It passes the
      // connection to each registered callback in registration order, and does nothing when none
      // are registered.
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
        // Stored before the tracker and callbacks run, so the database object already refers to
        // this open connection when they use it.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection so that later writes to the tracked
        // tables can be reported to observers.
        internalInitInvalidationTracker(_db);
        // The on-open callback registered by AVerDatabase.instance receives the connection here,
        // after tracking is ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Confirms after a migration that the file matches the expected schema. For each table it
      // builds the expected columns, foreign keys and indices in memory and compares them with
      // TableInfo.read from the file. The first mismatch throws IllegalStateException with both
      // descriptions, so tables after it are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCameraPasscode = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are name, SQL type, not-null flag and primary-key position. uuid
        // gets true and 1 as the non-null sole key column, while macAddress gets false and 0 as a
        // nullable column outside the key.
        _columnsCameraPasscode.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsCameraPasscode.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsCameraPasscode.put("passcode", new TableInfo.Column("passcode", "TEXT", false, 0));
        // An empty set means the table must have no foreign keys at all for the comparison to
        // pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCameraPasscode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCameraPasscode = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag and column list, matching the unique
        // macAddress index that createAllTables makes.
        _indicesCameraPasscode.add(new TableInfo.Index("index_CameraPasscode_macAddress", true, Arrays.asList("macAddress")));
        final TableInfo _infoCameraPasscode = new TableInfo("CameraPasscode", _columnsCameraPasscode, _foreignKeysCameraPasscode, _indicesCameraPasscode);
        final TableInfo _existingCameraPasscode = TableInfo.read(_db, "CameraPasscode");
        // Any difference makes the two TableInfo values unequal, for example a missing column, a
        // changed type or a lost unique flag.
        if (! _infoCameraPasscode.equals(_existingCameraPasscode)) {
          throw new IllegalStateException("Migration didn't properly handle CameraPasscode(com.alnorex.sphere3.db.camera.entity.CameraPasscode).\n"
                  + " Expected:\n" + _infoCameraPasscode + "\n"
                  + " Found:\n" + _existingCameraPasscode);
        }
        final HashMap<String, TableInfo.Column> _columnsFavCamera = new HashMap<String, TableInfo.Column>(3);
        _columnsFavCamera.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsFavCamera.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsFavCamera.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavCamera = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavCamera = new HashSet<TableInfo.Index>(1);
        _indicesFavCamera.add(new TableInfo.Index("index_FavCamera_macAddress", true, Arrays.asList("macAddress")));
        final TableInfo _infoFavCamera = new TableInfo("FavCamera", _columnsFavCamera, _foreignKeysFavCamera, _indicesFavCamera);
        final TableInfo _existingFavCamera = TableInfo.read(_db, "FavCamera");
        if (! _infoFavCamera.equals(_existingFavCamera)) {
          throw new IllegalStateException("Migration didn't properly handle FavCamera(com.alnorex.sphere3.db.camera.entity.FavCamera).\n"
                  + " Expected:\n" + _infoFavCamera + "\n"
                  + " Found:\n" + _existingFavCamera);
        }
        // FileData expects 19 columns. Each INTEGER entry marked true must be NOT NULL in the
        // file, and autoID, at key position 1, is the only key column.
        final HashMap<String, TableInfo.Column> _columnsFileData = new HashMap<String, TableInfo.Column>(19);
        _columnsFileData.put("autoID", new TableInfo.Column("autoID", "INTEGER", true, 1));
        _columnsFileData.put("fileID", new TableInfo.Column("fileID", "TEXT", false, 0));
        _columnsFileData.put("parentID", new TableInfo.Column("parentID", "TEXT", false, 0));
        _columnsFileData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsFileData.put("driveType", new TableInfo.Column("driveType", "TEXT", false, 0));
        _columnsFileData.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        _columnsFileData.put("createdDateAndTime", new TableInfo.Column("createdDateAndTime", "TEXT", false, 0));
        _columnsFileData.put("modifiedDateAndTime", new TableInfo.Column("modifiedDateAndTime", "TEXT", false, 0));
        _columnsFileData.put("thumbnailURL", new TableInfo.Column("thumbnailURL", "TEXT", false, 0));
        _columnsFileData.put("localStorageURL", new TableInfo.Column("localStorageURL", "TEXT", false, 0));
        _columnsFileData.put("videoURL", new TableInfo.Column("videoURL", "TEXT", false, 0));
        _columnsFileData.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", true, 0));
        _columnsFileData.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        _columnsFileData.put("quickAccess", new TableInfo.Column("quickAccess", "INTEGER", true, 0));
        _columnsFileData.put("isFolder", new TableInfo.Column("isFolder", "INTEGER", true, 0));
        _columnsFileData.put("linkedUserID", new TableInfo.Column("linkedUserID", "INTEGER", true, 0));
        _columnsFileData.put("emailID", new TableInfo.Column("emailID", "TEXT", false, 0));
        _columnsFileData.put("imageWidth", new TableInfo.Column("imageWidth", "INTEGER", true, 0));
        _columnsFileData.put("imageHeight", new TableInfo.Column("imageHeight", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileData = new HashSet<TableInfo.Index>(2);
        // Both FileData indices are expected with unique set to false, so a migration that made
        // either one unique fails this check.
        _indicesFileData.add(new TableInfo.Index("index_FileData_fileID", false, Arrays.asList("fileID")));
        _indicesFileData.add(new TableInfo.Index("index_FileData_emailID", false, Arrays.asList("emailID")));
        final TableInfo _infoFileData = new TableInfo("FileData", _columnsFileData, _foreignKeysFileData, _indicesFileData);
        final TableInfo _existingFileData = TableInfo.read(_db, "FileData");
        if (! _infoFileData.equals(_existingFileData)) {
          throw new IllegalStateException("Migration didn't properly handle FileData(com.alnorex.sphere3.db.file.entity.FileData).\n"
                  + " Expected:\n" + _infoFileData + "\n"
                  + " Found:\n" + _existingFileData);
        }
        final HashMap<String, TableInfo.Column> _columnsPresetCameraIp = new HashMap<String, TableInfo.Column>(1);
        _columnsPresetCameraIp.put("ip", new TableInfo.Column("ip", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPresetCameraIp = new HashSet<TableInfo.ForeignKey>(0);
        // PresetCameraIp is expected with no declared indices; its only column is the text key.
        final HashSet<TableInfo.Index> _indicesPresetCameraIp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPresetCameraIp = new TableInfo("PresetCameraIp", _columnsPresetCameraIp, _foreignKeysPresetCameraIp, _indicesPresetCameraIp);
        final TableInfo _existingPresetCameraIp = TableInfo.read(_db, "PresetCameraIp");
        if (! _infoPresetCameraIp.equals(_existingPresetCameraIp)) {
          throw new IllegalStateException("Migration didn't properly handle PresetCameraIp(com.alnorex.sphere3.db.camera.entity.PresetCameraIp).\n"
                  + " Expected:\n" + _infoPresetCameraIp + "\n"
                  + " Found:\n" + _existingPresetCameraIp);
        }
        // UserData is checked the same way. autoID is the key, logout is the only other NOT NULL
        // column, and emailID carries a non-unique index.
        final HashMap<String, TableInfo.Column> _columnsUserData = new HashMap<String, TableInfo.Column>(12);
        _columnsUserData.put("autoID", new TableInfo.Column("autoID", "INTEGER", true, 1));
        _columnsUserData.put("emailID", new TableInfo.Column("emailID", "TEXT", false, 0));
        _columnsUserData.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsUserData.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsUserData.put("loginType", new TableInfo.Column("loginType", "TEXT", false, 0));
        _columnsUserData.put("logout", new TableInfo.Column("logout", "INTEGER", true, 0));
        _columnsUserData.put("defaultDrive", new TableInfo.Column("defaultDrive", "TEXT", false, 0));
        _columnsUserData.put("parentFolderID", new TableInfo.Column("parentFolderID", "TEXT", false, 0));
        _columnsUserData.put("schoolName", new TableInfo.Column("schoolName", "TEXT", false, 0));
        _columnsUserData.put("schoolLocation", new TableInfo.Column("schoolLocation", "TEXT", false, 0));
        _columnsUserData.put("teacherOf", new TableInfo.Column("teacherOf", "TEXT", false, 0));
        _columnsUserData.put("subjectStrList", new TableInfo.Column("subjectStrList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserData = new HashSet<TableInfo.Index>(1);
        _indicesUserData.add(new TableInfo.Index("index_UserData_emailID", false, Arrays.asList("emailID")));
        final TableInfo _infoUserData = new TableInfo("UserData", _columnsUserData, _foreignKeysUserData, _indicesUserData);
        final TableInfo _existingUserData = TableInfo.read(_db, "UserData");
        if (! _infoUserData.equals(_existingUserData)) {
          throw new IllegalStateException("Migration didn't properly handle UserData(com.alnorex.sphere3.db.user.entity.UserData).\n"
                  + " Expected:\n" + _infoUserData + "\n"
                  + " Found:\n" + _existingUserData);
        }
      }
    }, "986d84e8596b8f362146fa4ca74b585a", "d4e83a7656a264c66cf2eb415ab88c96");
    // The helper is configured with the database name passed to the builder in
    // AVerDatabase.instance and with the RoomOpenHelper above, which receives SQLite's create,
    // upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration builds the actual helper. The file is opened only when a
    // database is first requested from the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables named here are observed, so a change to any other table would not be
    // reported to observers.
    return new InvalidationTracker(this, "CameraPasscode","FavCamera","FileData","PresetCameraIp","UserData");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes, checkpoint and VACUUM below block
    // until done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction. An exception before setTransactionSuccessful rolls
      // back every table, so none is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CameraPasscode`");
      _db.execSQL("DELETE FROM `FavCamera`");
      // Deleting rows does not reset AUTOINCREMENT counters. After clearing, new FileData and
      // UserData rows keep numbering past the largest autoID used before.
      _db.execSQL("DELETE FROM `FileData`");
      _db.execSQL("DELETE FROM `PresetCameraIp`");
      _db.execSQL("DELETE FROM `UserData`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure and commits only if setTransactionSuccessful was
      // reached.
      super.endTransaction();
      // A full WAL checkpoint copies the logged changes into the main file before VACUUM. The
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction is still open, since SQLite rejects VACUUM
      // inside a transaction. Otherwise it rebuilds the file to release the space freed by the
      // deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Uses double-checked lazy creation. The unlocked read returns a cached DAO without locking, and
   * only early callers enter the lock, where the second null check ensures that one
   * CameraPasscodeDao_Impl is built and shared for the life of this database.
   */
  @Override
  public CameraPasscodeDao cameraPasscodeDao() {
    if (_cameraPasscodeDao != null) {
      return _cameraPasscodeDao;
    } else {
      synchronized(this) {
        if(_cameraPasscodeDao == null) {
          _cameraPasscodeDao = new CameraPasscodeDao_Impl(this);
        }
        return _cameraPasscodeDao;
      }
    }
  }

  /**
   * Uses the same lock-guarded lazy creation as cameraPasscodeDao and caches one
   * FavCameraDao_Impl. All accessors lock on this database object, so first-time creation of
   * different DAOs is serialized.
   */
  @Override
  public FavCameraDao favCameraDao() {
    if (_favCameraDao != null) {
      return _favCameraDao;
    } else {
      synchronized(this) {
        if(_favCameraDao == null) {
          _favCameraDao = new FavCameraDao_Impl(this);
        }
        return _favCameraDao;
      }
    }
  }

  /**
   * Builds FileDataDao_Impl once under the shared lock and returns the cached instance afterwards.
   */
  @Override
  public FileDataDao fileDataDao() {
    if (_fileDataDao != null) {
      return _fileDataDao;
    } else {
      synchronized(this) {
        if(_fileDataDao == null) {
          _fileDataDao = new FileDataDao_Impl(this);
        }
        return _fileDataDao;
      }
    }
  }

  /**
   * Builds PresetCameraIpDao_Impl once under the shared lock and returns the cached instance
   * afterwards.
   */
  @Override
  public PresetCameraIpDao presetCameraIpDao() {
    if (_presetCameraIpDao != null) {
      return _presetCameraIpDao;
    } else {
      synchronized(this) {
        if(_presetCameraIpDao == null) {
          _presetCameraIpDao = new PresetCameraIpDao_Impl(this);
        }
        return _presetCameraIpDao;
      }
    }
  }

  /**
   * Builds UserDataDao_Impl once under the shared lock and returns the cached instance afterwards.
   */
  @Override
  public UserDataDao userDataDao() {
    if (_userDataDao != null) {
      return _userDataDao;
    } else {
      synchronized(this) {
        if(_userDataDao == null) {
          _userDataDao = new UserDataDao_Impl(this);
        }
        return _userDataDao;
      }
    }
  }
}
