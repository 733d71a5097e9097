/*
 * Shows a non-cancelable progress dialog, hands payment to NetSDK.gotoPay after jumpDelay ms, and
 * closes itself finishDelay ms after that. All settings live in static fields that NetSDK fills
 * from payload.pro and pay, so they apply to whichever instance is open next.
 */
package com.solrolin.netgame.arpg.thirdparty.netsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PayLoadActivity extends Activity {

    /**
     * These defaults apply when payload.pro lacks a value. With them, payment starts 1 s after
     * onCreate and the activity finishes 11 s after it.
     */
    private static long jumpDelay = 1000;
    private static long finishDelay = 10000;
    private static String payInfo = null;
    private static String title = "";
    private static String content = "请稍候...";
    private ProgressDialog progressDialog;
    private PayloadHandler handler = null;

    private void gotoPay() {
        NetSDK.getInstance().gotoPay(payInfo);
    }

    public static void setContent(String content) {
        PayLoadActivity.content = content;
    }

    public static void setFinishDelay(long finishDelay) {
        PayLoadActivity.finishDelay = finishDelay;
    }

    public static void setJumpDelay(long jumpDelay) {
        PayLoadActivity.jumpDelay = jumpDelay;
    }

    public static void setPayInfo(String payInfo) {
        PayLoadActivity.payInfo = payInfo;
    }

    public static void setTitle(String title) {
        PayLoadActivity.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new PayloadHandler(this);
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it before
        // message 101 arrives.
        progressDialog = ProgressDialog.show(this, title, content, true, false);
        handler.sendEmptyMessageDelayed(100, jumpDelay);
    }

    @Override
    protected void onDestroy() {
        // A recreated instance queues its own messages, so this one's must not fire.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Holds the activity through a weak reference, so delayed messages still pending do not keep
     * it alive.
     */
    static class PayloadHandler extends Handler {

        WeakReference<PayLoadActivity> mActivity;

        PayloadHandler(PayLoadActivity activity) {
            mActivity = new WeakReference<PayLoadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayLoadActivity theAct = mActivity.get();
            switch (msg.what) {
                case 100:
                    // The finish timer is queued before gotoPay runs, so the close happens on
                    // schedule even while the payment UI is showing.
                    sendEmptyMessageDelayed(101, finishDelay);
                    theAct.gotoPay();
                    break;
                case 101:
                    theAct.progressDialog.dismiss();
                    theAct.finish();
                    break;
            }
        }
    }
}
