/*
 * Gives the inherited WeChat entry handling a second class in this wxapi package, adding nothing.
 */
package com.velvabex.baozhaqibing.wxapi;

import com.velvabex.wechathelper.WeChatEntryActivity;

public class WXPayEntryActivity extends WeChatEntryActivity {
}
