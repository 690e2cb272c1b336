// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The signed-in account.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {

    AccountType getAccountType();
}
