/*
 * Stand-in for the Tenjin install-tracking SDK, which is not served here: one instance per API
 * key keeps its store, user id, connections and the events sent; nothing leaves the device.
 */
package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenjinSDK {
    public enum AppStoreType {
        googleplay, amazon, other
    }

    private static final Map<String, TenjinSDK> instances = new HashMap<>();

    public AppStoreType appStore;
    public String customerUserId;
    public int connections = 0;
    /**
     * Each event as "name" or "name:value".
     */
    public final List<String> events = new ArrayList<>();

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        TenjinSDK instance = instances.get(apiKey);
        if (instance == null) {
            instance = new TenjinSDK();
            instances.put(apiKey, instance);
        }
        return instance;
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void connect() {
        connections++;
    }

    public void eventWithName(String name) {
        events.add(name);
    }

    public void eventWithNameAndValue(String name, int value) {
        events.add(name + ":" + value);
    }

    public void eventWithNameAndValue(String name, String value) {
        events.add(name + ":" + value);
    }
}
