/*
 * Implements CameraPasscodeDao on a RoomDatabase with three statement helpers that the constructor
 * builds once and every call reuses. insert and delete pass the entity to an adapter that binds
 * its fields into an INSERT OR REPLACE or a DELETE keyed on uuid. deleteByUUID binds a bare uuid
 * into a shared DELETE, and loadAll maps each cursor row into a CameraPasscode array. Each write
 * runs in its own transaction that commits only once setTransactionSuccessful is reached, so an
 * exception rolls the write back.
 */
package com.alnorex.sphere3.db.camera.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnorex.sphere3.db.camera.entity.CameraPasscode;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CameraPasscodeDao_Impl implements CameraPasscodeDao {
    private final RoomDatabase __db;

    // Writes uuid, macAddress and passcode into the three placeholders in that order; a row whose
    // key clashes is replaced rather than rejected.
    private final EntityInsertionAdapter __insertionAdapterOfCameraPasscode;

    // Binds only the uuid, so any entity with the same uuid removes the stored row whatever its
    // other fields hold.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCameraPasscode;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUUID;

    public CameraPasscodeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCameraPasscode = new EntityInsertionAdapter<CameraPasscode>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CameraPasscode`(`uuid`,`macAddress`,`passcode`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CameraPasscode value) {
                // A null field is bound as SQL NULL instead of being skipped, so every placeholder
                // is filled on each call.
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
                if (value.passcode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.passcode);
                }
            }
        };
        this.__deletionAdapterOfCameraPasscode = new EntityDeletionOrUpdateAdapter<CameraPasscode>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `CameraPasscode` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CameraPasscode value) {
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
                final String _query = "DELETE FROM CameraPasscode WHERE uuid = ?";
                return _query;
            }
        };
    }

    @Override
    public Long insert(CameraPasscode passcode) {
        __db.beginTransaction();
        try {
            // insertAndReturnId gives back the rowid of the written row, and the primitive is
            // boxed into the Long return value.
            long _result = __insertionAdapterOfCameraPasscode.insertAndReturnId(passcode);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(CameraPasscode passcode) {
        __db.beginTransaction();
        try {
            // If no stored uuid matches, the DELETE affects zero rows and finishes without error.
            __deletionAdapterOfCameraPasscode.handle(passcode);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByUUID(String uuid) {
        // Acquired before the transaction and released in finally, so the shared statement returns
        // to its pool even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUUID.acquire();
        __db.beginTransaction();
        try {
            // A null uuid binds NULL, and since uuid = NULL is never true in SQL, such a call
            // deletes nothing.
            if (uuid == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, uuid);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUUID.release(_stmt);
        }
    }

    @Override
    public CameraPasscode[] loadAll() {
        final String _sql = "SELECT * FROM CameraPasscode";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved by name once, before the loop; a missing column throws
            // here instead of mapping the wrong data.
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
            final int _cursorIndexOfPasscode = _cursor.getColumnIndexOrThrow("passcode");
            // Sized from getCount before any row is read, so an empty table gives a zero-length
            // array, not null; three rows fill indexes 0, 1 and 2.
            final CameraPasscode[] _result = new CameraPasscode[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final String _tmpMacAddress;
                _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
                final String _tmpPasscode;
                _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
                _result[_index] = new CameraPasscode(_tmpUuid,_tmpMacAddress,_tmpPasscode);
                _index ++;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even if building a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
