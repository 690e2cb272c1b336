/*
 * Stand-in for the video player library's option entry (com.shuyu.gsyvideoplayer.model). The real
 * library is not served by any registry here. One decoder option: category, name and a number or
 * text value. The stand-in decodes nothing, so options are only kept.
 */
package com.shuyu.gsyvideoplayer.model;

/**
 * Unlike the library class, this stub has no getters, so the values are only kept.
 */
public class VideoOptionModel {
    private final int mCategory;
    private final String mName;
    private final Object mValue;

    public VideoOptionModel(int category, String name, int value) {
        mCategory = category;
        mName = name;
        mValue = value;
    }

    public VideoOptionModel(int category, String name, String value) {
        mCategory = category;
        mName = name;
        mValue = value;
    }

    @Override
    public String toString() {
        return mCategory + ":" + mName + "=" + mValue;
    }
}
