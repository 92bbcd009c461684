// Stand-in for AdMob's reward item; the amount granted is the app's own (remote config, placement).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
