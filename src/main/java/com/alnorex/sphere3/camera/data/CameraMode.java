/*
 * Lists the camera capture modes, each with a numeric index and a display name taken from
 * CameraConstant, and builds the list of modes a camera offers from its three parsed profiles. Two
 * maps built at class load resolve an index or a display name back to a mode. createTable returns
 * an immutable list whose order follows its checks, which matches index order.
 */
package com.alnorex.sphere3.camera.data;

import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CameraMode {
    TEXT(0, CameraConstant.MODE_TEXT),
    GRAPHICS(1, CameraConstant.MODE_GRAPHICS),
    MOTION(2, CameraConstant.MODE_MOTION),
    MICRO_SCOPE(3, CameraConstant.MODE_MICROSCOPE),
    MARCO(4, CameraConstant.MODE_MACRO),
    INFINITY(5, CameraConstant.MODE_INFINITE),
    NORMAL(6, CameraConstant.MODE_NORMAL),
    HIGH_QUALITY(7, CameraConstant.MODE_HIGH_QUALITY),

    ;

    private static final Map<Integer, CameraMode> sModeFromIndexes = new HashMap<Integer, CameraMode>() {{
        for (CameraMode m : CameraMode.values()) {
            put(m.index(), m);
        }
    }};

    public static CameraMode fromIndex(int index) {
        // Indexes outside 0 to 7, such as 8, return null.
        return sModeFromIndexes.get(index);
    }

    private static final Map<String, CameraMode> sModeFromDisplayNames = new HashMap<String, CameraMode>() {{
        for (CameraMode m : CameraMode.values()) {
            put(m.displayName(), m);
        }
    }};

    public static CameraMode fromDisplayName(String displayName) {
        // Matching is exact and case-sensitive: "text" returns null, while "Text" returns TEXT.
        return sModeFromDisplayNames.get(displayName);
    }

    /**
     * Two profile flags are negative: MICRO_SCOPE, and MARCO with INFINITY, are added only when
     * their flag is false. If profile01 enables text and graphics and every other flag is false,
     * the result is TEXT, GRAPHICS, MICRO_SCOPE, MARCO, INFINITY.
     */
    public static ImmutableList<CameraMode> createTable(CameraProfile01 profile01, CameraProfile02 profile02, CameraProfile03 profile03) {
        List<CameraMode> modes = new ArrayList<>();
        if (profile01.textAndGraphicsEnabled()) {
            modes.add(TEXT);
            modes.add(GRAPHICS);
        }

        if (profile02.motionModeEnabled()) {
            modes.add(MOTION);
        }

        if (!profile03.noMicroScopeEnabled()) {
            modes.add(MICRO_SCOPE);
        }

        if (!profile02.noMarcoAndInfiniteEnabled()) {
            modes.add(MARCO);
            modes.add(INFINITY);
        }

        if (profile03.normalModeEnabled()) {
            modes.add(NORMAL);
        }

        if (profile03.highQualityModeEnabled()) {
            modes.add(HIGH_QUALITY);
        }

        // The returned list cannot be modified, so callers cannot add or remove modes.
        return ImmutableList.copyOf(modes);
    }

    private int mIndex;
    private String mDisplayName;

    CameraMode(int index, String displayName) {
        mIndex = index;
        mDisplayName = displayName;
    }

    public int index() {
        return mIndex;
    }

    public String displayName() {
        return mDisplayName;
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}
