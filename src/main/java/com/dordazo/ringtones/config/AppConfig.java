/*
 * Re-exports Config's values under the names the app screens read. As a result, the screens and
 * the core code use one folder name, one set of ad ids and one API base URL.
 */
package com.dordazo.ringtones.config;

import com.ringtones.core.utils.Config;

/**
 * The settings the home screen reads; each shared value comes from Config.
 */
public class AppConfig {

    public static final String folderName = Config.folderName;
    public static final boolean useAdMob = Config.useAdMob;
    public static final String adMobBannerId = Config.adMobBannerId;
    public static final String facebookBannerId = Config.facebookBannerId;
    /**
     * Only the API base is exposed here; stream URLs are built from Config.fileBaseUrl directly.
     */
    public static final String baseUrl = Config.apiBaseUrl;
}
