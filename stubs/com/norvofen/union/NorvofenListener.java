/*
 * Stand-in for the Norvofen union SDK's result listener: each result arrives as JSON text
 * {code, info, data}.
 */
package com.norvofen.union;

public interface NorvofenListener {
    void onCallBack(String result);
}
