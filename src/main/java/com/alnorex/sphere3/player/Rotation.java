/*
 * Four quarter-turn rotations, each holding its angle in degrees, returned by degree().
 */
package com.alnorex.sphere3.player;

public enum Rotation {
    DEGREE_0(0),
    DEGREE_90(90),
    DEGREE_180(180),
    DEGREE_270(270);

    private int mDegree;

    Rotation(int deg) {
        this.mDegree = deg;
    }

    public int degree() {
        return this.mDegree;
    }
}
