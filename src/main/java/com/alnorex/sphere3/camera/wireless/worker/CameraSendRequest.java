/*
 * Pairs one outgoing packet with the future that CameraSocket completes with the matching reply,
 * or cancels on disconnect.
 */
package com.alnorex.sphere3.camera.wireless.worker;

import com.google.common.util.concurrent.SettableFuture;

public class CameraSendRequest
{
    private CameraPacket mRequest;
    private SettableFuture<CameraPacket> mResponse;
    
    public CameraSendRequest(CameraPacket request) {
        mRequest = request;
        mResponse = SettableFuture.create();
    }
    
    public CameraPacket packet() {
        return mRequest;
    }
    
    public SettableFuture<CameraPacket> responseFuture() {
        return mResponse;
    }
}
