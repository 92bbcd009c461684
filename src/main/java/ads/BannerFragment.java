package ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belroto.braingames.patternzexpert.AdFragment;
import com.belroto.braingames.patternzexpert.NavigationDrawerActivity;
import com.belroto.braingames.patternzexpert.R;

import app.game.PrefsHelper;

/**
 * The banner ad of the drawer screens, put in their banner_container. Its host hears
 * onBannerReady once an ad is loaded.
 */
public class BannerFragment extends Fragment {

    public static BannerFragment newInstance(boolean personalizedAds, Boolean enableKeywords, String keywords) {
        Bundle args = new Bundle();
        args.putBoolean("personalizedAds", personalizedAds);
        args.putBoolean("enableKeywords", enableKeywords);
        args.putString("keywords", keywords);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.bannerUnitIdProd));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (getActivity() instanceof NavigationDrawerActivity) {
                    ((NavigationDrawerActivity) getActivity()).onBannerReady();
                }
            }
        });
        adView.loadAd(AdFragment.buildAdRequest(getActivity(), args.getBoolean("personalizedAds"),
                PrefsHelper.isTagForChildren(getActivity()), args.getBoolean("enableKeywords"),
                args.getString("keywords")));
        return adView;
    }
}
