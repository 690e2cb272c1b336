package com.alnorex.sphere3.callback;

public interface ResolutionCallback {
    void closeActivity();
    void expectReconnection();
    void restartWiFiPlayer();
    /**
     * Only the USB restart needs a resolution; the Wi-Fi restart takes none.
     */
    void restartUsbPlayer(String resolution);
    void stopWiFiPlayer();
}
