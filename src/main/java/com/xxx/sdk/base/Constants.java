package com.xxx.sdk.base;

/**
 * 插件的类型常量
 * 
 */
public class Constants {
	// 登录、注册
	public static final int PLUGIN_TYPE_USER = 1;
	// 支付
	public static final int PLUGIN_TYPE_PAY = 2;
	// 推送
	public static final int PLUGIN_TYPE_PUSH = 3;
	// 分享
	public static final int PLUGIN_TYPE_SHARE = 4;
	// 统计
	public static final int PLUGIN_TYPE_ANALYTICS = 5;
	// 下载
	public static final int PLUGIN_TYPE_DOWNLOAD = 6;
	// 广告
	public static final int PLUGIN_TYPE_AD = 7;
	// 扩展
	public static final int PLUGIN_TYPE_EXPAND = 8;

}
