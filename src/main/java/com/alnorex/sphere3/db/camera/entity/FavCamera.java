/*
 * Holds a favourite camera's uuid, MAC address and display name, each checked non-null when built;
 * FavCameraMgr keys its cache on the public uuid field.
 */
package com.alnorex.sphere3.db.camera.entity;

import com.alnorex.sphere3.db.camera.info.FavCameraInfo;

import java.util.Objects;

public class FavCamera implements FavCameraInfo {

    public String uuid;

    public String macAddress;

    public String name;

    /**
     * A null argument fails with NullPointerException, so no favourite exists without a name or
     * MAC address.
     */
    public FavCamera(String uuid, String macAddress, String name) {
        this.uuid = Objects.requireNonNull(uuid);
        this.macAddress = Objects.requireNonNull(macAddress);
        this.name = Objects.requireNonNull(name);
    }

    @Override
    public String uuid() {
        return uuid;
    }

    @Override
    public String macAddress() {
        return macAddress;
    }

    @Override
    public String name() {
        return name;
    }
}
