/*
 * Adds the reward result that rewarded ads report: the reward name, the amount and whether the ad
 * was skipped.
 */
package com.common.android.ads.listener;

public interface AdsListenerWithRewarded extends AdsListener {
    void onRewarded(String rewardName, int rewardAmount, boolean isSkipped);
}
