/*
 * Turns Google Drive file-list JSON into model objects and can log any JSON tree for inspection.
 * Both Drive parsers read the "files" array and build one entry for each accepted element.
 * parseGDriveMetaDataFileDetails also drops trashed items and keeps only images, videos and PDFs
 * that have thumbnails, plus folders, filling sizes and links per kind. A JSONException stops the
 * loop, and the entries built so far are returned.
 */
package com.alnorex.sphere3.util;

import android.util.Log;

import com.alnorex.sphere3.model.gsuite.GDriveFileDetails;
import com.alnorex.sphere3.model.gsuite.GDriveMetaDataFileDetails;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static final String TAG = "JsonParser";

    /**
     * Walks the object recursively: nested objects and arrays of objects are descended into, and
     * every other value is logged as a string.
     */
    public static void parseJson(JSONObject response) {
        if (response != null) {
            Iterator<String> iter = response.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {

                    if (response.get(key) instanceof JSONArray) {
                        JSONArray jsonArray = response.getJSONArray(key);
                        int length = jsonArray.length();
                        for(int i = 0; i < length; i++)
                        {
                            // Every array element is read as an object; a non-object element
                            // throws and is caught below, and the rest of that array is skipped
                            // before the walk moves to the next key.
                            JSONObject obj = jsonArray.getJSONObject(i);
                            parseJson(obj);
                        }
                    } else if (response.get(key) instanceof JSONObject) {
                        JSONObject jsonObject = response.getJSONObject(key);
                        parseJson(jsonObject);
                    } else {
                        Log.d(TAG,  "Json Response = " + response.getString(key));
                    }
                } catch (Throwable e) {
                    // Logs the value that failed; a second failure here is dropped so the walk
                    // continues.
                    try {
                        Log.d(TAG,  "Json Response exception = " + response.getString(key));
                    } catch (Exception e1) {
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each element must carry kind, id, name and mimeType; a missing one ends parsing with the
     * earlier elements kept, and a missing "files" array gives an empty list.
     */
    public static ArrayList<GDriveFileDetails> parseGDriveFileDetails(JSONObject response) {
        ArrayList<GDriveFileDetails> fileList = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("files");
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GDriveFileDetails gDriveFileDetails = new GDriveFileDetails(jsonObject.getString("kind"),
                        jsonObject.getString("id"),
                        jsonObject.getString("name"),
                        jsonObject.getString("mimeType"));
                fileList.add(gDriveFileDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fileList;

    }

    public static ArrayList<GDriveMetaDataFileDetails> parseGDriveMetaDataFileDetails(JSONObject response ) {

        ArrayList<GDriveMetaDataFileDetails> fileList = new ArrayList<GDriveMetaDataFileDetails>();
        try {
            JSONArray jsonArray = response.getJSONArray("files");


                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only entries whose trashed flag is false are considered; a missing flag
                    // throws and ends the loop.
                    if (jsonObject != null && jsonObject.get("trashed").equals(false)) {
                        String mime = jsonObject.getString("mimeType");
                        // Requires hasThumbnail to be true and a MIME type naming image, video or
                        // pdf; anything else is checked for a folder type below.
                        if ((Boolean) jsonObject.get("hasThumbnail") && (mime.contains("image") || mime.contains("video") || mime.contains("pdf"))) {
                            JSONObject resolution = null;
                            // Videos read width and height from videoMediaMetadata and images from
                            // imageMediaMetadata; PDFs have no metadata and get 100 by 100.
                            if (jsonObject.getString("mimeType").contains("video")) {
                                resolution = jsonObject.getJSONObject("videoMediaMetadata");
                            } else if (jsonObject.getString("mimeType").contains("image")) {
                                resolution = jsonObject.getJSONObject("imageMediaMetadata");
                            } else if (jsonObject.getString("mimeType").contains("pdf")) {
                                resolution = null;
                            }

                            // The thumbnail, view link, timestamps and first parent id are all
                            // required; the account tag is the fixed string "gmailLogin", and the
                            // three arguments before the parent id are null, false and false.
                            GDriveMetaDataFileDetails gDriveFileDetails = new GDriveMetaDataFileDetails(jsonObject.getString("kind"),
                                    jsonObject.getString("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("mimeType"),
                                    jsonObject.getString("thumbnailLink"),
                                    resolution != null ? resolution.getInt("width") : 100,
                                    resolution != null ? resolution.getInt("height") : 100,
                                    jsonObject.getString("webViewLink"),
                                    "gmailLogin",
                                    jsonObject.getString("createdTime"), jsonObject.getString("modifiedTime"), null, false, false, (String) jsonObject.getJSONArray("parents").get(0));

                            fileList.add(gDriveFileDetails);
                        } else if (jsonObject.getString("mimeType").contains("folder")) {
                            GDriveMetaDataFileDetails gDriveFileDetails = new GDriveMetaDataFileDetails(jsonObject.getString("kind"),
                                    jsonObject.getString("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("mimeType"),
                                    null,
                                    0,
                                    0,
                                    null,
                                    "gmailLogin",
                                    jsonObject.getString("createdTime"), jsonObject.getString("modifiedTime"), null, false, false, (String) jsonObject.getJSONArray("parents").get(0));
                            fileList.add(gDriveFileDetails);
                        }
                    }
                }
            } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "files size from GDrive = " + fileList.size());
        return fileList;
    }
}
