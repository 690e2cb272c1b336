/*
 * Implements PresetCameraIpDao on a RoomDatabase for a table whose single column, ip, also serves
 * as the delete key. The constructor builds an upsert adapter, an entity-delete adapter and a
 * shared DELETE statement, and every method reuses them. Writes run in per-call transactions that
 * commit only on success. loadAll wraps each stored ip string in a PresetCameraIp.
 */
package com.alnorex.sphere3.db.camera.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnorex.sphere3.db.camera.entity.PresetCameraIp;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PresetCameraIpDao_Impl implements PresetCameraIpDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfPresetCameraIp;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPresetCameraIp;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByIp;

    public PresetCameraIpDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPresetCameraIp = new EntityInsertionAdapter<PresetCameraIp>(__db) {
            @Override
            public String createQuery() {
                // With one column, REPLACE makes saving an ip that is already stored leave the
                // table unchanged apart from the row being rewritten.
                return "INSERT OR REPLACE INTO `PresetCameraIp`(`ip`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PresetCameraIp value) {
                // A null ip is bound as SQL NULL, not skipped, so the single placeholder is always
                // filled.
                if (value.ip == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.ip);
                }
            }
        };
        this.__deletionAdapterOfPresetCameraIp = new EntityDeletionOrUpdateAdapter<PresetCameraIp>(__db) {
            @Override
            public String createQuery() {
                // The whole entity is the key here, so deleting by entity and deleteByIp remove
                // the same row for the same address.
                return "DELETE FROM `PresetCameraIp` WHERE `ip` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PresetCameraIp value) {
                if (value.ip == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.ip);
                }
            }
        };
        this.__preparedStmtOfDeleteByIp = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM PresetCameraIp WHERE ip = ?";
                return _query;
            }
        };
    }

    @Override
    public Long insert(PresetCameraIp presetCameraIp) {
        __db.beginTransaction();
        try {
            // The returned value is the rowid of the written row; an exception skips
            // setTransactionSuccessful and the insert is rolled back.
            long _result = __insertionAdapterOfPresetCameraIp.insertAndReturnId(presetCameraIp);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(PresetCameraIp PresetCameraIp) {
        __db.beginTransaction();
        try {
            // If no stored ip matches, zero rows change and no error is raised.
            __deletionAdapterOfPresetCameraIp.handle(PresetCameraIp);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByIp(String ip) {
        // Acquire and release bracket the transaction, so the pooled statement is returned even if
        // execution fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIp.acquire();
        __db.beginTransaction();
        try {
            // ip = NULL never matches in SQL, so passing null deletes no rows.
            if (ip == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, ip);
            }
            // The count of deleted rows is dropped, so callers cannot tell whether the ip was
            // present.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByIp.release(_stmt);
        }
    }

    @Override
    public PresetCameraIp[] loadAll() {
        final String _sql = "SELECT * FROM PresetCameraIp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow fails here if the table has no ip column.
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            // An empty table yields a zero-length array; two rows fill indexes 0 and 1.
            final PresetCameraIp[] _result = new PresetCameraIp[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                _result[_index] = new PresetCameraIp(_tmpIp);
                _index ++;
            }
            return _result;
        } finally {
            // Cursor and query are released in finally so neither leaks when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
