/*
 * Rationale for PermissionUtil.askForOverlay, naming what wants to draw over other apps.
 */
package com.norvofen.union.extend.permission;

import android.content.Context;

import com.norvofen.union.extend.util.ResUtil;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

public class OverlayRationale implements Rationale<Void> {
	/**
	 * Kept from construction and filled into the message at every showing, so the same instance
	 * shows the same name each time it is asked.
	 */
	private final String name;

	public OverlayRationale(String name){
		this.name = name;
	}

	@Override
	public void showRationale(Context context, Void data, RequestExecutor executor) {
		// The name fills the resource's format argument; continue or cancel then reach executor
		// through the shared dialog.
		RuntimeRationale.showDialog(context, ResUtil.getStringWithContext("message_permission_overlay_rationale", context, name), executor);
	}
}
