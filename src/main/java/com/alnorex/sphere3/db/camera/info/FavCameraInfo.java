/*
 * Read-only view of a favourite camera: its uuid, MAC address and name.
 */
package com.alnorex.sphere3.db.camera.info;

public interface FavCameraInfo {

    String uuid();

    String macAddress();

    String name();

}
