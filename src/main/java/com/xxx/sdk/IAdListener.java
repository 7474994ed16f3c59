package com.xxx.sdk;

/**
 * 广告基类Listener
 */
public interface IAdListener {

    //广告为到达失败类错误
    void onFailed(final int type, final String message);

    //广告加载成功
    void onLoaded();

    //广告展示成功后回调函数
    void onShow();

    //广告被点击时回调函数
    void onClicked();

    //广告被跳过时回调函数
    void onSkip();

    //广告关闭是时回调函数
    void onClosed();

}
