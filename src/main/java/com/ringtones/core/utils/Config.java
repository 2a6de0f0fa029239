/*
 * Holds the constants read by AppConfig and the core code: the storage folder name, the ad
 * settings and two base URLs. One URL is for API calls and the other for audio files.
 */
package com.ringtones.core.utils;

/**
 * The app's shared settings. Both backend URLs point at the backend stand-in on this machine
 * (stubs/backend, see the README).
 */
public class Config {

    public static final String folderName = "Ringtones";
    public static final boolean useAdMob = false;
    public static final String adMobBannerId = "";
    public static final String facebookBannerId = "";
    public static final String apiBaseUrl = "http://localhost:8089/api/";
    /**
     * A song's path from the API is appended to this, so a path a.mp3 streams from the files/a.mp3
     * address.
     */
    public static final String fileBaseUrl = "http://localhost:8089/files/";
}
