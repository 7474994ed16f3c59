/*
 * Runs a landscape demo screen that drives a game platform SDK from buttons and shows the SDK's
 * answers in toasts and an account label. onCreate sets the layout by name, wires every button in
 * initUI, registers one XXXInitListener through initSDK, and copies the role and server text
 * fields into five string fields. Login, logout, payment and bind requests are sent from click
 * handlers, and their results come back later through that one listener. submitExtraData and pay
 * both read the shared role fields, and only getDATE refreshes those fields. Back opens the SDK
 * exit flow, and the lifecycle, activity-result, permission and configuration callbacks other than
 * onCreate are passed on to XXXSDK.
 */
package com.xxx.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.IAdInitListener;
import com.xxx.sdk.IExpandListener;
import com.xxx.sdk.IRewardVideoAdListener;
import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.base.ShareParams;
import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.platform.XXXExitListener;
import com.xxx.sdk.platform.XXXInitListener;
import com.xxx.sdk.platform.XXXPlatform;
import com.xxx.sdk.plugin.XXXAd;
import com.xxx.sdk.plugin.XXXAnalytics;
import com.xxx.sdk.plugin.XXXExpand;
import com.xxx.sdk.plugin.XXXShare;
import com.xxx.sdk.utils.SDKTools;
import com.xxx.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {

    /**
     * Set to true only in onCreate, right after initSDK returns.
     */
    private boolean isInit = false;//防止用户多次调init，只允许调用一次
    /**
     * Used as the tag for android.util.Log calls only; the XXXLog calls do not take a tag.
     */
    public String TAG = "XXXSDK";
    TextView textView_account;
    /**
     * These defaults hold only until the first getDATE call in onCreate, which overwrites them
     * with the EditText contents, including empty strings.
     */
    String rolename = "蔡文姬";
    String roleid = "12";
    String rolelv = "132123";
    String servername = "234";
    String serverid = "23123";
    private static GameActivity instance;
    Button btn_login, button_swich, share_link, share_photo, logEvent, popupAd, bannerAd, rewardVideoAd;
    EditText et_rolename, et_roleid, et_rolelv, et_servername, et_serverid;

    /**
     * Looks up all five EditTexts by resource name on each call and copies their current text, so
     * the layout must already be set; empty inputs are kept as empty strings and passed on
     * unchanged.
     */
    public void getDATE() {  // 获取游戏角色等数据
        et_rolename = findViewById(getId("et_rolename"));
        et_roleid = findViewById(getId("et_roleid"));
        et_rolelv = findViewById(getId("et_rolelv"));
        et_servername = findViewById(getId("et_servername"));
        et_serverid = findViewById(getId("et_serverid"));
        rolename = et_rolename.getText().toString();
        roleid = et_roleid.getText().toString();
        rolelv = et_rolelv.getText().toString();
        servername = et_servername.getText().toString();
        serverid = et_serverid.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId returns 0 when no layout named "game" exists, and setContentView then throws
        // Resources.NotFoundException.
        setContentView(getLayoutId(this, "game"));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // initUI must run before initSDK so that textView_account and btn_login exist when the SDK
        // listener starts updating them.
        initUI();
        if (!isInit) {
            initSDK();
            isInit = true;
        }
        // Runs after initUI, so the role fields start from whatever text the layout's EditTexts
        // hold.
        getDATE();
    }

    /**
     * Resolves the layout by name at runtime in the given context's own package and returns 0 when
     * that name is not found.
     */
    public static int getLayoutId(Context activity, String layoutName) {
        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();
        int layout_id = resources.getIdentifier(layoutName, "layout", pkgName);
        return layout_id;
    }

    /**
     * Same name lookup as getLayoutId, but for view ids; it returns 0 when the package has no id
     * with that name.
     */
    public int getId(String string) {
        return this.getResources().getIdentifier(string, "id", this.getPackageName());
    }

    public void initUI() {
        XXXLog.d(SDKTools.getLocaleLang());
        textView_account = findViewById(getId("textView1"));
        textView_account.setText("\u672A\u767B\u5F55");//未登录
        btn_login = findViewById(getId("button_login"));
        button_swich = findViewById(getId("button_swich"));
        Button button_pay = findViewById(getId("button_pay"));
        share_link = findViewById(getId("share_link"));
        share_photo = findViewById(getId("share_photo"));
        logEvent = findViewById(getId("logEvent"));
        popupAd = findViewById(getId("popupAd"));
        bannerAd = findViewById(getId("bannerAd"));
        rewardVideoAd = findViewById(getId("rewardVideoAd"));

        button_pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pay();
            }
        });
        // This local is bound to the view id "role" and sends TYPE_ENTER_GAME, while uprole_btn
        // below is bound to the view id "uprole".
        Button uprole = findViewById(getId("role"));
        uprole.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The role login is sent here, while the uprole button sends a level-up for the
                // same fields.
                submitExtraData(UserExtraData.TYPE_ENTER_GAME);
            }
        });
        btn_login.setText("\u767B  \u5F55");
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                login();
            }
        });
        button_swich.setText("\u767B  \u51FA");
        button_swich.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logout();
            }
        });

        Button uprole_btn = findViewById(getId("uprole"));
        uprole_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getDATE();
                submitExtraData(UserExtraData.TYPE_LEVEL_UP);
                // This toast does not depend on any SDK result, and it appears in addition to the
                // toast that submitExtraData already shows.
                Toast.makeText(GameActivity.this, "角色升级成功", Toast.LENGTH_SHORT).show();
            }
        });
        Button bind_btn = findViewById(getId("bind"));
        bind_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result arrives in onBindResult, where code 36 updates the label and code 37
                // shows a failure toast.
                XXXPlatform.getInstance().bind("facebook");
            }
        });

        Button unbind_btn = findViewById(getId("unbind"));
        unbind_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result is not read here; within the shown code, the only unbind toasts come
                // from codes 40 and 41 of onInitResult.
                XXXPlatform.getInstance().unbind("facebook");
            }
        });

        share_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareParams params = new ShareParams();
                params.setUrl("https://www.taptap.cn/app/182463");
                XXXShare.getInstance().launchReviewFlow();
            }
        });

        logEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same empty map is passed to both calls, so neither event carries any
                // attributes.
                Map<String, Object> args = new HashMap<>();
                XXXAnalytics.getInstance().timeEvent("game_time", args);
                XXXAnalytics.getInstance().logFirstEvent("af_tutorial_completion", args);
            }
        });

        popupAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls an SDK expand method by its string name with no arguments and no listener,
                // so nothing here observes the outcome.
                XXXExpand.getInstance().call("showCADPATip");
            }
        });

        bannerAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A successful result is parsed as a JSON array of strings and each entry is
                // logged; for example, ["a","b"] logs "channel->a" and then "channel->b".
                XXXExpand.getInstance().call("queryAvailableMethod", new JSONObject(), new IExpandListener() {
                    @Override
                    public void onSuccess(String result) {
                        XXXLog.d(result);
                        try {
                            JSONArray array = new JSONArray(result);
                            for (int i = 0; i < array.length(); i++) {
                                XXXLog.d("channel->" + array.getString(i));
                            }
                        } catch (JSONException e) {
                            // A result that is not a JSON array is rethrown unchecked, out of the
                            // SDK's callback.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
            }
        });

        // Created once per initUI call and captured by the click handler below, so every
        // reward-video request shares this instance.
        IRewardVideoAdListener rewardVideoAdListener = new IRewardVideoAdListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onReward(String name, int amount) {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onSkip() {

            }
        };
        rewardVideoAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               XXXAd.getInstance().showRewardVideoAd("",rewardVideoAdListener);
            }
        });
    }


    /**
     * Registers the single listener that receives init, login, account-switch, logout, payment,
     * real-name and bind results; any later UI change depends on these callbacks.
     */
    private void initSDK() {
        XXXPlatform.getInstance().init(this, new XXXInitListener() {
            @Override
            public void onInitResult(int code, String message) {
                Log.d(TAG, "init result.code:" + code + ";msg:" + message);
                // Codes without a case here are only logged.
                switch (code) {
                    case 1://渠道初始化成功
                        Log.e(TAG, "用户初始化成功");
                        Toast.makeText(GameActivity.this, "初始化成功", Toast.LENGTH_LONG).show();
                        // Ad init is nested under code 1, so ads are initialised only after the
                        // platform reports that code.
                        XXXAd.getInstance().init(new IAdInitListener() {
                            @Override
                            public void onInitSuccess() {
                                XXXLog.d("ad init success");
                            }

                            @Override
                            public void onInitFailed(String message) {

                            }
                        });
                        break;
                    case 2:
                        Log.e(TAG, "用户初始化失败");
                        Toast.makeText(GameActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
                        break;
                    case 40:
                        Toast.makeText(GameActivity.this, "解绑成功", Toast.LENGTH_LONG).show();
                        break;
                    case 41:
                        Toast.makeText(GameActivity.this, "解绑失败", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, UToken token) {
                // Only codes 4 and 5 are handled; any other login code leaves the UI as it is.
                switch (code) {
                    case 4:
                        // Reads the user id from the SDK parameters instead of from the token.
                        textView_account.setText("已登录:" + XXXSDK.getInstance().getSDKParams().getString("velvabex_user_id"));
                        Log.e(TAG, "用户登陆成功" + XXXSDK.getInstance().getLoginType());
                        Log.e(TAG, "用户登陆成功:" + token.getOpen_id());
                        try {
                            // velvabex_loginData must hold a JSON object. Otherwise the unchecked
                            // exception leaves the callback and the success toast below is
                            // skipped.
                            JSONObject jsonObject = new JSONObject(XXXSDK.getInstance().getSDKParams().getString("velvabex_loginData"));
                            // optString yields an empty string when the key is absent, so a
                            // login-data object without it still logs without failing.
                            Log.e(TAG, "cityInfo:" + jsonObject.optString("cityInfo"));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        Toast.makeText(GameActivity.this, "登录游戏服成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Log.e(TAG, "用户登陆失败");
                        Toast.makeText(GameActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                        break;
                }

            }

            @Override
            public void onSwitchAccount(UToken token) {
                Log.e(TAG, "CP切换账号");
                Log.e(TAG, "CP切换账号:" + token.getOpen_id());
                textView_account.setText("未登录");
                btn_login.setText("登  录");
            }

            @Override
            public void onLogout() {
                // 登出回调
                Toast.makeText(GameActivity.this, "用户调用登出", Toast.LENGTH_LONG).show();
                // Applies the same UI reset as onSwitchAccount.
                textView_account.setText("未登录");
                btn_login.setText("登  录");
                Log.e(TAG, "CP用户登出回调");
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.e(TAG, "pay result. code:" + code + ";msg:" + msg);
                // Code 38 is only logged, and the default case ignores any other code.
                switch (code) {
                    case 10:
                        // 支付成功
                        Toast.makeText(GameActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                        break;
                    case 11:
                        // 支付失败
                        Toast.makeText(GameActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                        break;
                    case 33:
                        // 支付取消
                        Toast.makeText(GameActivity.this, "支付取消", Toast.LENGTH_LONG).show();
                        break;
                    case 34:
                        // 支付情况未知
                        Toast.makeText(GameActivity.this, "未知错误", Toast.LENGTH_LONG).show();
                        break;
                    case 38:
                        XXXLog.d(msg);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRealNameResult(String result) {

            }


            @Override
            public void onBindResult(int code, UToken token) {

                // Code 36 shows the login type reported by the SDK, not the provider string that
                // was passed to bind.
                switch (code) {
                    case 37:
                        Toast.makeText(GameActivity.this, "账号绑定失败", Toast.LENGTH_LONG).show();
                        break;
                    case 36:
                        textView_account.setText("已绑定:" + XXXSDK.getInstance().getLoginType());
                        Toast.makeText(GameActivity.this, "账号绑定成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 退出当前界面
     */
    public void exit() {
        // 掉起退出界面
        XXXPlatform.getInstance().exitSDK(
                new XXXExitListener() {
                    @Override
                    public void onGameExit() {
                        // The confirmation dialog appears only when the SDK calls onGameExit, so
                        // the SDK decides whether its own exit UI handles the request.
                        AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this)
                                .setTitle("退出确认")
                                .setMessage("主公，现在还早，要不要再玩一会？")
                                .setCancelable(true)
                                .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                                    // Leaving this empty just closes the dialog; because the
                                    // dialog is cancelable, tapping outside it or pressing Back
                                    // does the same.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 用户取消退出SDK，继续游戏
                                    }
                                }).setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 关闭当前activity，退出游戏
                                GameActivity.this.finish();
                                // Ends the process at once after finish is requested, so the
                                // forwarded onStop and onDestroy calls may never reach the SDK.
                                System.exit(0);
                            }
                        }).create();
                        alertDialog.show();
                    }
                });
    }

    public void login() {
        Log.e(TAG, "用户登陆");
        // The result arrives asynchronously in onLoginResult; this method itself changes no UI.
        XXXPlatform.getInstance().login(GameActivity.this,"Default");
    }

    public void logout() {
        Log.e(TAG, "用户登出");
        // The UI is reset only when the SDK calls onLogout.
        XXXPlatform.getInstance().logout();
    }

    //上传角色信息
    private void submitExtraData(final int datatype) {
        // Refreshes the role fields first so that the current EditText text is sent.
        getDATE();
        UserExtraData data = new UserExtraData();
        data.setDataType(datatype);// 数据类型
        data.setRoleID(roleid); // 角色ID
        data.setRoleName(rolename); // 角色名称
        data.setRoleLevel(rolelv); // 角色级别
        data.setServerID(serverid); // 服务器ID
        data.setServerName(servername); // 服务器名称
        // Whole seconds: for example, 12,345 ms becomes 12 after integer division.
        data.setRoleCreateTime(System.currentTimeMillis() / 1000); // 角色创建时间，值为System.currentTimeMillis() / 1000
        // Both times are computed from separate clock reads, so they match or differ by at most a
        // second.
        data.setRoleLevelUpTime(System.currentTimeMillis() / 1000); // 角色升级时间，值为System.currentTimeMillis() / 1000
        // Fixed values; they do not come from the EditTexts.
        data.setMoneyNum(1);// 角色当前货币余额
        data.setVip("1"); // 设置玩家vip信息
        XXXPlatform.getInstance().submitExtraData(data);
        // Shown as soon as the submit call returns, without any result being checked.
        Toast.makeText(GameActivity.this, "角色上传成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike submitExtraData, this method does not call getDATE, so the role and server values are
     * the ones from the last getDATE call, not the current field text.
     */
    private void pay() {
        Log.e(TAG, "CP点击支付");
        PayParams data = new PayParams();
        data.setBuyNum(1); // 购买个数
        data.setCoinNum(100); // 商品数目
        data.setExtension("MQ=="); // cp扩展参数
        data.setPrice("6");// 价格
        data.setMoney("6");// 金额
        data.setCurrency("SGD");// 货币
        data.setProductId("com.example.game.pay6");// 商品id
        data.setProductName("元宝");// 商品名
        data.setProductDesc("购买100元宝");// 商品描述
        data.setRoleId(roleid);// 角色id
        data.setRoleLevel(rolelv);// 玩家等级
        data.setRoleName(rolename);// 玩家游戏中的昵称
        data.setServerId(serverid); // 玩家所选服务器id
        data.setServerName(servername); // 玩家所选服务器名称
        data.setVip("vip1"); // 玩家vip等级
        data.setPayNotifyUrl("http://www.game.com/pay/callback");// 游戏服务器回调地址
        // This is string concatenation, not arithmetic: 12345 ms gives "12345000000".
        data.setCpOrderID(System.currentTimeMillis() + "000000");//cp定单号
        // The outcome arrives in onPayResult under codes 10, 11, 33, 34 or 38.
        XXXPlatform.getInstance().pay(GameActivity.this, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //将activity结果回调
        XXXSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "GameActivity:onActivityResult");
    }

    @Override
    protected void onStart() {
        //将activity的onStart生命周期方法回调
        XXXSDK.getInstance().onStart();
        super.onStart();
        Log.d(TAG, "GameActivity:onStart");
    }

    @Override
    protected void onPause() {
        //将activity的onPause生命周期方法回调
        XXXSDK.getInstance().onPause();
        super.onPause();
        Log.d(TAG, "GameActivity:onPause");
    }

    @Override
    protected void onResume() {
        //将activity的onResume生命周期方法回调
        XXXSDK.getInstance().onResume();
        super.onResume();
        Log.d(TAG, "GameActivity:onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //将activity的onNewIntent生命周期方法回调
        XXXSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
        Log.d(TAG, "GameActivity:onNewIntent");
    }

    @Override
    protected void onStop() {
        //将activity的onStop生命周期方法回调
        XXXSDK.getInstance().onStop();
        super.onStop();
        Log.d(TAG, "GameActivity:onStop");
    }

    @Override
    protected void onDestroy() {
        //将activity的onDestroy生命周期方法回调
        XXXSDK.getInstance().onDestroy();
        super.onDestroy();
        Log.d(TAG, "GameActivity:onDestroy");
    }


    @Override
    protected void onRestart() {
        //将activity的onRestart生命周期方法回调
        XXXSDK.getInstance().onRestart();
        super.onRestart();
        Log.d(TAG, "GameActivity:onRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Here super runs first, so the activity has applied the new configuration before the SDK
        // sees it.
        super.onConfigurationChanged(newConfig);
        XXXSDK.getInstance().onConfigurationChanged(newConfig);
        Log.d(TAG, "GameActivity:onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed only to the SDK; super is not called.
        XXXSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.d(TAG, "OnKeyDown:" + keyCode);
        // Back is consumed, so it never finishes the activity on its own: the exit dialog's neutral
        // button is the only way out shown here. Other keys (volume, media) keep their default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        // Only Back is intercepted; every other key falls through to the default handling.
        return super.onKeyDown(keyCode, keyEvent);
    }

}
