/*
 * Holds a device UUID: onCreate hashes the string from Device.getUtdid into a name-based UUID, and
 * on failure the initial value remains.
 */
package com.norvofen.union.extend.util;

import android.app.Application;

import java.util.UUID;

import me.ywy.device.Device;

public class UTDid {

	private static String uuid = "0000000000000000000000";
	public static String getUuid(){
		return uuid;
	}

	public static void onCreate(Application context){
		try{
			String tmpStr = Device.getUtdid(context);
			uuid = UUID.nameUUIDFromBytes(tmpStr.getBytes()).toString();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
