/*
 * Read-only view of a camera passcode record: uuid, MAC address and passcode.
 */
package com.alnorex.sphere3.db.camera.info;

public interface CameraPasscodeInfo {
    String uuid();

    String macAddress();

    String passcode();
}
