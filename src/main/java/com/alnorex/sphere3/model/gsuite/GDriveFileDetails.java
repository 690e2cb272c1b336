/*
 * Holds the kind, id, name and MIME type of one Drive file, set once by the constructor and never
 * changed afterwards.
 */
package com.alnorex.sphere3.model.gsuite;

/**
 * One entry of a Google Drive files list, as util/JsonParser reads it.
 */
public class GDriveFileDetails {

    private String kind;
    private String id;
    private String name;
    private String mimeType;

    public GDriveFileDetails(String kind, String id, String name, String mimeType) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }
}
