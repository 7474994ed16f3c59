/*
 * Runs the minor-protection check for the game. checkPlayerID asks the server for the player's
 * real-name status, and falls back to a blocking ID-card dialog when the server returns a non-zero
 * code. Once an age is known, a repeating play-time check starts for players under 18. The three
 * static fields hold the server's reply and are shared by both request paths and the timer, so the
 * last successful request decides them. GTUser.UserID must already be set, and the dialog paths
 * need a main activity recorded by MainActivityManager.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷系统
 */
public class AntiAddiction {

    public interface Callback {
        void onResult(boolean certed);
    }

    /**
     * Result codes from uploadPlayerRealNameAuth: 0 success, -2 for server code 1, -3 for server
     * code 11, and -1 for any other code, a parse error or a failed request.
     */
    private interface RealNameAuthCallback {
        void onResult(int code);
    }

    private static final String TAG = "AntiAddiction";
    /**
     * Age reported by the server; it stays 0 until a request succeeds, and only values below 18
     * start the play-time timer.
     */
    private static int PLAYER_AGE;
    /**
     * Server clock minus device clock in milliseconds, added to the device time when the hour is
     * checked; for example, a server timestamp 300000 ms ahead gives 300000, so a device reading
     * of 19:55 is treated as 20:00.
     */
    private static long TIME_GAP = 0L;
    /**
     * Server's canPlay flag; false makes the next timer tick block a minor at any hour.
     */
    private static boolean IS_YOUNG_DAY = false;

    /**
     * Calls callback once the player may continue: at once for the listed distribution channels or
     * when any registered SDK adapter opts out, after a successful lookup otherwise, or after the
     * ID dialog succeeds. Failed requests and malformed replies retry the whole check after one
     * second on the main thread with no attempt limit, so callback is not reached while the server
     * stays unreachable.
     */
    public static void checkPlayerID(VoidCallback callback) {
        String channel = GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", "");
        switch (channel) {
            case "ZhiQu":
            case "AiQu":
            case "ChuDian":
            case "XiaoQi":
            case "YiYuanGou":
            case "ZhangWan":
            case "ByteDanceXiaoShouBing":
                callback.onResult();
                return;
            default: {
                // SDKManager returns false as soon as any single adapter opts out.
                if (!SDKManager.needCheckAntiAddiction()) {
                    callback.onResult();
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    // A JSONException here is only printed; the request still goes out with
                    // whatever fields were put.
                    info.put("userId", GTUser.UserID);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                HTTPUtils.httpPostWithAppid("https://api.example/default/user/getUserAuth", info, new HTTPUtils.HttpListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.d(TAG, response.toString());
                        try {
                            if (response.getInt("code") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                PLAYER_AGE = data.getInt("age");
                                // Stores an offset rather than the timestamp, so later ticks can
                                // derive server time from the moving device clock.
                                TIME_GAP = data.getLong("timestamp") - System.currentTimeMillis();
                                IS_YOUNG_DAY = data.getBoolean("canPlay");
                                // Runs before callback, so a minor's timer is already running when
                                // the game continues.
                                onGotPlayerAge();
                                callback.onResult();
                            } else {
                                // Any non-zero code opens the ID dialog, and callback then waits
                                // for a successful submission.
                                showIDInput(callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            Handler handler = new Handler(Looper.getMainLooper());
                            // TimerTask serves only as a Runnable here; the Handler runs it on the
                            // main looper.
                            handler.postDelayed(new TimerTask() {
                                @Override
                                public void run() {
                                    checkPlayerID(callback);
                                }
                            }, 1000L);
                        }
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new TimerTask() {
                            @Override
                            public void run() {
                                checkPlayerID(callback);
                            }
                        }, 1000L);
                    }
                });
            }
        }
    }

    /**
     * Only minors get the periodic check; for adults this returns without scheduling anything.
     */
    private static void onGotPlayerAge() {
        if (PLAYER_AGE < 18) {
            checkPlayTime();
        }
    }

