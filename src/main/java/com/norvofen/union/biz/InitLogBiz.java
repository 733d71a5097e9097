/*
 * Reports a one-time initialization event per key to a remote log endpoint, at most once per app
 * version code. addInitLog reads the version code and asks isSendLog whether the key is already
 * marked as sent in the "init_log_file" preferences. If it is not, a background pool thread posts
 * the app and channel ids, device model, total RAM and, when permitted, the device id. A non-empty
 * server reply marks the key as sent, and a version change wipes all marks.
 */
package com.norvofen.union.biz;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InitLogBiz {
	
	private static InitLogBiz instance = null;
	/**
	 * Each construction overwrites the static mContext shared by every instance, so the context
	 * passed most recently is the one all sends use.
	 */
	public InitLogBiz(Context context){
		mContext = context;
		spf = mContext.getSharedPreferences("init_log_file", Context.MODE_PRIVATE);
	}
	/**
	 * Only the first call creates the instance; the context argument of later calls is ignored.
	 */
	public static InitLogBiz getInstance(Context context){
		if(instance == null){
			instance = new InitLogBiz(context);
		}
		return instance;
	}
	
	private static Context mContext = null;
	private SharedPreferences spf = null;
	
	/**
	 * Returns true when the key has no "<version>_<key>" flag for the stored version. A new
	 * version clears every stored flag and records itself, so every key is sent again. Any
	 * preference error returns false, which skips the send.
	 */
	private boolean isSendLog(int version, String logKey){
		boolean bResult = true;
		try{
			int saveVersion = spf.getInt("init_log_version_key", 0);
			if(saveVersion == version){
				if(spf.getBoolean(saveVersion + "_" + logKey, false)){
					bResult = false;
				}
			}else{
				// new app version: forget which logs were already sent
				SharedPreferences.Editor editor = spf.edit();
				editor.clear();
				editor.commit();
				
				editor.putInt("init_log_version_key", version);
				editor.commit();
			}
		}catch(Exception e){
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	public void addInitLog(final String key){
		try{
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi =pm. getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			final int version = pi.versionCode;
			
			if(isSendLog(version, key)){
				FJThread.getCachedPool().execute(new Runnable(){

					@Override
					public void run() {
						TelephonyManager telephonymanager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
						String app_id = PropertyUtil.getConfig(mContext, "lt_appid", "");
						String channel_id = PropertyUtil.getConfig(mContext, "lt_channelid", "");
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("app_id", app_id);
						params.put("channel_id", channel_id);
						params.put("versionCode", version + "");
						if(SystemUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)){
							params.put("imei", telephonymanager.getDeviceId() + "");
						}
						params.put("type", key);
						params.put("mobile", Build.MODEL + "");
						params.put("ram", getTotalMemory() + "");
						try{
							String result = FJHttp.request("http://sdk-log.example:8100/game/addInitLog", params, "post");
							Log.i("InitLogBiz", ">> addInitLog() ---> " + result);
							
							// An empty reply leaves the flag unset, so the same key is posted
							// again on the next call.
							if(!"".equals(result)){
								SharedPreferences.Editor editor = spf.edit();
								editor.putBoolean(version + "_" + key, true);
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the first line of /proc/meminfo. For example, "MemTotal:  3882912 kB" splits to the
	 * value 3882912 in kB, and 3882912 / 1024 gives 3791 MB by integer division. An IOException
	 * yields 0.
	 */
	public long getTotalMemory() {

		long totalMemory = 0;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");

			BufferedReader reader = new BufferedReader(

					fileReader, 8192);

			String firstLine = reader.readLine();// meminfo

			String[] fields = firstLine.split("\\s+");

			totalMemory = Integer.parseInt(fields[1]);

			reader.close();

		} catch (IOException e) {

			e.printStackTrace();

		}
		totalMemory = totalMemory / 1024;
		return totalMemory;

	}

}
