/*
 * Loads game settings from a server into the static GameParamsConfig. fetchGameConfig posts a
 * request, maps the response's data object onto GameParamsClass fields with Gson, and also copies
 * each key into a string side map, so keys with no matching field can still be read through
 * getStringForKey. Any failure shows a retry modal whose button calls fetchGameConfig again with
 * the same callback, so the callback runs only after a load succeeds.
 */
package com.velvabex.gametools.config;

import com.velvabex.gametools.extra.VoidCallback;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class GTConfig {
	private static final String TAG = "Config";
	/**
	 * Null until the first successful parse, and replaced by a new object on each later success.
	 */
	public static GameParamsClass GameParamsConfig;

	public static class GameParamsClass {
        public String ShushuAppId = "";
        public String ShushuServerUrl = "";
        public String GravityEngineAccessToken = "";
        public String AuditModeUUID = "";
        public String VelvabexRSAPublicKey = "";
        public String RewardedVideoAdId = "";
        public String AdPlatformAppId = "";
        public String WeChatOpenAppId = "";
        public String ByteDanceClientKey = "";
        public String OceanEngineAppid = "";
        public String OAIDCert = "";
        public int EnableGEDryRunPayEvent = 0;
        public String ProductCode = "";
        public String ProductKey = "";

		/**
		 * Holds every key of the response, including those that also fill a field above.
		 */
		private Map<String, String> others = new HashMap<>();

        public void setStringForKey(String key, String value) {
            this.others.put(key, value);
		}

		public String getStringForKey(String key) {
			return this.others.get(key);
		}
	}
	public static void fetchGameConfig(VoidCallback callback) {
		HTTPUtils.httpPostWithAppid("https://api.example/default/extra/getNewConfigs?type=1", null, new HTTPUtils.HttpListener() {
			@Override
			public void onSuccess(JSONObject data) {
				try {
					// A non-zero code is thrown so it takes the same retry path as a parse error.
					if (data.getInt("code") != 0) {
						throw new Exception("获取游戏配置失败");
					}
					JSONObject params = data.getJSONObject("data");
					Logger.d(TAG, "游戏基础配置:" + params.toString());
					// GameParamsConfig is assigned before the key loop, so if the loop throws, the
					// new object stays set yet the callback is not called.
					GameParamsConfig = Utils.gson().fromJson(params.toString(), GameParamsClass.class);
                    for (Iterator<String> iterator = params.keys(); iterator.hasNext();) {
                        String key = iterator.next();
                        GameParamsConfig.setStringForKey(key, params.getString(key));
					}
					callback.onResult();
				} catch (Exception e) {
					e.printStackTrace(System.out);
					Logger.d(TAG, "获取游戏基础配置失败:" + data.toString());
					// The confirm flag is ignored: with an empty cancel label, closing the modal
					// always retries.
					UIUtils.showModal("提示", "应用配置解析失败，请重试", "", "重试", new UIUtils.ShowModalCallback() {
						@Override
						public void onResult(boolean confirm) {
							fetchGameConfig(callback);
						}
					});
				}
			}

			@Override
			public void onFail(JSONObject data) {
				Logger.d(TAG, "获取游戏基础配置请求失败");
				// Network failure retries the same way, and the loop keeps going until a request
				// succeeds.
				UIUtils.showModal("提示", "应用配置请求失败，请重试", "", "重试", new UIUtils.ShowModalCallback() {
					@Override
					public void onResult(boolean confirm) {
						fetchGameConfig(callback);
					}
				});
			}
		});
	}
}
