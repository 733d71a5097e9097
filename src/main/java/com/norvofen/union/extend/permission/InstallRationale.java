/*
 * Rationale for PermissionUtil.askForInstallApk, shown when the app may not install packages yet.
 */
package com.norvofen.union.extend.permission;

import android.content.Context;

import com.norvofen.union.extend.util.ResUtil;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;

public class InstallRationale implements Rationale<File> {
	@Override
	public void showRationale(Context context, File data, RequestExecutor executor) {
		RuntimeRationale.showDialog(context, ResUtil.getStringWithContext("message_permission_install_rationale", context), executor);
	}
}
