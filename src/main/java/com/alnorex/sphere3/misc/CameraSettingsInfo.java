/*
 * Caches the image settings of one connected camera and writes changes through to it: brightness,
 * contrast, exposure, resolution, preview mode, flicker frequency and exposure mode. The camera is
 * held as a plain Object, and each method branches on whether it is a WiFiCamera or a UsbCamera.
 * For any other type, updateInfo reads nothing and the setters only change the cached field.
 * updateInfo must run before the getters reflect the camera; until then they return the field
 * defaults. For Wi-Fi cameras it also fills the two resolution maps that setResolutionValue and
 * getResolutionString depend on.
 */
package com.alnorex.sphere3.misc;

import android.util.Log;

import com.alnorex.sphere3.camera.data.CameraFlicker;
import com.alnorex.sphere3.camera.data.CameraMode;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.CameraResolution;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSettingsInfo {
	/**
	 * Used as the initial resolutionLast, and by correctUsbResolutionString when its input is
	 * empty or not listed.
	 */
	public static final String DEFAULT_USB_RESOLUTION_STRING = "1920x1080";
	private static final String TAG = CameraSettingsInfo.class.getSimpleName();
	/**
	 * Ranges stay null until updateInfo or a range setter assigns them; callers must handle null.
	 */
	private int[] brightnessRange;
	private int[] contrastRange;
	private int[] exposureRange;
	/**
	 * These flags are only stored and returned; no method here sends them to the camera.
	 */
	private boolean isAutoBrightness,isAutoContrast,isAutoExposure;


	/**
	 * Set once in the constructor; its runtime type selects the branch in every camera-facing
	 * method.
	 */
	Object connectedCameraObject;
	public int brightness = 0;
	public int contrast = 0;
	public int exposureValue = 0;
	private CameraModel cameraModel;

	private String[] resolutionList;
	/**
	 * Holds the Wi-Fi resolution level as a decimal string, or whatever the USB camera reports; it
	 * is "0" before updateInfo.
	 */
	private String resolutionValue = "0";
	/**
	 * The last description that getResolutionString resolved, returned whenever the current value
	 * has no map entry.
	 */
	private String resolutionLast = DEFAULT_USB_RESOLUTION_STRING;

	public int cameraMode = 0;
	private int cameraImageFrequency = 0;
	/**
	 * -1 means not yet read; the Wi-Fi branch of updateInfo stores 1 or 0 from the auto-exposure
	 * flag.
	 */
	private int exposureMode = -1;
	/**
	 * Map a resolution description to its position in the unfiltered Wi-Fi table and back, with
	 * the position as a decimal string; only the Wi-Fi branch fills them.
	 */
	private Map<String, String> resolutionIndexMap = null;
	private Map<String, String> resolutionValueMap = null;
	private String[] modes;

	public CameraSettingsInfo(Object obj) {
		connectedCameraObject = obj;
		resolutionIndexMap = new HashMap<>();
		resolutionValueMap = new HashMap<>();
	}

	@Override
	public String toString() {
		return CameraSettingsInfo.class.getSimpleName()
				+ " :- brightness: " + brightness
				+ ", contrast: " + contrast
				+ ", exposureValue: " + exposureValue
				+ ", cameraModel: " + cameraModel
				+ ", resolutionList: " + Arrays.toString(getResolutionList())
				+ ", cameraMode: " + cameraMode
				+ ", cameraImageFrequency: " + cameraImageFrequency
				+ ", resolutionValue: " + resolutionValue
				+ ", exposureMode: " + exposureMode
				+ ", brightnessRange: " + Arrays.toString(brightnessRange)
				+ ", contrastRange: " + Arrays.toString(contrastRange)
				+ ", exposureRange: " + Arrays.toString(exposureRange)
				+ ", Modes: " + Arrays.toString(modes)
				;
	}

	/**
	 * Reads every setting with one camera call per value and propagates IOException; a failure
	 * partway leaves the fields already read updated and the rest at their old values.
	 */
	public void updateInfo() throws IOException {
		if (connectedCameraObject instanceof WiFiCamera) {
			cameraModel = ((WiFiCamera) connectedCameraObject).cameraModel();

			brightnessRange = ((WiFiCamera) connectedCameraObject).sendGetBrightnessRangeCmd().toIntArray();
			contrastRange = ((WiFiCamera) connectedCameraObject).sendGetContrastRangeCmd().toIntArray();
			exposureRange = ((WiFiCamera) connectedCameraObject).sendGetExposureRangeCmd().toIntArray();

			brightness = ((WiFiCamera) connectedCameraObject).sendGetBrightnessCmd();
			contrast = ((WiFiCamera) connectedCameraObject).sendGetContrastCmd();
			exposureValue = ((WiFiCamera) connectedCameraObject).sendGetExposureCmd();

			ImmutableList<CameraResolution> list1 = ((WiFiCamera) connectedCameraObject).sendGetResolutionTableCmd();
			String[] resList_1 = new String[list1.size()];
			for (int i=0; i<list1.size(); i++) {
				resList_1[i] = list1.get(i).toString();
			}

			resolutionList = resList_1;

			CameraResolution cameraResolution = ((WiFiCamera) connectedCameraObject).sendGetResolutionCmd();
			// getResolutionString looks this string up among the table-position keys, so it
			// resolves only when the level equals a position.
			resolutionValue = cameraResolution.level() + "";
			cameraMode = ((WiFiCamera) connectedCameraObject).sendGetPreviewModeCmd().index();
			cameraImageFrequency = ((WiFiCamera) connectedCameraObject).sendGetFlickerCmd().cmdVal();
			// Stored as 1 or 0; setExposureMode turns it back into a boolean with val == 1.
			exposureMode = ((WiFiCamera) connectedCameraObject).sendGetExposureModeCmd() ? 1 : 0;

			// Built from the full table before filtering, so positions follow the camera's order:
			// for ["640x480","1280x720"], key "1" maps to "1280x720" even though the filtered list
			// puts it at 0.
			if (resolutionList != null) {
				for (int i = 0; i < resolutionList.length; i++) {
					resolutionIndexMap.put(resolutionList[i], String.valueOf(i));
					resolutionValueMap.put(String.valueOf(i), resolutionList[i]);
				}
			}

			// Keep only resolutions with a height of at least 720 (or an unparsable height)
			if (resolutionList != null) {
				List<String> temp = new ArrayList<>();
				for (String res : resolutionList) {
					if (res == null) {
						continue;
					}
					// For "1280x720" the height 720 is kept and for "640x480" it is dropped; "4K"
					// has one part and is dropped; "1920xHD" fails to parse and is kept.
					String[] xy = res.split("x");
					if (xy == null) {
						continue;
					}
					if (xy.length >= 2) {
						try {
							if (Integer.parseInt(xy[1]) >= 720) {
								temp.add(res);
							}
						}catch (Exception e){
							temp.add(res);
						}
					}
				}
				resolutionList = temp.toArray(new String[temp.size()]);
			}

			 // Mode display names come from three profile responses and keep the table's order.
			 ImmutableList<CameraMode> list = CameraMode.createTable(
					 ((WiFiCamera) connectedCameraObject).sendGetProfile01Cmd(),
					 ((WiFiCamera) connectedCameraObject).sendGetProfile02Cmd(),
					 ((WiFiCamera) connectedCameraObject).sendGetProfile03Cmd());
			 String[] temp = new String[list.size()];
			 for (int i=0; i < list.size(); i++) {
				 temp[i] = list.get(i).displayName();
			 }
			modes = temp;
		} else if (connectedCameraObject instanceof  UsbCamera) {
			((UsbCamera) connectedCameraObject).triggerUpdateInfoCommand();

			((UsbCamera) connectedCameraObject).getSupportedCameraResolution();

			brightnessRange = ((UsbCamera) connectedCameraObject).getRangeValues(1);
			contrastRange = ((UsbCamera) connectedCameraObject).getRangeValues(2);
			exposureRange = ((UsbCamera) connectedCameraObject).getRangeValues(3);

			brightness = ((UsbCamera) connectedCameraObject).getBrightness();
			contrast = ((UsbCamera) connectedCameraObject).getContrast();
			exposureValue = ((UsbCamera) connectedCameraObject).getExposure();

			// The length check guards index 15; when present, that entry replaces the exposure
			// read by getExposure just above.
			int[] updateDetails = ((UsbCamera) connectedCameraObject).getUpdateInfoDetails();
			if (updateDetails != null && updateDetails.length > 15) {
				exposureValue = updateDetails[15];
			}

			cameraModel = ((UsbCamera) connectedCameraObject).getCameraModel();
			resolutionList = ((UsbCamera) connectedCameraObject).getCameraResolutionList().toArray(new String[0]);
			resolutionValue = ((UsbCamera) connectedCameraObject).getResolution();
			int[] updateInfo = ((UsbCamera) connectedCameraObject).getUpdateInfoDetails();
			// Index 37 exists only for arrays longer than 37; otherwise the mode falls back to 0.
			cameraMode = (updateInfo != null && updateInfo.length > 37) ? updateInfo[37] : 0;
			cameraImageFrequency = ((UsbCamera) connectedCameraObject).getImageFrequency();
			exposureMode = ((UsbCamera) connectedCameraObject).getExposureMode();


			// Keep only resolutions with a height of at least 720 (or an unparsable height)
			if (resolutionList != null) {
				List<String> temp = new ArrayList<>();
				for (String res : resolutionList) {
					if (res == null) {
						continue;
					}
					String[] xy = res.split("x");
					if (xy == null) {
						continue;
					}
					if (xy.length >= 2) {
						try {
							if (Integer.parseInt(xy[1]) >= 720) {
								temp.add(res);
							}
						}catch (Exception e){
							temp.add(res);
						}
					}
				}
				resolutionList = temp.toArray(new String[temp.size()]);
			}


			// USB modes are taken as reported, with no filtering.
			modes = ((UsbCamera) connectedCameraObject).getSupportedCameraModes();
		}
	}

	public int getBrightness() {
		return brightness;
	}

	/**
	 * The cached value is assigned before the command, so if the command throws, the cache still
	 * holds the new value; the contrast and exposure setters behave the same way.
	 */
	public void setBrightness(int val) throws IOException {
		brightness = val;
		if (connectedCameraObject instanceof WiFiCamera) {
			((WiFiCamera) connectedCameraObject).sendSetBrightnessCmd(val);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setBrightness(val);
		}
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int val) throws IOException {
		contrast = val;
		if (connectedCameraObject instanceof WiFiCamera) {
			((WiFiCamera) connectedCameraObject).sendSetContrastCmd(val);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setContrast(val);
		}
	}

	public int getExposureValue() {
		return exposureValue;
	}

	public void setExposureValue(int val) throws IOException {
		exposureValue = val;
		if (connectedCameraObject instanceof WiFiCamera) {
			((WiFiCamera) connectedCameraObject).sendSetExposureCmd(val);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setExposure(val);
		}
	}

	public CameraModel getCameraModel() {
		return cameraModel;
	}

	public void setCameraModel(CameraModel model) {
		cameraModel = model;
	}

	/**
	 * Null is replaced by an empty array that is stored, so this never returns null; the returned
	 * array is the cached one itself.
	 */
	public String[] getResolutionList() {
		if (resolutionList == null) {
			resolutionList = new String[] {};
		}
		return resolutionList;
	}

	public void setResolutionList(String[] list) {
		resolutionList = list;
	}

	public String getResolutionValue() {
		return resolutionValue;
	}

	/**
	 * For Wi-Fi, val must be a table position: its description comes from resolutionValueMap (null
	 * if absent) and Integer.parseInt(val) throws on non-numeric input after the field has already
	 * changed.
	 */
	public void setResolutionValue(String val) throws IOException {
		resolutionValue = val;
		if (connectedCameraObject instanceof WiFiCamera) {
			CameraResolution res = CameraResolution.parseResolutionDesc(resolutionValueMap.get(val), Integer.parseInt(val));
			((WiFiCamera) connectedCameraObject).sendSetResolutionCmd(res);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setResolution(val);
		}
	}

	/**
	 * Returns val if listed, else the default if listed, else the first entry; for list
	 * ["1280x720","3840x2160"] and val "1920x1080" it returns "1280x720". An empty list returns
	 * val, or the default when val is empty.
	 */
	public String correctUsbResolutionString(String val) {
		if (val == null || val.isEmpty()) {
			val = DEFAULT_USB_RESOLUTION_STRING;
		}
		String[] candidate = getResolutionList();
		if (candidate == null || candidate.length <= 0) {
			candidate = new String[] {val};
		}
		// candidate can be the cached resolutionList array, so this replacement also changes the
		// cache.
		if (candidate[0] == null || candidate[0].isEmpty()) {
			candidate[0]= DEFAULT_USB_RESOLUTION_STRING;
		}
		List<String> cadL = Arrays.asList(candidate);
		if (cadL.contains(val)) {
			return val;
		}
		if (cadL.contains(DEFAULT_USB_RESOLUTION_STRING)) {
			return DEFAULT_USB_RESOLUTION_STRING;
		}
		return candidate[0];
	}

	/**
	 * Never returns null: on a lookup miss it logs and returns the previous resolved description,
	 * initially the default.
	 */
	public String getResolutionString() {
		String resolutionString = getResolutionBasedOnIndexIndex(resolutionValue);
		if (resolutionString == null) {
			Log.d(TAG, "resolutionString = null , resolutionLast = " + resolutionLast);
		} else {
			resolutionLast = resolutionString;
		}

		return resolutionLast;
	}

	public int getCameraMode() {
		return cameraMode;
	}

	/**
	 * The index is normalized through CameraMode, and the stored value is ma.index() rather than
	 * the raw val.
	 */
	public void setCameraMode(int val) throws IOException {
		CameraMode ma = CameraMode.fromIndex(val);
		cameraMode = ma.index();
		if (connectedCameraObject instanceof WiFiCamera) {
			((WiFiCamera) connectedCameraObject).sendSetPreviewModeCmd(ma);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setCameraMode(ma.index());
		}
	}

	public int getCameraImageFrequency() {
		return cameraImageFrequency;
	}

	public void setCameraImageFrequency(int val) throws IOException {
		cameraImageFrequency = val;
		if (connectedCameraObject instanceof WiFiCamera) {
			// Converts the raw value back to a CameraFlicker, matching the cmdVal read in
			// updateInfo.
			CameraFlicker fl = CameraFlicker.fromCmdVal(val);
			((WiFiCamera) connectedCameraObject).sendSetFlickerCmd(fl);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setImageFrequency(val);
		}
	}

	public int getExposureMode() {
		return exposureMode;
	}

	public void setExposureMode(int val) throws IOException {
		exposureMode = val;
		if (connectedCameraObject instanceof WiFiCamera) {
			// Only 1 enables auto exposure for Wi-Fi; any other value disables it, while USB
			// cameras receive the raw int.
			boolean bExp = val == 1 ? true : false;
			((WiFiCamera) connectedCameraObject).sendSetExposureModeCmd(bExp);
		} else if (connectedCameraObject instanceof UsbCamera) {
			((UsbCamera) connectedCameraObject).setExposureMode(val);
		}
	}

	public int[] getBrightnessRange() {
		return brightnessRange;
	}

	public void setBrightnessRange(int[] brightnessRange) {
		this.brightnessRange = brightnessRange;
	}

	public int[] getContrastRange() {
		return contrastRange;
	}

	public void setContrastRange(int[] contrastRange) {
		this.contrastRange = contrastRange;
	}

	public int[] getExposureRange() {
		return exposureRange;
	}

	public void setExposureRange(int[] exposureRange) {
		this.exposureRange = exposureRange;
	}

	/**
	 * Returns "0" when the key is null or not in the map.
	 */
	public String getResolutionIndex(String key) {
		String val = "0";
		if (resolutionIndexMap != null && key != null && resolutionIndexMap.containsKey(key)) {
			val = resolutionIndexMap.get(key);
		}
		return val;
	}

	/**
	 * Returns null on a miss, which getResolutionString uses to fall back to resolutionLast.
	 */
	public String getResolutionBasedOnIndexIndex(String key) {
		String val = null;
		if (resolutionValueMap != null && key != null && resolutionValueMap.containsKey(key)) {
			val = resolutionValueMap.get(key);
		}
		return val;
	}

	public String[] getModes() {
		// A null or empty mode list is replaced by a single "Normal Mode" entry and stored.
		if (modes == null || modes.length <= 0) {
			modes = new String[] {
					"Normal Mode"
			};
		}
		return modes;
	}

	public boolean isAutoBrightness() {
		return isAutoBrightness;
	}

	public void setAutoBrightness(boolean autoBrightness) {
		isAutoBrightness = autoBrightness;
	}

	public boolean isAutoContrast() {
		return isAutoContrast;
	}

	public void setAutoContrast(boolean autoContrast) {
		isAutoContrast = autoContrast;
	}

	public boolean isAutoExposure() {
		return isAutoExposure;
	}

	public void setAutoExposure(boolean autoExposure) {
		isAutoExposure = autoExposure;
	}
}
