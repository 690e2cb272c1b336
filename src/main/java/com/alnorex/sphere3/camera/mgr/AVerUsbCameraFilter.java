/*
 * Accepts a USB device only if its vendor ID equals one fixed value, its vendor/product pair
 * appears among the pairs listed by CameraModel, and it reports a non-empty product name that is
 * absent from the exclusion set. The set of allowed pairs is built once in the constructor, so
 * each test is a hash lookup.
 */
package com.alnorex.sphere3.camera.mgr;

import android.hardware.usb.UsbDevice;

import com.annimon.stream.function.Predicate;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Set;

public class AVerUsbCameraFilter implements Predicate<UsbDevice>
{
    private Set<String> mVendorIdAndProductIds;
    private Set<String> mFilterOutProductNames;

    public AVerUsbCameraFilter()
    {
        mVendorIdAndProductIds = new HashSet<>();
        for (CameraModel model : CameraModel.values())
            mVendorIdAndProductIds.add(CameraModel.formatID(model.vendorID(), model.productID()));

        mFilterOutProductNames = new HashSet<>();
    }

    @Override
    public boolean test(UsbDevice device)
    {
        if (device.getVendorId() != 0xB8C) return false;

        // The key is built by the same CameraModel.formatID call that filled the set, so the
        // lookup only matches when both sides are formatted the same way.
        String vidAndPid = CameraModel.formatID(device.getVendorId(), device.getProductId());
        if (!mVendorIdAndProductIds.contains(vidAndPid)) return false;

        return !Strings.isNullOrEmpty(device.getProductName())
                && !mFilterOutProductNames.contains(device.getProductName());
    }
}
