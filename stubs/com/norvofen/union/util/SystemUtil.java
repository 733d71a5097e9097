/*
 * Stand-in for the Norvofen union SDK's SystemUtil: whether this app holds a permission.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {
    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
