// Stand-in for AdMob's initialisation status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
