/*
 * Wraps one preset IP address string, rejected if null, as the row that PresetCameraIpMgr inserts,
 * deletes and reloads.
 */
package com.alnorex.sphere3.db.camera.entity;

import com.alnorex.sphere3.db.camera.info.PresetCameraIpInfo;

import java.util.Objects;

public class PresetCameraIp implements PresetCameraIpInfo {

    public String ip;

    public PresetCameraIp(String ip) {
        this.ip = Objects.requireNonNull(ip);
    }

    @Override
    public String ip() {
        return ip;
    }
}
