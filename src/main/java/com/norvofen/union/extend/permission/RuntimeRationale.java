/*
 * Rationale for PermissionUtil.askForPermission: a dialog in PermissionUtil's style naming the
 * permissions, whose continue button asks Android again and whose cancel ends the request as
 * denied. The other rationales of this package show their text through showDialog.
 */
package com.norvofen.union.extend.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.norvofen.union.extend.util.ResUtil;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class RuntimeRationale implements Rationale<List<String>> {

	/**
	 * Name of the string resource that shows the permission names through its %1$s.
	 */
	protected String messageKey(){
		return "message_permission_rationale";
	}

	@Override
	public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
		List<String> permissionNames = Permission.transformText(context, permissions);
		showDialog(context, ResUtil.getStringWithContext(messageKey(), context, TextUtils.join("\n", permissionNames)), executor);
	}

	static void showDialog(Context context, String message, final RequestExecutor executor){
		new AlertDialog.Builder(context).setCancelable(false)
				.setTitle(ResUtil.getStringWithContext("message_permission_title_dialog", context))
				.setMessage(message)
				.setPositiveButton(ResUtil.getStringWithContext("message_permission_continue", context), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.execute();
					}
				})
				.setNegativeButton(ResUtil.getStringWithContext("message_permission_cancel", context), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.cancel();
					}
				})
				.show();
	}
}
