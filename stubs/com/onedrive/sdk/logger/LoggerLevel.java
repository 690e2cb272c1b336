// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. How much the client logs.
package com.onedrive.sdk.logger;

public enum LoggerLevel {
    Error,
    Debug
}
