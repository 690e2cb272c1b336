/*
 * Presenter and view contract for adding a camera: the presenter takes an IP address plus the
 * cameras already found, and the view receives a found UPnP device or error text.
 */
package com.alnorex.sphere3.mvx;

import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;

import java.util.ArrayList;

public interface AddCameraPageMVX {
    interface Presenter {
        void leave();
        void addIpAddr(String ipAddr, ArrayList<DiscoveredCamera> discoveredCameraList);
    }

    interface View {
        void onCameraFound(UPnPDevice device);
        void showErrorMessage(String message);
    }
}
