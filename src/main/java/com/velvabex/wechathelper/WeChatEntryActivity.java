/*
 * Ends itself in onCreate, so none of its own content is ever shown.
 */
package com.velvabex.wechathelper;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity WeChat opens with its answers. Nothing here reads one, so it only closes itself.
 */
public class WeChatEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before finish, since Android throws when an activity's onCreate
        // skips the super call.
        super.onCreate(savedInstanceState);
        finish();
    }
}
