/*
 * Keeps one lazily created registry of float buttons for the process. show and hide call each
 * registered callback in registration order, on the calling thread.
 */
package com.belvitec.innotechgamesdk;

import com.belvitec.innotechgamesdk.listeners.UHFloatCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides and shows every registered float button at once.
 */
public class UHFloatActionController {
    private static UHFloatActionController instance;
    private List<UHFloatCallBack> floatCallBacks = new ArrayList<>();

    public static synchronized UHFloatActionController getInstance() {
        if (instance == null) {
            instance = new UHFloatActionController();
        }
        return instance;
    }

    public void registerFloatCallBack(UHFloatCallBack callBack) {
        // Nothing checks for duplicates, so a callback registered twice is called twice, and
        // nothing removes a callback.
        floatCallBacks.add(callBack);
    }

    public void show() {
        for (UHFloatCallBack callBack : floatCallBacks) {
            callBack.show();
        }
    }

    public void hide() {
        for (UHFloatCallBack callBack : floatCallBacks) {
            callBack.hide();
        }
    }
}
