package com.belvitec.innotechgamesdk.listeners;

/**
 * A float button that UHFloatActionController can hide and show.
 */
public interface UHFloatCallBack {
    void hide();

    void show();
}
