/*
 * Gathers device details: a persistent random device ID, the telephony device ID, the Wi-Fi MAC
 * address, OS version, brand and model, and screen pixel size. The ID is cached in the static
 * deviceUuid, which getFileUUID and getPreferencesUUID share. Within a process, whichever of them
 * fills it first fixes the value, and later calls return it unchanged. getFileUUID keeps the ID in
 * a text file on external storage via readUUID and saveUUID. getPreferencesUUID keeps it in
 * app-private SharedPreferences.
 */
package com.xxx.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.xxx.sdk.log.XXXLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class GUtils {
	/**
	 * Cached ID shared by getFileUUID and getPreferencesUUID; no code here clears it once set.
	 */
	protected static String deviceUuid; 

	/**
	 * Returns the cached ID, else the one read from the external file, else a newly generated one
	 * that is then written to that file; context is not used.
	 */
	public static String getFileUUID(Context context){
		if (TextUtils.isEmpty(deviceUuid)) {  
		    String id = readUUID();  

		    // readUUID gives null when storage is unmounted and "" for a new or unreadable file,
		    // and isEmpty treats both as missing.
		    if (!TextUtils.isEmpty(id)) {  
		        XXXLog.d("XXXSDK", "do readUUID id != null &id=" + id);  
		        deviceUuid = id;  
		    } else {  
		        XXXLog.d("XXXSDK", "do readUUID id == null");  
		        final String androidId = "androidId";  
		        String mUuud;
		        try {  
		            mUuud = UUID.randomUUID() + androidId;
		            XXXLog.d("XXXSDK", "do readUUID mUuud == " + mUuud);  
		            // A random 36-character UUID string plus the suffix is hashed by
		            // nameUUIDFromBytes into a name-based UUID, and removing its four dashes
		            // leaves 32 hex characters.
		            deviceUuid = UUID.nameUUIDFromBytes(mUuud.getBytes("utf8"))  
		                    .toString().replaceAll("-", "");  
		        } catch (UnsupportedEncodingException e) {  
		                mUuud = UUID.randomUUID().toString();
		                deviceUuid = mUuud.replaceAll("-", "");  
		        }  
		        XXXLog.d("XXXSDK", "do saveUUID= " + deviceUuid.toString());   
		        // saveUUID does nothing when external storage is not mounted, so a later process
		        // would then generate a different ID.
		        saveUUID(deviceUuid);  
		    }  
		}
		XXXLog.d("XXXSDK", "The mUUID "+deviceUuid); 
		return deviceUuid; 
	}
	
	
	/**
	 * 获取IEMI号
	 */
	public static String getIEMI(Context context) {			
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Any exception from getDeviceId is swallowed, leaving deviceId empty so the fallbacks
			// below run.
			deviceId = tm.getDeviceId();
		}catch(Exception e) {
			
		}
		if (TextUtils.isEmpty(deviceId)){
			deviceId = getFileUUID(context);
		}
		if (TextUtils.isEmpty(deviceId)){
			// Returns the cached deviceUuid as is when getFileUUID has already filled it.
			deviceId = getPreferencesUUID(context);
		}
		
		if(TextUtils.isEmpty(deviceId)) {
			return "empty imei";
		}
		
		return deviceId; 
	}

	
	/**
	 * 功能：获取设备的mac地址
	 */
	public  static String getMacAddress(Context context) {
		String result = null; 
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();  
        if(wifiInfo != null) {  
            result = wifiInfo.getMacAddress();  
        }  
        // A missing manager, no connection info or an empty address all yield the text "null", not
        // a null reference.
        if(result == null || result.equals("")) {
        	result = "null";
        }
        return result; 
	}
	
	/**
	 * 功能：获取系统版本
	 */
	public static String getOS() {
		  String  versionName = android.os.Build.VERSION.RELEASE;
		  
		  XXXLog.w("GUtils", "操作系统:Android"+versionName);
		  
		  // For example a RELEASE of "9" gives "Android9", with no space.
		  return "Android"+versionName;
	}
	
	/**
	 * 功能：手机型号
	 */
	public static String getPhoneModel() {
		  String  brand = android.os.Build.BRAND;
		  String  model = android.os.Build.MODEL;
		  
		  XXXLog.w("GUtils", "手机型号："+brand+" "+model);
		  
		  return brand+"_"+model;
	}
	
	/**
	 * 功能：获取屏幕尺寸
	 */
	public static String getScreenDpi(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Result is the default display's size in pixels, width×height, for example "1080×1920".
		String ScreeDpi = dm.widthPixels + "×" + dm.heightPixels;
		return ScreeDpi;
	}

	/**
	 * Same cache-or-generate flow as getFileUUID, stored under key "device_id" in the private
	 * preferences file of that name. Any exception sets and returns the text "empty uuid", which
	 * then stays cached.
	 */
	public static String getPreferencesUUID(Context context){
		
		try {
			final String PREFS_DEVICE_ID = "device_id";
			if (TextUtils.isEmpty(deviceUuid)) {
			    SharedPreferences preferences = context.getSharedPreferences(PREFS_DEVICE_ID, Context.MODE_PRIVATE);
			    String id = preferences.getString(PREFS_DEVICE_ID, null);
	
			    if (!TextUtils.isEmpty(id)) {
			        XXXLog.d("XXXSDK", "do readUUID id != null &id=" + id);
			        deviceUuid = id;
			    } else {
			        XXXLog.d("XXXSDK", "do readUUID id == null");
			        final String androidId = "androidId";
			        String mUuud;
			        try {
			            mUuud = UUID.randomUUID() + androidId;
			            XXXLog.d("XXXSDK", "do readUUID mUuud == " + mUuud);
			            deviceUuid = UUID.nameUUIDFromBytes(mUuud.getBytes("utf8"))
			                    .toString().replaceAll("-", "");
			        } catch (UnsupportedEncodingException e) {
			                mUuud = UUID.randomUUID().toString();
			                deviceUuid = mUuud.replaceAll("-", "");
			        }
	
			        preferences.edit().putString(PREFS_DEVICE_ID, deviceUuid).commit();
			        
			    }
			}
		} catch (Exception e) {
			deviceUuid = "empty uuid";
		}
		return deviceUuid;
	}
	
	/*
	 * 读取保存的UUID 
	 */  
	public static String readUUID() {  
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		return null;
    	}
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();  
        File rootFile = new File(root, "xxx/devices");  
        // The directory and an empty file are created on first use; returning "" makes the caller
        // generate a new ID.
        if (!rootFile.exists()) {  
            rootFile.mkdirs();  
        }  
        
        File file = new File(rootFile, "device_id.txt");  
        if (!file.exists()) {  
            try {  
                file.createNewFile();  
            } catch (IOException e1) {  
                e1.printStackTrace();  
            }  
            return "";  
        }  
        
		BufferedReader reader = null;
	    try {
	        FileReader fileReader = new FileReader(file);           
	        reader = new BufferedReader(fileReader);  
	        String line = null;  
	        StringBuilder sb = new StringBuilder();  
	        // Lines are joined without separators, so line breaks in the file are dropped.
	        while ((line = reader.readLine()) != null) {  
	            sb.append(line);  
	        }  
	        
	        return sb.toString();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {  
	        if (reader != null) {  
	            try {  
	                reader.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  

	    return "";  
	}  
	
	/** 
	 * 保存UUID
	 */  
	public static void saveUUID(String id) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    return;
		}
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		File rootFile = new File(root, "xxx/devices");
		if (!rootFile.exists()) {
		    rootFile.mkdirs();
		}
		File file = new File(rootFile, "device_id.txt");
		if (!file.exists()) {
		    try {
		        file.createNewFile();
		    } catch (IOException e1) {
		        e1.printStackTrace();
		    }
		}
		// FileWriter truncates the file, so the previous ID is replaced entirely;
		// try-with-resources closes the writer.
		try (FileWriter fileWriter = new FileWriter(file)) {
		    fileWriter.write(id);
		    fileWriter.flush();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
}
