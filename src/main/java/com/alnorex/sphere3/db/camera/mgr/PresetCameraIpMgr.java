/*
 * Caches the stored preset camera IPs as InetAddress objects keyed by their string form, loaded at
 * construction and reloaded by refreshCache. addIP and removeIP turn an address into its
 * getHostAddress text. They use that text both as the stored row and as the map key, and update
 * the database before the cache.
 */
package com.alnorex.sphere3.db.camera.mgr;

import android.content.Context;

import com.annimon.stream.Stream;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.camera.dao.PresetCameraIpDao;
import com.alnorex.sphere3.db.camera.entity.PresetCameraIp;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class PresetCameraIpMgr {

    private PresetCameraIpDao mDao;
    private Map<String/*IP*/, InetAddress> mPresetCameraIpAddrs;

    public PresetCameraIpMgr(Context context) {
        mDao = AVerDatabase.instance(context).presetCameraIpDao();
        mPresetCameraIpAddrs = new TreeMap<>();

        refreshCache();
    }

    public void refreshCache() {
        mPresetCameraIpAddrs.clear();
        // InetAddresses.forString accepts only IP literals and throws IllegalArgumentException on
        // anything else, which stops the reload with the cache partly filled.
        Stream.of(mDao.loadAll())
              .forEach(presetIp -> mPresetCameraIpAddrs.put(presetIp.ip,
                                                            InetAddresses.forString(presetIp.ip)));
    }

    public Collection<InetAddress> getIpList() {
        return mPresetCameraIpAddrs.values();
    }

    public void addIP(InetAddress ipToBeAdded) {
        String ipStr = ipToBeAdded.getHostAddress();
        PresetCameraIp presetCameraIp = new PresetCameraIp(ipStr);

        mDao.insert(presetCameraIp);
        mPresetCameraIpAddrs.put(ipStr, ipToBeAdded);
    }

    public void removeIP(InetAddress ipToBeRemoved) {
        String ipStr = ipToBeRemoved.getHostAddress();
        PresetCameraIp presetCameraIp = new PresetCameraIp(ipStr);

        mDao.delete(presetCameraIp);
        mPresetCameraIpAddrs.remove(ipStr);
    }

    public int size() {
        return mPresetCameraIpAddrs.size();
    }

}
