/*
 * Declares the Room operations on the FavCamera table: an upsert that returns a row id, removal by
 * entity or by uuid, and a full load.
 */
package com.alnorex.sphere3.db.camera.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alnorex.sphere3.db.camera.entity.FavCamera;

@Dao
public interface FavCameraDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public Long insert(FavCamera camera);

    @Delete
    public void delete(FavCamera camera);

    @Query("DELETE FROM FavCamera WHERE uuid = :uuid")
    void deleteByUUID(String uuid);

    @Query("SELECT * FROM FavCamera")
    public FavCamera[] loadAll();
}
