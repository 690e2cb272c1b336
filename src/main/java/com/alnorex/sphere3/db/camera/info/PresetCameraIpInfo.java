/*
 * Read-only view of a preset camera entry, exposing only its IP string.
 */
package com.alnorex.sphere3.db.camera.info;

public interface PresetCameraIpInfo {
    String ip();
}
