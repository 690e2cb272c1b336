/*
 * Declares the Room operations on the PresetCameraIp table, which is keyed by ip: an upsert,
 * removal by entity or by ip string, and a load of every stored address.
 */
package com.alnorex.sphere3.db.camera.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alnorex.sphere3.db.camera.entity.PresetCameraIp;

@Dao
public interface PresetCameraIpDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public Long insert(PresetCameraIp presetCameraIp);

    @Delete
    public void delete(PresetCameraIp PresetCameraIp);

    @Query("DELETE FROM PresetCameraIp WHERE ip = :ip")
    void deleteByIp(String ip);

    @Query("SELECT * FROM PresetCameraIp")
    public PresetCameraIp[] loadAll();
}
