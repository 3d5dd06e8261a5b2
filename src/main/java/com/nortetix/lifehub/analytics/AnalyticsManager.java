/*
 * Sends named custom events to the Kontagent analytics library, with category, action, label and
 * value as optional parameters. The shorter logEvent overloads pass null for the arguments they
 * lack, and stop ends the session.
 */
package com.nortetix.lifehub.analytics;

import com.kontagent.Kontagent;

import java.util.HashMap;

public class AnalyticsManager {
    /**
     * Standard category strings for the category argument of logEvent.
     */
    public static final String AnalyticsEventCategoryDownloadsUse = "DownloadsUse";
    public static final String AnalyticsEventCategoryDreambookUse = "DreambookUse";
    public static final String AnalyticsEventCategoryGamePlay = "GamePlay";
    public static final String AnalyticsEventCategoryMainMenuUse = "MainMenuUse";
    public static final String AnalyticsEventCategoryNewsUse = "NewsUse";
    public static final String AnalyticsEventCategoryUserActions = "UserActions";
    public static final String AnalyticsEventCategoryVideosUse = "VideosUse";
    public static final String AnalyticsEventCategoryWhatsHotUse = "WhatsHotUse";

    /**
     * An instance method, unlike the static logEvent calls.
     */
    public void stop() {
        Kontagent.stopSession();
    }

    public static void logEvent(String eventName, String category, String action) {
        logEvent(eventName, category, action, null);
    }

    public static void logEvent(String eventName, String category, String action, String label) {
        logEvent(eventName, category, action, label, null);
    }

    /**
     * Each non-null argument is stored under its own key and nulls are left out rather than sent
     * empty, so logEvent("Play", "GamePlay", "start") sends only st1 and st2.
     */
    public static void logEvent(String eventName, String category, String action, String label, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (category != null) {
            params.put("st1", category);
        }
        if (action != null) {
            params.put("st2", action);
        }
        if (label != null) {
            params.put("st3", label);
        }
        if (value != null) {
            params.put("v", value);
        }
        Kontagent.customEvent(eventName, params);
    }
}
