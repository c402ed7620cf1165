/*
 * Stand-in for the Adjust tracker (com.adjust.sdk.Adjust), for running and testing the SDK here.
 * Nothing is sent: tracked events are kept in a list that a run or test reads (and may clear)
 * through getTrackedEvents().
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }
}
