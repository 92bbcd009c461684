// Stand-in for AdMob's load error; the stand-in's loads always succeed.
package com.google.android.gms.ads;

public class LoadAdError {
}
