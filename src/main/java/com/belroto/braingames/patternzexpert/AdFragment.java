/*
 * Loads and shows full-screen ads for its host activity and applies the reward that goes with each
 * ad. onActivityCreated builds one AdRequest. For the "shop" type, or inside MainActivity, it then
 * preloads a rewarded ad, and MainActivity is also asked to show its banner and preload an
 * interstitial. The adPlacement string ("solution", "hint", "more_moves", "next_level", "shop")
 * decides which host view the load callbacks update and which reward finishAdAction grants. The
 * rewarded flow runs showRewardedAd, then the earned-reward listener, then the dismiss callback,
 * which reads rewardEarned to either grant and reload or only reload. Arguments from newInstance
 * are restored in onCreate, before onActivityCreated uses them.
 */
package com.belroto.braingames.patternzexpert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.game.MusicManager;
import app.game.PrefsHelper;

import java.util.Arrays;
import java.util.List;

public class AdFragment extends Fragment {

  public InterstitialAd interstitialAd;
  public RewardedAd rewardedAd;
  /**
   * Read from the "type" argument. onActivityCreated calls equals on it, so it must be non-null by
   * then.
   */
  public String adType;
  /**
   * Callbacks read this when they fire, not when their load started, so a later loadRewardedAd or
   * showRewardedAd changes how an earlier result is handled.
   */
  String adPlacement;
  Boolean enableKeywords = false;
  String keywords = "";
  /**
   * Built once in onActivityCreated and reused by every load. It stays null until then.
   */
  AdRequest adRequest;
  /**
   * True between the rewarded ad's shown and dismissed callbacks.
   */
  boolean adShowing = false;
  /**
   * Set only by the rewarded load callbacks: true on failure, false on success.
   */
  boolean adLoadFailed = false;
  /**
   * Set by the reward listener while the ad is on screen. The dismiss callback reads it and resets
   * it after granting.
   */
  boolean rewardEarned = false;

  /**
   * Each call also replaces the global MobileAds request configuration, child-directed for a child.
   * Without consent, "npa"="1" asks for non-personalized ads.
   */
  public static AdRequest buildAdRequest(Activity activity, boolean personalizedAds, boolean childDirected, boolean enableKeywords, String keys) {
    AdRequest.Builder builder = new AdRequest.Builder();
    // These IDs go into the global configuration below, not into this builder.
    List<String> testDeviceIds =
        Arrays.asList("YOUR_TEST_DEVICE_ID");

    RequestConfiguration new_config =
            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds)
                    .setTagForChildDirectedTreatment(childDirected
                            ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                            : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build();
    // The setting is process-wide, so it applies to every later ad request in the app, not only
    // the one built here.
    MobileAds.setRequestConfiguration(new_config);
    if (!personalizedAds) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
    // Keywords are added only when enabled and the string is non-empty. For example,
    // "puzzle,logic" adds "puzzle" and "logic". split does not trim, so "puzzle, logic" adds "
    // logic" with its leading space.
    if (keys != null && enableKeywords && !keys.isEmpty()) {

      List<String> ads_keywords = Arrays.asList(keys.split(","));
      for (String keyword : ads_keywords) {
        builder = builder.addKeyword(keyword);
      }
    }
    return builder.build();
  }

