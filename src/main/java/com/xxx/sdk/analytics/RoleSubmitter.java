/*
 * Reports a game character's data to a server by HTTP POST. One method sends the role's grade to
 * "/api/setRoleGrade", and the other sends a fuller login record to "/api/roleLogin". Both build a
 * string map from the UserExtraData and the XXXSDK singleton's IDs, add a "sign" entry computed
 * over that map with the app key, post it, and read the JSON reply, where a "code" of 1 is logged
 * as success. Any exception is caught and logged, so callers never see a failure.
 */
package com.xxx.sdk.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.oaid.DeviceIdentifier;
import com.xxx.sdk.utils.EncryptUtils;
import com.xxx.sdk.utils.GUtils;
import com.xxx.sdk.utils.XXXHttpUtils;
import com.xxx.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoleSubmitter {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static RoleSubmitter instance;

    private RoleSubmitter() {
    }

    public static RoleSubmitter getInstance() {
        if (instance == null) {
            instance = new RoleSubmitter();
        }
        return instance;
    }
	/**
	 * The activity parameter is unused here. The url is a base onto which the API path is
	 * appended, and the post runs on the calling thread.
	 */
	public void submitRoleGrade(final Activity activity,final String url,final UserExtraData extraData){
		try {
//			/role_id	是	字符串	角色ID
//			/game_id	是	字符串	游戏ID
//			/app_id 	是	字符串	渠道渠道ID（KEY）
//			/grade  	是	字符串	角色等级
//			/sign 		是	字符串	签名
			
			Map<String,String> params = new HashMap<String,String>();
			
			// The string concatenation turns any getter result into text, so a null role ID is
			// sent as "null". A null extraData throws here, and the catch below handles it.
			params.put("role_id", ""+extraData.getRoleID());
			params.put("game_id", XXXSDK.getInstance().getGameID());
			params.put("app_id", XXXSDK.getInstance().getAppID());
			params.put("grade", ""+extraData.getRoleLevel());
			
			// The sign is added after the four other entries, so it covers only them; an entry put
			// after this line would be left unsigned.
			params.put("sign", EncryptUtils.generateSign(params, XXXSDK.getInstance().getAppKey()));
			XXXLog.d("XXXSDK", "submit params " + params.toString());
			
			String result = XXXHttpUtils.httpPost(url + "/api/setRoleGrade", params);
			// An empty or whitespace-only reply is dropped without any log line.
			if(result != null && result.trim().length() > 0){
				JSONObject json = new JSONObject(result);
				// A missing "code" or "message" key throws JSONException, which lands in the catch
				// below.
				int code = json.getInt("code");//状态码
				String msg = json.getString("message");
				if(code != 1){
					XXXLog.d("XXXSDK", "submit user info failed. the state is "+code +":message="+msg); 
				}else{
					XXXLog.d("XXXSDK", "submit user info success");
				}
			}
		} catch (Exception e) {
			XXXLog.e("XXXSDK", "submit user info failed.\n"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs getUToken to be non-null. Otherwise the open_id line throws, nothing is posted, and
	 * the catch only logs it.
	 */
	public void submitRoleLogin(final Activity activity,final String url,final UserExtraData extraData){
		try {
			// 渠道默认用户信息  可以通过 xxxsdk 的 getUToken 到获取
			UToken uTonken = XXXSDK.getInstance().getUToken();	
			Map<String,String> params = new HashMap<String,String>();
			//角色id
			params.put("role_id", ""+extraData.getRoleID());
			// open id
			params.put("open_id", ""+uTonken.getOpen_id());
			//角色名
			params.put("role_name", ""+extraData.getRoleName());
			//渠道用户id
			params.put("channel_user_id", !TextUtils.isEmpty(uTonken.getChannel_user_id()) ? ""+uTonken.getChannel_user_id() : "0");
			//渠道用户名字
			params.put("channel_user_name", !TextUtils.isEmpty(uTonken.getChannel_user_name()) ? ""+uTonken.getChannel_user_name() : "0");
			// 游戏id
			params.put("game_id", XXXSDK.getInstance().getGameID());
			// 子渠道
			params.put("app_id", XXXSDK.getInstance().getAppID());
			// 服 id
			params.put("server_id", ""+extraData.getServerID());
			// 服 名字
			params.put("server_name", ""+extraData.getServerName());
			//我们渠道id
			params.put("channel_id", ""+XXXSDK.getInstance().getCurrChannel());
			//设备号
			params.put("device_no", !TextUtils.isEmpty(GUtils.getIEMI(activity)) ? ""+GUtils.getIEMI(activity) :"0" );
			//终端  (1: Android)
			params.put("os","1");
			//oaid
    		try {
				// The OAID lookup has its own try, so if it fails only the "oaid" entry is lost
				// rather than the whole submission.
				if (!params.keySet().contains("oaid")) {
	                String oaid = DeviceIdentifier.getOAID(XXXSDK.getInstance().getContext());
	                if (!TextUtils.isEmpty(oaid)) {					
	                	params.put("oaid", oaid);
					}
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			//当前等级
			params.put("grade", "" + extraData.getRoleLevel());
			//系统版本
			params.put("os_version",!TextUtils.isEmpty(GUtils.getOS()) ?""+GUtils.getOS():"0");
			//设备型号
			params.put("device_model", !TextUtils.isEmpty(GUtils.getPhoneModel()) ?""+GUtils.getPhoneModel():"0");
			// sign
			params.put("sign", EncryptUtils.generateSign(params, XXXSDK.getInstance().getAppKey()));
			// The map is fully built at this point, sign included. Any new field must be put
			// before the sign line above.
			XXXLog.d("XXXSDK", "submit params " + params.toString());
		      
			String Loginurl =url+ "/api/roleLogin"; 
			String result = XXXHttpUtils.httpPost(Loginurl, params);
			
			XXXLog.i("22222", "url: "+Loginurl + "   result" +" :"+result);
			if(result != null && result.trim().length() > 0){
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");//状态码
				String msg = json.getString("message");
				XXXLog.d("XXXSDK", "submit message =="+msg); 
				if(code != 1){
					XXXLog.d("XXXSDK", "submit user info failed. the state is "+code); 
				}else{
					XXXLog.d("XXXSDK", "submit user info success");
				}
			}
		} catch (Exception e) {
			XXXLog.e("XXXSDK", "submit user info failed.\n"+e.getMessage());
			e.printStackTrace();
		}
	}
}
