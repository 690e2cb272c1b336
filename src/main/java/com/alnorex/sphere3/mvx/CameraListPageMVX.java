/*
 * Presenter and view contract for the camera list: the view receives USB connection results and
 * the id of a folder created in OneDrive.
 */
package com.alnorex.sphere3.mvx;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

public interface CameraListPageMVX {
    interface Presenter {
        void createAverFolderInOneDrive();
    }

    interface View {
        void connectToUsbResult(UsbDevice usbDevice, USBMonitor.UsbControlBlock ctrlBlock);
        void folderCreatedForOneDrive(String folderId);
    }
}
