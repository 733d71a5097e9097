/*
 * Resolves resources by name at runtime through Resources.getIdentifier in the context's own
 * package, so a lookup returns 0 rather than failing when a name is absent.
 */
package com.norvofen.union.extend.util;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ResUtil {

    public static int getDrawableByName(String key, Context context){
        return getId(key, "drawable", context);
    }

    /**
     * Same lookup, taking the context first and the name last.
     */
    public static int getId(Context context, String type, String name){
        return getId(name, type, context);
    }

    public static int getId(String name, String type, Context context){
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdByName(String key, Context context){
        return getId(key, "id", context);
    }

    public static int getLayoutIdByName(String key, Context context){
        return getId(key, "layout", context);
    }

    /**
     * Returns null when no array of that name exists, which PermissionUtil.init relies on to keep
     * its built-in lists.
     */
    public static String[] getStringArrayWithContext(String key, Context context){
        String[] result = null;
        int id = getId(key, "array", context);
        if(id != 0){
            result = context.getResources().getStringArray(id);
        }
        return result;
    }

    public static int getStringIdByName(String key, Context context){
        return getId(key, "string", context);
    }

    /**
     * The objs fill the string's format placeholders. An unknown key passes id 0, which getString
     * rejects with Resources.NotFoundException.
     */
    public static String getStringWithContext(String key, Context context, Object... objs){
        return context.getString(getStringIdByName(key, context), objs);
    }

    /**
     * Uses the Unity player's current activity as the context.
     */
    public static String getStringWithUnityContext(String key, Object... objs){
        return getStringWithContext(key, UnityPlayer.currentActivity, objs);
    }
}
