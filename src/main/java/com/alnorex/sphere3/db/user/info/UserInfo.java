/*
 * Read-only view of a stored user record with one accessor per user attribute, implemented by
 * UserData.
 */
package com.alnorex.sphere3.db.user.info;

public interface UserInfo {

    int autoID();
    String emailID();
    String password();
    String userName();
    String loginType();
    boolean isLogout();
    String defaultDrive();
    String parentFolderID();
    String schoolName();
    String schoolLocation();
    String teacherOf();
    String subjectStrList();
}
