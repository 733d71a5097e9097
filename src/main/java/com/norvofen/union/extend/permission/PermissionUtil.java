/*
 * Wraps AndPermission runtime, install and overlay requests and forwards each outcome to
 * caller-supplied Actions; exceptions thrown by those Actions are printed and swallowed. init must
 * run first with an activity, and only the first activity is kept; string array resources may
 * replace the default and necessary permission lists. When a permission is permanently denied, a
 * dialog offers the system settings screen. In that case the callbacks wait in fields until the
 * host forwards the matching onActivityResult.
 */
package com.norvofen.union.extend.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.norvofen.union.extend.util.ResUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.List;

public class PermissionUtil {
	
	/**
	 * Request code for the system settings screen; the host activity must pass its
	 * onActivityResult calls here so this code can be matched.
	 */
	private static final int REQ_CODE_PERMISSION = 12121;
	private static PermissionUtil instance;
	public static PermissionUtil getInstance(){
		if(instance == null){
			instance = new PermissionUtil();
		}
		return instance;
	}
	
	private Activity activity;
	/**
	 * The list askForDefaultPermission requests; init may replace it with a string array resource.
	 */
	private String[] defaultRequestPermission = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Subset whose denial counts as failure in askForDefaultPermission; denial of any other
	 * default permission still reports success.
	 */
	private String[] necessaryRequestPermission = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	/**
	 * Only the first activity is stored, and later calls change nothing; every request method
	 * depends on this having run. A missing resource array leaves the built-in list in place.
	 */
	public void init(Activity activity){
		if(this.activity == null){
			this.activity = activity;
			String[] tmp = ResUtil.getStringArrayWithContext("permission_ovvride_default_permission", activity);
			if(tmp != null){
				defaultRequestPermission = tmp;
			}
			tmp = ResUtil.getStringArrayWithContext("permission_ovvride_necessary_permission", activity);
			if(tmp != null){
				necessaryRequestPermission = tmp;
			}
		}
	}
	
	/**
	 * Shows a non-cancelable dialog listing the display names of the denied permissions, one per
	 * line. Choosing settings stores the permissions and both callbacks, then opens the settings
	 * screen, so the outcome is decided in onActivityResult. Choosing cancel calls denied at once.
	 */
	private void jumpToSystemSetting(final List<String> permissions, final Action granted, final Action denied){
		List<String> permissionNames = Permission.transformText(activity, permissions);
		String message = ResUtil.getStringWithContext("message_permission_always_failed", activity, TextUtils.join("\n", permissionNames));
		new AlertDialog.Builder(activity).setCancelable(false)
				.setTitle(ResUtil.getStringWithContext("message_permission_title_dialog", activity))
				.setMessage(message)
				.setPositiveButton(ResUtil.getStringWithContext("message_permission_setting", activity), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						jumpToSettingCache = permissions;
						jumpToSettingGranted = granted;
						jumpToSettingDenied = denied;
						AndPermission.with(activity).runtime().setting().start(REQ_CODE_PERMISSION);
					}
				})
				.setNegativeButton(ResUtil.getStringWithContext("message_permission_cancel", activity), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(denied != null){
							try {
								denied.onAction(permissions);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				})
				.show();
	}
	
	public void askForDefaultPermission(final Action granted, final Action denied){
		AndPermission.with(activity).runtime().permission(getDefaultRequestPermission())
				.rationale(new RuntimeNecessaryRationale())
				.onGranted(new Action<List<String>>(){
					@Override
					public void onAction(List<String> permissions) {
						if(granted != null){
							try {
								granted.onAction(permissions);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).onDenied(new Action<List<String>>(){
					@Override
					public void onAction(List<String> permissions) {
						// Example: with the built-in lists, denying only READ_PHONE_STATE finds no
						// necessary entry, so granted runs and receives the denied list.
						boolean bNecessaryFailed = false;
						for(String necessaryPermission : necessaryRequestPermission){
							if(permissions.contains(necessaryPermission)){
								bNecessaryFailed = true;
								break;
							}
						}
						if(bNecessaryFailed){
							// Only permanently denied permissions lead to the settings dialog,
							// since asking again would not bring up the system prompt; otherwise
							// denied is called directly.
							if(AndPermission.hasAlwaysDeniedPermission(activity, permissions)){
								jumpToSystemSetting(permissions, granted, denied);
							}else{
								if(denied != null){
									try {
										denied.onAction(permissions);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							// only optional permissions were denied
							if(granted != null){
								try {
									granted.onAction(permissions);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
	}
	
	public void askForInstallApk(String path){
		AndPermission.with(activity)
				.install()
				.file(new File(path))
				.rationale(new InstallRationale())
				.onGranted(new Action<File>(){
					@Override
					public void onAction(File data) {
						
					}
				})
				.onDenied(new Action<File>(){
					@Override
					public void onAction(File data) {
						
					}
				})
				.start();
	}
	
	/**
	 * Overlay request whose rationale shows the given name; each result is forwarded to the
	 * matching caller Action if that Action is not null.
	 */
	public void askForOverlay(String name, final Action granted, final Action denied){
		AndPermission.with(activity)
				.overlay()
				.rationale(new OverlayRationale(name))
				.onGranted(new Action<Void>(){
					@Override
					public void onAction(Void data) {
						if(granted != null){
							try {
								granted.onAction(data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				})
				.onDenied(new Action<Void>(){
					@Override
					public void onAction(Void data) {
						if(denied != null){
							try {
								denied.onAction(data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				})
				.start();
	}
	
	/**
	 * Unlike askForDefaultPermission, a denial of any permission here counts as failure.
	 */
	public void askForPermission(final Action granted, final Action denied, String... permissions){
		AndPermission.with(activity).runtime().permission(permissions)
				.rationale(new RuntimeRationale())
				.onGranted(new Action<List<String>>(){
					@Override
					public void onAction(List<String> permissions) {
						if(granted != null){
							try {
								granted.onAction(permissions);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).onDenied(new Action<List<String>>(){
					@Override
					public void onAction(List<String> permissions) {
						if(AndPermission.hasAlwaysDeniedPermission(activity, permissions)){
							jumpToSystemSetting(permissions, granted, denied);
						}else{
							if(denied != null){
								try {
									denied.onAction(permissions);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
	}
	
	public String[] getDefaultRequestPermission(){
		return defaultRequestPermission;
	}
	public String[] getNecessaryRequestPermission(){
		return necessaryRequestPermission;
	}
	
	/**
	 * True only if every given permission is currently held.
	 */
	public boolean judgmentPermission(String... permissions){
		return AndPermission.hasPermissions(activity, permissions);
	}
	
	private List<String> jumpToSettingCache = null;
	private Action jumpToSettingGranted = null;
	private Action jumpToSettingDenied = null;
	/**
	 * Ignores other request codes and any result that arrives with no pending settings visit.
	 * Granted runs only if all cached permissions are now held; otherwise denied runs. The fields
	 * are cleared afterwards, so a repeated result cannot fire the callbacks twice.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_CODE_PERMISSION){
			if(jumpToSettingCache != null){
				String[] permissions = jumpToSettingCache.toArray(new String[jumpToSettingCache.size()]);
				if(AndPermission.hasPermissions(activity, permissions)){
					if(jumpToSettingGranted != null){
						try {
							jumpToSettingGranted.onAction(jumpToSettingCache);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					if(jumpToSettingDenied != null){
						try {
							jumpToSettingDenied.onAction(jumpToSettingCache);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				jumpToSettingCache = null;
				jumpToSettingGranted = null;
				jumpToSettingDenied = null;
			}
		}
	}
}
