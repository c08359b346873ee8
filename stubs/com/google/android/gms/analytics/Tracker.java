// Stand-in for Google Analytics' Tracker: hits are written to the log (tag "Tracker"), nothing is sent.
// The screen name set last goes with every later hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    /**
     * Public here; real trackers come from GoogleAnalytics.newTracker.
     */
    public Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        Log.i("Tracker", "hit " + hit);
    }
}
