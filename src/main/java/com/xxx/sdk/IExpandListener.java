package com.xxx.sdk;

public interface IExpandListener {
    void onFailed(String str);

    /**
     * VelvabexExpand passes either JSON array text or the launch channel value here.
     */
    void onSuccess(String data);
}
