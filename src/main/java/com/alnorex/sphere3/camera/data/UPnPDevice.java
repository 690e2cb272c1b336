/*
 * Holds what the app knows of one UPnP camera. The constructor splits the SSDP reply into
 * upper-cased headers, and update parses a device description into a fixed set of fields. Getters
 * read the fields and fall back to the headers only for the UUID. A failed update leaves the
 * earlier fields intact, because new values are collected in a local map and copied over only
 * after they pass the check.
 */
package com.alnorex.sphere3.camera.data;

import android.util.Xml;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A camera seen through UPnP: the headers of its SSDP reply, then the fields of the device
 * description that update reads (the file at the reply's LOCATION, or at the camera's IP).
 */
public class UPnPDevice {
    private static final String UUID_PREFIX = "uuid:";
    /** The device element's children that are read; others (icon or service lists) are skipped. */
    private static final Set<String> FIELDS = ImmutableSet.of("friendlyName", "modelName", "UDN",
            "macAddress", "SSID", "BSSID", "currentConnectedIP");

    private final InetAddress mIpAddress;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Map<String, String> mFields = new HashMap<>();

    /**
     * @param ssdpReply the whole SSDP reply; "" when the device was reached without one. Header
     *                  names are kept upper-cased, so getLocation finds "Location:" as well.
     */
    public UPnPDevice(InetAddress ipAddress, String ssdpReply) {
        mIpAddress = ipAddress;
        // Lines may end in CRLF or LF. A null reply is treated as empty and yields no headers.
        for (String line : Strings.nullToEmpty(ssdpReply).split("\r?\n")) {
            int colon = line.indexOf(':');
            // Splits at the first colon only, so a LOCATION URL keeps its own colons. Lines
            // without a colon, or starting with one, are skipped.
            if (colon > 0) {
                // A later duplicate header replaces an earlier one.
                mHeaders.put(line.substring(0, colon).trim().toUpperCase(Locale.US),
                        line.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Reads the device description. Throws when the text is not XML or names no device, i.e. lacks
     * the modelName or UDN of its device element; the fields read before stay as they were then.
     */
    public void update(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Map<String, String> fields = new HashMap<>();
        // -1 means no device element has been entered yet.
        int deviceDepth = -1;
        for (int ev = parser.next(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (deviceDepth < 0) {
                // Only the first device element fixes the depth; once set, it is never reset.
                if ("device".equals(tag)) deviceDepth = parser.getDepth();
            } else if (parser.getDepth() == deviceDepth + 1 && FIELDS.contains(tag)
                    && !fields.containsKey(tag)) {
                // Only the direct children of the first device element; embedded devices are
                // skipped by depth.
                fields.put(tag, parser.nextText().trim());
            }
        }
        // Checked after the whole document has been read, so a missing field aborts before mFields
        // is touched.
        if (Strings.isNullOrEmpty(fields.get("modelName")) || Strings.isNullOrEmpty(fields.get("UDN"))) {
            throw new XmlPullParserException("Not a device description: no modelName or UDN");
        }
        // Clearing first means fields missing from the new description do not linger from an older
        // one.
        mFields.clear();
        mFields.putAll(fields);
    }

    public InetAddress getIpAddress() {
        return mIpAddress;
    }

    /** The description's LOCATION header of the SSDP reply, or null. */
    public String getLocation() {
        return mHeaders.get("LOCATION");
    }

    public String getFriendlyName() {
        return mFields.get("friendlyName");
    }

    public String getModelName() {
        return mFields.get("modelName");
    }

    /**
     * The UDN without its "uuid:" prefix; before update, the uuid of the reply's USN header.
     */
    public String getUUID() {
        String udn = mFields.get("UDN");
        if (udn == null) {
            // Falls back to the USN header and keeps its part before "::". For example,
            // "uuid:1234::upnp:rootdevice" gives "uuid:1234", which then becomes "1234".
            udn = Strings.nullToEmpty(mHeaders.get("USN")).split("::")[0];
        }
        // The prefix match ignores case, so "UUID:" is stripped as well.
        return udn.regionMatches(true, 0, UUID_PREFIX, 0, UUID_PREFIX.length())
                ? udn.substring(UUID_PREFIX.length()) : udn;
    }

    public String getMacAddress() {
        return mFields.get("macAddress");
    }

    public String getSSID() {
        return mFields.get("SSID");
    }

    public String getBSSID() {
        return mFields.get("BSSID");
    }

    /** The address of the client the camera is serving now; null or empty when it is free. */
    public String getCurrentConnectedIP() {
        return mFields.get("currentConnectedIP");
    }
}
