/*
 * Stand-in for the Norvofen union SDK's PropertyUtil: reads the SDK config from the properties
 * asset norvofen_config.properties, once. getConfig gives a key's value, or the default when the
 * key, the asset or the context is missing; a null key gives the whole config as JSON text.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public class PropertyUtil {
    public static final String CONFIG_ASSET = "norvofen_config.properties";
    private static Properties config = null;

    public static String getConfig(Context context, String key, String defaultValue) {
        if (config == null) {
            if (context == null) {
                return defaultValue;
            }
            Properties loaded = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w("PropertyUtil", "no SDK config: " + e);
            }
            config = loaded;
        }
        if (key == null) {
            return new JSONObject((Map) config).toString();
        }
        return config.getProperty(key, defaultValue);
    }
}