  /**
   * The values go into the arguments Bundle so they survive the fragment being recreated.
   * enableKeywords must be non-null, because putBoolean unboxes it.
   */
  public static AdFragment newInstance(String type, Boolean enableKeywords, String keywords) {
    Bundle args = new Bundle();
    AdFragment fragment = new AdFragment();
    args.putString("type", type);
    args.putBoolean("enableKeywords", enableKeywords);
    args.putString("keywords", keywords);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * With no arguments the field defaults stay (false and ""). A missing key yields null for the
   * strings.
   */
  private void restoreArguments(Bundle args) {
    if (args != null) {
      adType = args.getString("type");
      enableKeywords = args.getBoolean("enableKeywords");
      keywords = args.getString("keywords");
    }
  }

  /**
   * Préchargement d'une vidéo récompensée
   */
  public void loadRewardedAd(final String place) {
    // Without an attached activity nothing is loaded and adPlacement is left unchanged.
    final Activity activity = getActivity();
    if (activity != null) {
      final String rewardUnit = activity.getString(R.string.rewardUnitIdProd);
      // The load is asynchronous, and it uses the adRequest built in onActivityCreated.
      RewardedAd.load(activity, rewardUnit,
          adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
              // From here isRewardedLoaded reports true and showRewardedAd can show this ad.
              AdFragment.this.rewardedAd = ad;
              ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                  // Called when ad is shown.
                  MusicManager.pauseMusic();
                  adShowing = true;

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                  // An earned reward drops the spent ad, then grants and reloads through
                  // finishAdAction. An early close also drops the ad, runs any pending game over
                  // for more_moves, and preloads again.
                  adShowing = false;
                  if (rewardEarned) {
                    rewardedAd = null;
                    finishAdAction();
                    rewardEarned = false;
                  } else {

                    // This branch resumes music itself; in the reward branch finishAdAction does
                    // it.
                    MusicManager.playMusic(getActivity().getApplicationContext());
                    rewardedAd = null;
                    if ("more_moves".equals(adPlacement)) {
                      MainActivity mainActivity = (MainActivity) getActivity();
                      if (mainActivity.gameOverPending) {
                        mainActivity.gameOver();
                      }
                    }
                    // The ad is preloaded again for the same placement, so the button is ready
                    // next time.
                    loadRewardedAd(adPlacement);
                  }
                }

              });

              // Notifier la page que l'ad load a réussi
              Activity a = getActivity();
              // A success clears any earlier failure.
              adLoadFailed = false;
              if (a != null) {
                // In MainActivity the placement picks which dialog view to update. If that view is
                // null, nothing changes. On success the spinner is hidden and the button gets its
                // enabled background.
                if (a instanceof MainActivity) {
                  MainActivity activity = (MainActivity) a;
                  if ("solution".equals(adPlacement)) {
                    if (null != activity.solutionView) {
                      ProgressBar progressBar = activity.solutionView.findViewById(R.id.solution_progress_bar_ad);
                      progressBar.setVisibility(View.GONE);
                      LinearLayout layout = activity.solutionView.findViewById(R.id.layout_ad_solution);
                      layout.setBackground(activity.getDrawable(R.drawable.fond_hint_choix1));
                    }

                  } else if ("hint".equals(adPlacement)) {
                    if (null != activity.hintView) {
                      ProgressBar progressBar = activity.hintView.findViewById(R.id.hint_progress_bar_ad);
                      progressBar.setVisibility(View.GONE);
                      LinearLayout layout = activity.hintView.findViewById(R.id.layout_ad_hint);
                      layout.setBackground(activity.getDrawable(R.drawable.fond_hint_choix1));
                    }


                  } else if ("more_moves".equals(adPlacement)) {
                    if (null != activity.moreMovesView) {
                      ProgressBar progressBar = activity.moreMovesView.findViewById(R.id.more_move_progress_bar_ad);
                      progressBar.setVisibility(View.GONE);
                      LinearLayout layout = activity.moreMovesView.findViewById(R.id.layout_ad_more_moves);
                      layout.setBackground(activity.getDrawable(R.drawable.fond_hint_choix1));
                    }


                  } else if ("next_level".equals(adPlacement)) {
                    // do nothing
                  }
                } else {
                  // Other hosts use a single progress_bar_ad view, which is hidden only if their
                  // layout has it.
                  ProgressBar progressBar = a.findViewById(R.id.progress_bar_ad);
                  if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                  }
                }
              }
            }


            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              adError.toString();
              // Dropping the old ad makes isRewardedLoaded return false.
              AdFragment.this.rewardedAd = null;
              // Notifier la page que l'ad load a echoué
              Activity a = getActivity();
              // Set before the null check, so the flag is recorded even when the fragment is
              // detached.
              adLoadFailed = true;
              if (a == null) {
                return;
              }
              // On failure the spinner is hidden and the matching button gets the disabled
              // background.
              if (a instanceof MainActivity) {
                MainActivity activity = (MainActivity) a;
                if ("solution".equals(adPlacement)) {
                  if (null != activity.solutionView) {
                    ProgressBar progressBar = activity.solutionView.findViewById(R.id.solution_progress_bar_ad);
                    progressBar.setVisibility(View.GONE);
                    LinearLayout layout = activity.solutionView.findViewById(R.id.layout_ad_solution);
                    layout.setBackground(activity.getDrawable(R.drawable.fond_button_disabled));
                  }

                } else if ("hint".equals(adPlacement)) {
                  if (null != activity.hintView) {
                    ProgressBar progressBar = activity.hintView.findViewById(R.id.hint_progress_bar_ad);
                    progressBar.setVisibility(View.GONE);
                    LinearLayout layout = activity.hintView.findViewById(R.id.layout_ad_hint);
                    layout.setBackground(activity.getDrawable(R.drawable.fond_button_disabled));
                  }


                } else if ("more_moves".equals(adPlacement)) {
                  if (null != activity.moreMovesView) {
                    ProgressBar progressBar = activity.moreMovesView.findViewById(R.id.more_move_progress_bar_ad);
                    progressBar.setVisibility(View.GONE);
                    LinearLayout layout = activity.moreMovesView.findViewById(R.id.layout_ad_more_moves);
                    layout.setBackground(activity.getDrawable(R.drawable.fond_button_disabled));
                  }


                } else if ("next_level".equals(adPlacement)) {
                  // do nothing
                }
              } else {
                ProgressBar progressBar = a.findViewById(R.id.progress_bar_ad);
                if (progressBar != null) {
                  progressBar.setVisibility(View.GONE);
                }
                // Outside MainActivity the watchAd layout is greyed the same way.
                LinearLayout watchAd = a.findViewById(R.id.watchAd);
                watchAd.setBackground(a.getDrawable(R.drawable.fond_button_disabled));
              }


            }

          });
      // Stored after the load starts. Callbacks that fire later see this value.
      adPlacement = place;
      // In the shop, the spinner is shown while the load runs.
      if (activity instanceof ShopActivity) {
        ((ShopActivity) activity).adProgressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Runs after an earned reward and grants by placement. "solution" shows the solution, "hint"
   * calls showHint(true), "more_moves" adds moves, "shop" grants coins of "type_ad", and
   * "next_level" clears the board, pays rewardAmount coins and advances. Every placement except
   * "shop" needs a MainActivity host; "shop" needs a ShopActivity.
   */
  public void finishAdAction() {
    if ("next_level".equals(adPlacement)) {
      ((MainActivity) getActivity()).clearBoardViews();
    }
    MusicManager.playMusic(getActivity().getApplicationContext());
    if ("solution".equals(adPlacement)) {
      ((MainActivity) getActivity()).showSolution();
    } else if ("hint".equals(adPlacement)) {
      ((MainActivity) getActivity()).showHint(true);
    } else if ("more_moves".equals(adPlacement)) {
      ((MainActivity) getActivity()).addMoreMoves();
    } else if ("shop".equals(adPlacement)) {
      ((ShopActivity) getActivity()).grantCoins("type_ad");
    } else if ("next_level".equals(adPlacement)) {
      MainActivity mainActivity = (MainActivity) getActivity();
      mainActivity.rewardCoins(new Bundle(), "ad_next_level", mainActivity.rewardAmount);
      mainActivity.goToNextLevel();
    }
    // The next rewarded ad is preloaded for the same placement.
    loadRewardedAd(adPlacement);
  }

  /**
   * Reloads for the current placement. On the first call from onActivityCreated adPlacement is
   * still null, so in MainActivity no placement view is updated when the load completes.
   */
  public void retryRewardedAd() {
    if (getActivity() == null) {
      return;
    }
    loadRewardedAd(adPlacement);
  }

  /**
   * Préchargement d'une pub interstitiel
   */
  public void loadInterstitialAd() {
    // The cast means this method needs a MainActivity host.
    final MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null) {
      final String interstitialUnit = getString(R.string.interstitialUnitIdProd);
      InterstitialAd.load(mainActivity, interstitialUnit, adRequest,
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
              // From here isInterstitialLoaded reports true.
              interstitialAd = ad;
              AdFragment.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                  // Called when ad is shown.
                  MusicManager.pauseMusic();
                  // Logs a "launch_ad" event that records the game's mode.
                  Bundle bundle = new Bundle();
                  bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitial");
                  bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "game");
                  if (mainActivity != null) {
                    bundle.putString("mode", mainActivity.mode);
                  }
                  BaseActivity.analytics.logEvent("launch_ad", bundle);

                }


                @Override
                public void onAdDismissedFullScreenContent() {
                  // Called when ad is dismissed.
                  if (mainActivity != null) {
                    MusicManager.playMusic(mainActivity.getApplicationContext());
                    // The next interstitial is preloaded before the level advances.
                    loadInterstitialAd();
                    mainActivity.goToNextLevel();
                  }
                }
              });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              adError.toString();
              // Clearing the ad makes isInterstitialLoaded return false.
              interstitialAd = null;

            }
          });
    }
  }

  /**
   * Démarrage de la pub de type Récompense
   */
  public void showRewardedAd(String place) {
    // The placement is stored before showing, so the dismiss callback and finishAdAction act on
    // it. Callers should check isRewardedLoaded first, because rewardedAd is dereferenced here.
    adPlacement = place;
    rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
      @Override
      public void onUserEarnedReward(RewardItem rewardItem) {
        // Handle the reward.
        rewardEarned = true;

      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Activity activity = getActivity();
    // The request is built here because the consent and child flags are read through the activity.
    if (activity != null) {
      // Ad consent selects personalized ads; a child gets child-directed ads.
      adRequest = buildAdRequest(activity, PrefsHelper
              .hasAdsConsent(activity), PrefsHelper
              .isTagForChildren(activity),
          enableKeywords, keywords);
      // "shop" only preloads a rewarded ad. Other types load ads only inside MainActivity, where
      // the banner and an interstitial are requested as well.
      if (adType.equals("shop")) {
        retryRewardedAd();
      } else if (activity instanceof MainActivity) {
        retryRewardedAd();
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.showBanner(true);
        mainActivity.preloadInterstitial();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restoring here fills adType and the keywords before onActivityCreated reads them.
    restoreArguments(getArguments());
  }

  @Override
  public void onDestroy() {
    // Removing the interstitial's callback stops a later dismissal from resuming music, reloading
    // or advancing the level for a destroyed fragment.
    if (getActivity() != null) {
      if (interstitialAd != null) {
        interstitialAd.setFullScreenContentCallback(null);
      }
    }
    super.onDestroy();
  }

  public boolean isInterstitialLoaded() {
    return (interstitialAd != null);
  }

  /**
   * True from a successful load until that ad is dismissed or a later load fails.
   */
  public boolean isRewardedLoaded() {
    return (rewardedAd != null);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
