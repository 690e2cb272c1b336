/*
 * An empty class with no fields, methods or state.
 */
package com.alnorex.sphere3.misc;

public class CameraPreviewSetting {}
