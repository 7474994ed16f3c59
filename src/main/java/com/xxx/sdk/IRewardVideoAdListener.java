package com.xxx.sdk;

/**
 * 广告入参
 */
public interface IRewardVideoAdListener extends IAdListener {

    /**
     * VelvabexAd always passes an empty id and puts the ecpm value in count.
     */
    void onReward(String id, int count);

}
