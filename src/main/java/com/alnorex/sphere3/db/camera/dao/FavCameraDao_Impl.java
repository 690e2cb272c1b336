/*
 * Implements FavCameraDao on a RoomDatabase, keeping an insertion adapter, a deletion adapter and
 * a shared DELETE statement that the constructor creates once. Writes bind FavCamera fields or a
 * raw uuid into these statements and run each one inside its own transaction. That transaction is
 * committed only after the statement succeeds and is ended in finally. loadAll reads every row
 * through a cursor and builds one FavCamera per row in table order.
 */
package com.alnorex.sphere3.db.camera.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnorex.sphere3.db.camera.entity.FavCamera;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavCameraDao_Impl implements FavCameraDao {
    private final RoomDatabase __db;

    // Binds uuid, macAddress and name into INSERT OR REPLACE, so saving a camera whose key already
    // exists overwrites the stored row.
    private final EntityInsertionAdapter __insertionAdapterOfFavCamera;

    // Matches on uuid alone; macAddress and name play no part in which row is removed.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavCamera;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUUID;

    public FavCameraDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFavCamera = new EntityInsertionAdapter<FavCamera>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `FavCamera`(`uuid`,`macAddress`,`name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavCamera value) {
                // Each column is null-checked separately because the statement API takes either
                // bindNull or bindString, and a missing name must still be stored as NULL.
                if (value.uuid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uuid);
                }
                if (value.macAddress == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.macAddress);
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
            }
        };
        this.__deletionAdapterOfFavCamera = new EntityDeletionOrUpdateAdapter<FavCamera>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FavCamera` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavCamera value) {
                if (value.uuid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uuid);
                }
            }
        };
        this.__preparedStmtOfDeleteByUUID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FavCamera WHERE uuid = ?";
                return _query;
            }
        };
    }

    @Override
    public Long insert(FavCamera camera) {
        __db.beginTransaction();
        try {
            // The write and its commit flag sit inside try, so a failed insert reaches
            // endTransaction without setTransactionSuccessful and is rolled back.
            long _result = __insertionAdapterOfFavCamera.insertAndReturnId(camera);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FavCamera camera) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfFavCamera.handle(camera);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByUUID(String uuid) {
        // The statement is taken from the shared pool and must go back through release, which the
        // finally block guarantees.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUUID.acquire();
        __db.beginTransaction();
        try {
            // Binding NULL makes the condition uuid = NULL, which no row satisfies, so a null
            // argument removes nothing.
            if (uuid == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, uuid);
            }
            // The affected-row count this returns is discarded, so callers cannot tell whether a
            // row existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUUID.release(_stmt);
        }
    }

    @Override
    public FavCamera[] loadAll() {
        final String _sql = "SELECT * FROM FavCamera";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Looking the indexes up by name keeps the mapping correct even if the table's column
            // order differs from the constructor's.
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            // getCount fixes the array length up front; with no rows the loop never runs and an
            // empty array is returned.
            final FavCamera[] _result = new FavCamera[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final String _tmpMacAddress;
                _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                // Arguments follow the constructor's order of uuid, macAddress, name.
                _result[_index] = new FavCamera(_tmpUuid,_tmpMacAddress,_tmpName);
                _index ++;
            }
            return _result;
        } finally {
            // Both resources are freed here whether the loop finishes or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
