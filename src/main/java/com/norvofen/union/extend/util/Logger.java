/*
 * Logs debug and info messages under one fixed tag. When DEBUG is set, each message is prefixed
 * with the calling class and method, as "Class::method" followed by a tab; otherwise the bare
 * message is logged at the same level.
 */
package com.norvofen.union.extend.util;

import android.util.Log;

public class Logger {
    public static boolean DEBUG = false;
    private final static String TAG = "JoyGameAnd";

    public static void d(String message){
        if(DEBUG){
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            // traces[3] is the caller of this method
            if(traces.length < 4 || traces[3].getClassName() == null || traces[3].getMethodName() == null){
                Log.d(TAG, message);
            }else{
                Log.d(TAG, traces[3].getClassName() + "::" + traces[3].getMethodName() + "\t" + message);
            }
        }else{
            Log.d(TAG, message);
        }
    }

    public static void i(String message){
        if(DEBUG){
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            // traces[3] is the caller of this method
            if(traces.length < 4 || traces[3].getClassName() == null || traces[3].getMethodName() == null){
                Log.i(TAG, message);
            }else{
                Log.i(TAG, traces[3].getClassName() + "::" + traces[3].getMethodName() + "\t" + message);
            }
        }else{
            Log.i(TAG, message);
        }
    }
}
