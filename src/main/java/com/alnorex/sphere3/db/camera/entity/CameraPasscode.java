/*
 * Holds one camera's passcode record, a uuid, a MAC address and the passcode, each required to be
 * non-null. CameraPasscodeMgr reads the public fields and keys its cache on uuid, while the
 * interface gives read-only access.
 */
package com.alnorex.sphere3.db.camera.entity;

import com.alnorex.sphere3.db.camera.info.CameraPasscodeInfo;

import java.util.Objects;

public class CameraPasscode implements CameraPasscodeInfo {

    public String uuid;

    public String macAddress;

    public String passcode;

    /**
     * A null argument throws NullPointerException before any field is set.
     */
    public CameraPasscode(String uuid, String macAddress, String passcode) {
        this.uuid = Objects.requireNonNull(uuid);
        this.macAddress = Objects.requireNonNull(macAddress);
        this.passcode = Objects.requireNonNull(passcode);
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
    public String passcode() {
        return passcode;
    }
}
