package com.alnorex.sphere3.activity;

class CameraScreenActivity$23 implements Runnable {
    final CameraScreenActivity activity;

    CameraScreenActivity$23(CameraScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
