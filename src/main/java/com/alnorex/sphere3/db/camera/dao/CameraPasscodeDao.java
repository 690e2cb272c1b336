/*
 * Declares the Room operations on the CameraPasscode table: an upsert that returns a row id,
 * removal by entity or by uuid, and a load of every row.
 */
package com.alnorex.sphere3.db.camera.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alnorex.sphere3.db.camera.entity.CameraPasscode;

@Dao
public interface CameraPasscodeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public Long insert(CameraPasscode passcode);

    @Delete
    public void delete(CameraPasscode passcode);

    @Query("DELETE FROM CameraPasscode WHERE uuid = :uuid")
    void deleteByUUID(String uuid);

    @Query("SELECT * FROM CameraPasscode")
    public CameraPasscode[] loadAll();
}
