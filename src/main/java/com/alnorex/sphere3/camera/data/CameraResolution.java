/*
 * Holds a camera resolution as width, height and a level number, built directly or parsed from
 * text such as "1920x1080"; toString writes width and height back in that form but drops the
 * level.
 */
package com.alnorex.sphere3.camera.data;

public class CameraResolution
{
    private int mWidth;
    private int mHeight;
    private int mLevel;

    public static CameraResolution parseResolutionDesc(String desc, int level)
    {
        String[] ss = desc.split("x", 2);
        return new CameraResolution(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), level);
    }

    /**
     * Splits at the first comma, then at the first x: "1920x1080,3" gives 1920, 1080 and level 3,
     * while a missing separator or a non-numeric part throws.
     */
    public static CameraResolution parseResolutionDescWithLevel(String desc)
    {
        String[] ss = desc.split(",", 2);
        String[] ss2 = ss[0].split("x", 2);
        return new CameraResolution(Integer.parseInt(ss2[0]), Integer.parseInt(ss2[1]), Integer.parseInt(ss[1]));
    }

    public CameraResolution(int width, int height, int level)
    {
        inti(width, height, level);
    }

    private void inti(int width, int height, int level)
    {
        mWidth = width;
        mHeight = height;
        mLevel = level;
    }

    public int width()
    {
        return mWidth;
    }

    public int height()
    {
        return mHeight;
    }

    public int level()
    {
        return mLevel;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append(mWidth).append("x").append(mHeight).toString();
    }
}
