/*
 * Plain holder for an account's name, email, password, login type and default drive, set only
 * through the constructor and read through getters; nothing is checked, so any value may be null.
 */
package com.alnorex.sphere3.model;

/**
 * The signed-in account, kept as JSON (Gson) in SignInSharedPref and AccountSharedPref.
 * loginType is "localLogin", "gmailLogin", "microsoftLogin" or "oneDriveLogin".
 */
public class UserCredentials {

    private String userName;
    private String email;
    private String password;
    /**
     * Not checked against the four values listed above; whatever string is passed is kept.
     */
    private String loginType;
    private String defaultDrive;

    public UserCredentials(String userName, String email, String password, String loginType, String defaultDrive) {
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.loginType = loginType;
        this.defaultDrive = defaultDrive;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getDefaultDrive() {
        return defaultDrive;
    }
}
