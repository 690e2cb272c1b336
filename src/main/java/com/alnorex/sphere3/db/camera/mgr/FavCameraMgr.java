/*
 * Mirrors the favourite-camera table in a TreeMap keyed by uuid, loaded at construction and
 * reloaded by refreshCache. Membership checks and size read only this cache. setFavorite changes
 * the database and then the cache, so the two stay aligned as long as writes go through this
 * class.
 */
package com.alnorex.sphere3.db.camera.mgr;

import android.content.Context;

import com.annimon.stream.Stream;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.camera.dao.FavCameraDao;
import com.alnorex.sphere3.db.camera.entity.FavCamera;
import com.alnorex.sphere3.db.camera.info.FavCameraInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FavCameraMgr {

    private FavCameraDao mDao;
    private Map<String, FavCamera> mFavCameras;

    public FavCameraMgr(Context context) {
        mDao = AVerDatabase.instance(context).favCameraDao();
        mFavCameras = new TreeMap<>();

        refreshCache();
    }

    public void refreshCache() {
        mFavCameras.clear();
        Stream.of(mDao.loadAll())
              .forEach(favCam -> mFavCameras.put(favCam.uuid, favCam));
    }

    /**
     * Membership is by uuid alone, so a FavCamera with a different name or MAC address but the
     * same uuid still counts as present.
     */
    public boolean contains(FavCamera favCam) {
        return mFavCameras.containsKey(favCam.uuid);
    }

    public boolean contains(String uuid) {
        return mFavCameras.containsKey(uuid);
    }

    public void setFavorite(FavCamera selectedFavCam, boolean isChecked) {
        if (isChecked) {
            mDao.insert(selectedFavCam);
            mFavCameras.put(selectedFavCam.uuid, selectedFavCam);
        } else {
            mDao.delete(selectedFavCam);
            mFavCameras.remove(selectedFavCam.uuid);
        }
    }

    public int size() {
        return mFavCameras.size();
    }

    /**
     * Returns a new list, sorted by uuid through the TreeMap, so callers can change it without
     * touching the cache.
     */
    public ArrayList<FavCameraInfo> getFavCameraList() {
        ArrayList<FavCameraInfo> list = new ArrayList<FavCameraInfo>(mFavCameras.values());
        return list;
    }
}
