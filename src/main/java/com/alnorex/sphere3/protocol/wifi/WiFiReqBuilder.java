/*
 * Declares an empty request builder class with no members.
 */
package com.alnorex.sphere3.protocol.wifi;

public class WiFiReqBuilder {
}
