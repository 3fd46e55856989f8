/*
 * One eagerly created instance wraps a private SharedPreferences file. initInstance must get a
 * Context before any other method, since mPreferences stays null until then. Objects pass through
 * Gson, while longs and the environment are stored natively. Every write uses apply, so it reaches
 * disk asynchronously but is visible to reads at once.
 */
package com.sylatia.commonlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Singleton key-value store over SharedPreferences. Objects are kept as JSON.
 */
public class GenericPersistenceManager {

    private static final String PREFERENCES_NAME = "com.sylatia.commonlib";
    private static final String ENVIRONMENT = "ENVIRONMENT";

    private static final GenericPersistenceManager INSTANCE = new GenericPersistenceManager();

    private final Gson mGson = new Gson();
    private SharedPreferences mPreferences;

    public static GenericPersistenceManager getInstance() {
        return INSTANCE;
    }

    public void initInstance(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Serialised with the object's runtime class; read it back with get and a matching Type.
     */
    public void set(String key, Object object) {
        mPreferences.edit().putString(key, mGson.toJson(object)).apply();
    }

    /**
     * Reads back what set stored under key as the given type, or null when nothing is stored.
     */
    public Object get(String key, Type type) {
        String json = mPreferences.getString(key, null);
        return json == null ? null : mGson.fromJson(json, type);
    }

    public void setEnvironment(Environment environment) {
        mPreferences.edit().putString(ENVIRONMENT, environment.name()).apply();
    }

    public Environment getEnvironment() {
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return Environment.valueOf(mPreferences.getString(ENVIRONMENT, Environment.PRODUCTION.name()));
    }
}
