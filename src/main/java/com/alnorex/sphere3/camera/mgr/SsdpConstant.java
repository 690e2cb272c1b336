/*
 * Holds the SSDP multicast group and port, plus the header pieces that SsdpSearchMessage joins
 * into an M-SEARCH request. ST_AVER_DOCCAM is one search target value for that request.
 */
package com.alnorex.sphere3.camera.mgr;

public class SsdpConstant
{
    public static final String DEFAULT_ADDRESS = "239.255.255.250";
    public static final int DEFAULT_PORT = 1900;

    public static final String NEW_LINE = "\r\n";
    public static final String SL_M_SEARCH = "M-SEARCH * HTTP/1.1";
    public static final String SL_OK = "HTTP/1.1 200";
    public static final String HOST = "HOST: ";
    public static final String MAN_DISCOVER = "MAN: \"ssdp:discover\"";
    public static final String MX = "MX: ";
    public static final String ST = "ST: ";

    public static final String ST_AVER_DOCCAM = "urn:smart.com:device:WirelessDocCam:1";
}