    /**
     * Starts a java.util.Timer that ticks at once and then every 10000 ms on its own thread. Each
     * tick reads the server-adjusted time in the device's default time zone. Play is allowed only
     * while the hour is 20 and canPlay is true, so a tick at 20:59 passes and the first tick at
     * 21:00 or later blocks. A blocked tick cancels the timer before showing the modal, so each
     * timer shows it once.
     */
    private static void checkPlayTime() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(System.currentTimeMillis() + TIME_GAP));
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour != 20 || !IS_YOUNG_DAY) {
                    timer.cancel();
                    UIUtils.showModal("提示",
                            "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》" +
                                    "《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的相关要求，" +
                                    "网络游戏未成年用户仅可在周五、周六、周日及法定节假日每日20时至21时登录游戏，" +
                                    "您现在无法登录游戏。",
                            "退出游戏", "重新认证", confirmed -> {
                                // A true result reopens the ID dialog with an empty callback; the
                                // play-time check resumes only because a successful upload calls
                                // onGotPlayerAge again.
                                if (confirmed) {
                                    showIDInput(() -> {

                                    });
                                } else {
                                    Utils.exitApplication();
                                }
                            });
                }
            }
        }, 0L, 10000L);
    }

    /**
     * Shows a non-cancellable dialog on the main activity's UI thread and keeps it open until the
     * server accepts a name and ID number, then calls callback and dismisses it. getMainActivity()
     * must already be set by ActivityMainListener, since the activity is used directly.
     */
    private static void showIDInput(VoidCallback callback) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        activity.runOnUiThread(() -> {
            final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_anti_addiction);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            TextView tipView = dialog.findViewById(R.id.tip);
            Button btnSummit = dialog.findViewById(R.id.btn_summit);
            EditText nameInput = dialog.findViewById(R.id.name_input);
            EditText idcardInput = dialog.findViewById(R.id.idcard_input);
            // Touching either input hides the previous error tip; returning false lets the field
            // still take the touch for focus and typing.
            nameInput.setOnTouchListener((View v, MotionEvent event) -> {
                tipView.setVisibility(View.INVISIBLE);
                return false;
            });
            idcardInput.setOnTouchListener((View v, MotionEvent event) -> {
                tipView.setVisibility(View.INVISIBLE);
                return false;
            });
            nameInput.selectAll();
            nameInput.requestFocus();
            btnSummit.setOnClickListener((view) -> {
                String name = nameInput.getText().toString();
                String idcard = idcardInput.getText().toString();
                // The local checks only require a non-empty name and exactly 18 characters of ID;
                // the server judges the content.
                if (!name.isEmpty()) {
                    if (idcard.length() == 18) {
                        uploadPlayerRealNameAuth(name, idcard, (c) -> {
                            // Every non-zero code, -1, -2 or -3, shows the same failure tip, and
                            // the dialog stays open for another try.
                            if (c == 0) {
                                callback.onResult();
                                dialog.dismiss();
                            } else {
                                tipView.setText("提示：认证失败。请如实填写认证信息。");
                                tipView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        tipView.setText("提示：身份证格式错误");
                        tipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    tipView.setText("提示：请输入真实姓名");
                    tipView.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    /**
     * Posts the name and ID number for the user and maps the server's code to RealNameAuthCallback
     * values. On success it also refreshes the three static fields and reports 0 first, so the
     * dialog can close. It then shows a minor a consent modal and an adult a toast, and both paths
     * end in onGotPlayerAge.
     */
    private static void uploadPlayerRealNameAuth(String name, String idCard, RealNameAuthCallback callback) {
        JSONObject info = new JSONObject();
        try {
            info.put("userId", GTUser.UserID);
            info.put("name", name);
            info.put("idcard", idCard);
            // Age is sent as -1; the age used afterwards is the one in the server's reply.
            info.put("age", -1);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid("https://api.example/default/user/auth", info, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.d("PlayerCheck", response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        PLAYER_AGE = data.getInt("age");
                        TIME_GAP = data.getLong("timestamp") - System.currentTimeMillis();
                        IS_YOUNG_DAY = data.getBoolean("canPlay");
                        callback.onResult(0);
                        if (PLAYER_AGE < 18) {
                            UIUtils.showModal("防止沉迷限制提示", GTCore.getInstance().getMainActivityManager().getMainActivity().getString(R.string.young_agreement), "", "我同意防沉迷限制进入游戏", (agree -> {
                                // The modal result is ignored, so the timer starts whichever
                                // button is pressed.
                                AntiAddiction.onGotPlayerAge();
                            }));
                        } else {
                            UIUtils.showToast("认证成功！", 1500);
                            // For an adult this call does nothing, since onGotPlayerAge only acts
                            // below 18.
                            AntiAddiction.onGotPlayerAge();
                        }
                    } else if (response.getInt("code") == 1) {
                        callback.onResult(-2);
                    } else if (response.getInt("code") == 11) {
                        callback.onResult(-3);
                    } else {
                        callback.onResult(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                    callback.onResult(-1);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                callback.onResult(-1);
            }
        });
    }
}
