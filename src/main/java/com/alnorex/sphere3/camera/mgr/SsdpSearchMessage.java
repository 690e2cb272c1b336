/*
 * Builds the text of an SSDP M-SEARCH request sent to the standard multicast group, with a
 * settable MX wait and search target.
 */
package com.alnorex.sphere3.camera.mgr;

public class SsdpSearchMessage
{
    private String mHost;
    private int mMX;
    private String mST;

    public SsdpSearchMessage(String st)
    {
        mHost = SsdpConstant.DEFAULT_ADDRESS + ":" + SsdpConstant.DEFAULT_PORT;
        // MX is the number of seconds responders may spread their replies over; it stays 3 unless
        // changed.
        mMX = 3;
        mST = st;
    }

    public int MX()
    {
        return mMX;
    }

    public void setMX(int mx)
    {
        mMX = mx;
    }

    public String ST()
    {
        return mST;
    }

    public void setST(String st)
    {
        mST = st;
    }

    @Override
    public String toString()
    {
        return SsdpConstant.SL_M_SEARCH + SsdpConstant.NEW_LINE
                + SsdpConstant.HOST + mHost + SsdpConstant.NEW_LINE
                + SsdpConstant.MAN_DISCOVER + SsdpConstant.NEW_LINE
                + SsdpConstant.MX + mMX + SsdpConstant.NEW_LINE
                + SsdpConstant.ST + mST + SsdpConstant.NEW_LINE
                + SsdpConstant.NEW_LINE; // SSDP Message ended with two "\r\n"
    }
}
