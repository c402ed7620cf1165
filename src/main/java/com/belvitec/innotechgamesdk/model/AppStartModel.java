package com.belvitec.innotechgamesdk.model;

/**
 * How many times the SDK has been started on this device.
 */
public class AppStartModel {
    private int startCount;

    public AppStartModel(int startCount) {
        this.startCount = startCount;
    }

    public int getStartCount() {
        return startCount;
    }
}
