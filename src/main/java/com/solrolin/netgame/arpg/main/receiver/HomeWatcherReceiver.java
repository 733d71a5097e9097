/*
 * Watches for the Home key by registering a broadcast receiver for the system's
 * close-system-dialogs broadcast and reading its "reason" extra. A "homekey" reason calls
 * onHomePressed on the listener, and a "recentapps" reason calls onHomeLongPressed. Other reasons
 * are ignored. The listener is read each time a broadcast arrives, so it can be set before or
 * after startWatch. startWatch registers the receiver on the given context and stopWatch
 * unregisters it, so the two calls must come in pairs.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcherReceiver {
	private Context context;
	private IntentFilter intentFilter;
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;
	
	public HomeWatcherReceiver(Context context) {
		this.context = context;
		// The receiver and filter are built once here, so repeated startWatch and stopWatch calls
		// reuse the same objects.
		receiver = new InnerReceiver();
		intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	
	/**
	 * 监听home键
	 * @param onHomePressedListener
	 */
	public void setOnHomePressedListener(
			OnHomePressedListener onHomePressedListener) {
		listener = onHomePressedListener;
	}
	
	 public void startWatch() {
	        if (receiver != null) {
	            context.registerReceiver(receiver, intentFilter);
	        }
	    }

	    public void stopWatch() {
	        if (receiver != null) {
	            context.unregisterReceiver(receiver);
	        }
	    }

	/** 
     * 监听Home的广播
     */
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    // With no listener set, broadcasts are received but dropped; a missing reason
                    // extra is dropped the same way.
                    if (listener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            listener.onHomePressed();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            listener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
    
    public interface OnHomePressedListener {
        public void onHomePressed();

        public void onHomeLongPressed();
    }
}
