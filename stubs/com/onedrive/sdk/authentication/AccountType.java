// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The kind of Microsoft account signed in.
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount,
    ActiveDirectory
}
