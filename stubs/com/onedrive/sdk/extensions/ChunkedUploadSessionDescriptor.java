// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. What an upload session is asked for; the local drive needs nothing
// from it.
package com.onedrive.sdk.extensions;

public class ChunkedUploadSessionDescriptor {
}
