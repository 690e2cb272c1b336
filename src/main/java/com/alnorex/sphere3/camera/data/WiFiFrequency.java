/*
 * Names the 2.4 GHz and 5 GHz Wi-Fi bands, each printing as its short display label.
 */
package com.alnorex.sphere3.camera.data;

public enum WiFiFrequency
{
    FREQ_2_4_GHZ("2.4G"),
    FREQ_5_GHZ("5G");

    private String mDisplayName;

    WiFiFrequency(String displayName)
    {
        this.mDisplayName = displayName;
    }

    @Override
    public String toString()
    {
        return mDisplayName;
    }
}
