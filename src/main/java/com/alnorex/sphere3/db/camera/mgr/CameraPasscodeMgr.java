/*
 * Keeps an in-memory map from camera uuid to passcode record, filled from the database at
 * construction and rebuilt by refreshCache. query reads only this cache, so rows written to the
 * database by other means are not seen until refreshCache runs. setPasscode writes the database
 * first and then the cache.
 */
package com.alnorex.sphere3.db.camera.mgr;

import android.content.Context;

import com.annimon.stream.Stream;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.camera.dao.CameraPasscodeDao;
import com.alnorex.sphere3.db.camera.entity.CameraPasscode;

import java.util.Map;
import java.util.TreeMap;

public class CameraPasscodeMgr {

    private CameraPasscodeDao mDao;

    /**
     * A TreeMap with natural ordering, so a null uuid given to get or put throws
     * NullPointerException.
     */
    private Map<String/*uuid*/, CameraPasscode> mCameraPasscodes;

    public CameraPasscodeMgr(Context context) {
        mDao = AVerDatabase.instance(context).cameraPasscodeDao();
        mCameraPasscodes = new TreeMap<>();

        refreshCache();
    }

    public void refreshCache() {
        mCameraPasscodes.clear();
        Stream.of(mDao.loadAll())
              .forEach(cameraPasscode -> mCameraPasscodes.put(cameraPasscode.uuid, cameraPasscode));
    }

    public String query(String cameraUUID) {
        CameraPasscode camPwd = mCameraPasscodes.get(cameraUUID);
        // A uuid with no cached record yields an empty string rather than null.
        if (camPwd == null) {
            return "";
        }
        return camPwd.passcode;
    }

    public void setPasscode(String cameraUUID, String macAddr, String passcode) {
        CameraPasscode camPwd = new CameraPasscode(cameraUUID,
                                                   macAddr,
                                                   passcode);

        mDao.insert(camPwd);
        mCameraPasscodes.put(camPwd.uuid, camPwd);
    }

}
