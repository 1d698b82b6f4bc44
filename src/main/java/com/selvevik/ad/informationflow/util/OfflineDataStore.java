package com.selvevik.ad.informationflow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvevik.ad.controller.count.CountDataBackup;

import com.selvevik.ad.util.L;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * Reads back the reports that CountDataBackup kept because they could not be sent.
 */
final class OfflineDataStore {

    private SharedPreferences prefs;
    /**
     * The keys of the last read, so clearOfflineData removes only those.
     */
    private Map<String, ?> entries;

    void open(Context context) {
        prefs = context.getSharedPreferences(CountDataBackup.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored reports as one JSON array of report arrays, "" when there are none
     */
    String readOfflineData() {
        // open must come first, or prefs is null.
        entries = prefs.getAll();
        if (entries.isEmpty()) {
            return "";
        }
        JSONArray reports = new JSONArray();
        for (Object report : entries.values()) {
            try {
                reports.put(new JSONArray(String.valueOf(report)));
            } catch (JSONException e) {
                // A value that is not a JSON array is left out of the send, but it stays stored
                // until the clear.
                L.e("AdsMOGO SDK", "broken offline report", e);
            }
        }
        return reports.toString();
    }

    /**
     * Removes the reports that readOfflineData returned; reports saved since then stay.
     */
    boolean clearOfflineData() {
        SharedPreferences.Editor editor = prefs.edit();
        // Only valid after readOfflineData and before close; entries is null otherwise.
        for (String key : entries.keySet()) {
            editor.remove(key);
        }
        return editor.commit();
    }

    void close() {
        prefs = null;
        entries = null;
    }
}
