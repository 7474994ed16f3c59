/*
 * Analytics calls a channel plugin can offer, none of which returns a value. Like the other plugin
 * interfaces it has isSupportMethod, which XXXPlatform asks with a method name before optional
 * calls on user and pay plugins.
 */
package com.xxx.sdk.inter;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计插件
 */
public interface IAnalytics {
    boolean isSupportMethod(String methodName);

    void login(String accountId);

    void logout();

    void logFirstEvent(String event, Map<String, Object> maps);

    void timeEvent(String event, Map<String, Object> maps);

    void logEvent(String event, Map<String, Object> maps);

    void startTask(String taskId, String taskType);

    void finishTask(String taskId);

    void failTask(String taskId);

    void startLevel(String level);

    void finishLevel(String level);

    void failLevel(String level);

    void pay(double money, int coin);

    void buy(String item, int number, double price);

    void use(String item, int number, double price);

    void bonus(String item, int number, double price, int trigger);

    void levelup(int level);

    void analyticsTrack(String eventName, JSONObject jsonObject);

    void call(String method, String eventName, JSONObject jsonObject);
}
