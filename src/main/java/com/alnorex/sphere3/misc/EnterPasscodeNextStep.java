/*
 * Three plain enum constants with no fields or methods attached.
 */
package com.alnorex.sphere3.misc;

public enum EnterPasscodeNextStep {
	CAMERA_PREVIEW,
	CAMERA_INFO,
	CHANGE_PASSCODE
}
