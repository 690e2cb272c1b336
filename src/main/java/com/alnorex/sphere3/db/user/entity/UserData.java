/*
 * Holds one user's account, login and school profile as public fields, set by the constructor and
 * read back through the UserInfo accessors, one accessor per field. Because it is Serializable, an
 * instance can be written out whole, with every field included.
 */
package com.alnorex.sphere3.db.user.entity;

import com.alnorex.sphere3.db.user.info.UserInfo;

import java.io.Serializable;

public class UserData implements UserInfo, Serializable {

    /**
     * The constructor does not set this field, so it stays 0 until code assigns the public field
     * directly after creation.
     */
    public int autoID = 0;
    public String emailID;
    public String password;
    public String userName;
    public String loginType;
    public boolean logout;
    public String defaultDrive;
    public String parentFolderID;
    public String schoolName;
    public String schoolLocation;
    public String teacherOf;
    /**
     * A single string rather than a collection, and its accessor returns it unparsed.
     */
    public String subjectStrList;

    /**
     * Takes every field except autoID, in declaration order, and checks no argument, so null
     * values are stored as given.
     */
    public UserData(String emailID, String password, String userName, String loginType,
                    boolean logout, String defaultDrive, String parentFolderID, String schoolName, String schoolLocation,
                    String teacherOf, String subjectStrList) {
        this.emailID = emailID;
        this.password = password;
        this.userName = userName;
        this.loginType = loginType;
        this.logout = logout;
        this.defaultDrive = defaultDrive;
        this.parentFolderID = parentFolderID;
        this.schoolName = schoolName;
        this.schoolLocation = schoolLocation;
        this.teacherOf = teacherOf;
        this.subjectStrList = subjectStrList;
    }

    /**
     * The fields are public and mutable, so these accessors return whatever was last assigned,
     * which may differ from the constructor's values.
     */
    @Override
    public int autoID() {
        return autoID;
    }

    @Override
    public String emailID() {
        return emailID;
    }

    @Override
    public String password() { return password; }

    @Override
    public String userName() {
        return userName;
    }

    @Override
    public String loginType() {
        return loginType;
    }

    @Override
    public boolean isLogout() {
        return logout;
    }

    @Override
    public String defaultDrive() {
        return defaultDrive;
    }

    @Override
    public String parentFolderID() {
        return parentFolderID;
    }

    @Override
    public String schoolName() {
        return schoolName;
    }

    @Override
    public String schoolLocation() {
        return schoolLocation;
    }

    @Override
    public String teacherOf() {
        return teacherOf;
    }

    @Override
    public String subjectStrList() {
        return subjectStrList;
    }
}
