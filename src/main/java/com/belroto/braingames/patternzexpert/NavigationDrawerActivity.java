/*
 * Abstract base for the side-drawer screens. onCreate sets the shared layout, loads the user row
 * and audio settings, may start the ad-consent flow on the home screen, and calls init, which adds
 * a headless sign-in fragment (and an ad fragment on MainActivity). setupToolbar and
 * setupNavigationDrawer find views in that layout, so they must run after onCreate. The drawer
 * click switch uses fixed positions that match the order in which setupDrawerItems adds rows.
 * onActivityResult turns each returned choice into prefs, sign-in save fields and analytics, then
 * rebuilds the drawer.
 */
package com.belroto.braingames.patternzexpert;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belroto.braingames.db.DaoGame;
import com.belroto.braingames.db.DaoLevel;
import com.belroto.braingames.db.DaoPackInfo;
import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.PackInfo;
import com.belroto.braingames.db.PackStatut;
import com.belroto.braingames.db.User;

import app.game.LevelTable;
import app.game.MusicManager;
import app.game.PrefsHelper;
import app.game.SoundManager;

import ads.BannerFragment;
import drawer.DrawerAdapter;
import drawer.DrawerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class NavigationDrawerActivity extends BaseActivity  {

    /**
     * Set in onCreate from getClass(), so it holds the concrete subclass name, e.g.
     * "HomeActivity".
     */
    public String simpleName;

    /**
     * Cached copy of the user row. loadUserData loads it, and refreshDrawer, onActivityResult and
     * the no-ads click read it again, so it can lag the database between those reads.
     */
    public User user;
    public DaoUser userDao;
    public DaoLevel levelDao;
    public DaoGame gameDao;
    public DaoPackInfo packInfoDao;

    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ListView navList;
    public DrawerAdapter drawerAdapter;
    /**
     * Row at drawer position 4. It is created again on every setupDrawerItems, and refreshDrawer
     * sets its title according to sign-in state.
     */
    DrawerItem profileItem;

    /**
     * Becomes true once setupNavigationDrawer runs. Until then drawerAdapter and profileItem are
     * null, so refreshDrawer must bail out.
     */
    boolean drawerReady = false;

    public FirebaseRemoteConfig remoteConfig;

    /**
     * These are read once in loadUserData. setupDrawerItems turns them into labels; the drawer
     * toggles change the prefs but not these fields.
     */
    Boolean musicEnabled;
    Boolean soundEffectEnabled;
    Boolean unlistedSetting;
    Boolean unlistedOption;
    String musicLabel;
    String soundEffectLabel;
    String unlistedSettingLabel;
    String unlistedOptionLabel;

    BannerFragment bannerFragment;
    GamesSignInFragment signInFragment;
    AdFragment adsFragment;

    /**
     * Last text submitted from the feedback dialog's OK button.
     */
    private String feedbackText = "";

    /**
     * Returns "" for null or empty input. Otherwise it uppercases only the first character when it
     * is not already uppercase, e.g. "acme" becomes "Acme" and "Acme" is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Builds five label-prefixed lines: app version, device model, Android release, screen size
     * and first install time. If the package lookup fails, version and date stay empty but their
     * labels are still printed.
     */
    private String buildDeviceInfo() {
        String installationDateString = "";
        String version = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
            // Install time is formatted as MM/dd/yyyy HH:mm in the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            Date firstInstallTime = new Date(packageInfo.firstInstallTime);
            installationDateString = sdf.format(firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String info0 = getString(R.string.InfoVersion) + version + "\n";
        String info1 = getString(R.string.InfoModele) + getDeviceModel() + "\n";
        String info2 = getString(R.string.InfoAndroid) + Build.VERSION.RELEASE + "\n";
        String info3 = getString(R.string.InfoEcran) + getScreenSize() + "\n";
        String info4 = getString(R.string.InfoDateInstallation) + installationDateString;
        return info0 + info1 + info2 + info3 + info4;
    }

    /**
     * Launches the policy screen with request code 489. The "mode" extra is "auto" from
     * requestConsent and "drawer" from row 13; a null source adds no extra. The reply comes back
     * through onActivityResult, which switches on the "choix" extra, not on this code.
     */
    private void openValidatePolicy(String source) {
        // Ouverture de la page de politique.
        Intent checkPolicyIntent = new Intent(this, ValidatePolicyActivity.class);
        if (source != null) {
            checkPolicyIntent.putExtra("mode", source);
        }
        // Set before launch; onKeyDown does the same on non-home screens.
        awaitingResult = true;
        startActivityForResult(checkPolicyIntent, 489);
    }

    /**
     * Opens a chooser for a generic text/html send intent whose body is the help text, the user
     * message and buildDeviceInfo. Installed send handlers are then scanned by package name. A
     * package containing "android.email" gets pinned onto the base intent. One containing "inbox"
     * or "android.gm" gets its own explicit intent with the same extras, added as an extra chooser
     * entry. Any other handler is not added by the loop.
     */
    private void sendFeedback(String feedbackMessage) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_feedback_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message_aide) +
                "\n\n" + feedbackMessage +
                "\n\n" + buildDeviceInfo());

        PackageManager pm = this.getPackageManager();

        //first query if text or mail
        Intent intentFilter = new Intent(Intent.ACTION_SEND);
        intentFilter.setType("text/html");

        Intent openInChooser = Intent.createChooser(emailIntent, getString (R.string.title_send_feedback));
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intentFilter, 0);
        // A raw list, but only LabeledIntent objects are added, so the array cast below holds.
        List intentList = new ArrayList();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the intent from resInfo and place it in the intent list
            // declared above
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("inbox") || packageName.contains("android.gm")) {
                // Explicit component plus the same address, subject and body as the base intent,
                // so the extra entry sends the same content.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_feedback_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message_aide) +
                        "\n\n" + feedbackMessage +
                        "\n\n" + buildDeviceInfo());
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // convert intentList to array
        LabeledIntent[] extraIntents = (LabeledIntent[]) intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    /**
     * Row order fixes the positions used by the click switch: header 0, music 1, sound 2, header
     * 3, profile 4, coins 5, no-ads 6, header 7, rate 8, contact 9, other games 10, header 11,
     * data policy 12. Ads policy is 13 only when policy choice is 1. It also sets two prefs as a
     * side effect.
     */
    private void setupDrawerItems() {
        // The genius and relax scores are summed and mapped to a level. Once that level reaches 2
        // the neurastyle flag is set, and nothing here clears it.
        if (LevelTable.levelFor(user.getScoreGenius() + user.getScoreRelax()).level >= 2 &&
                !PrefsHelper.isNeurastyleActivated(this)) {
            PrefsHelper.setNeurastyleActivated(this, true);
        }
        if (PrefsHelper.isFirstRunDone(this) == false) {
            PrefsHelper.setFirstRunDone(this, true);
        }
        unlistedOption = PrefsHelper.getUnlistedOption(this);
        musicLabel = PrefsHelper.getSettingLabel(this, musicEnabled);
        soundEffectLabel = PrefsHelper.getSettingLabel(this, soundEffectEnabled);
        unlistedSettingLabel = PrefsHelper.getSettingLabel(this, unlistedSetting);
        unlistedOptionLabel = PrefsHelper.getSettingLabel(this, unlistedOption);
        drawerAdapter.addHeader(new DrawerItem(getString(R.string.menuPreferences), 0, null));
        drawerAdapter.add(new DrawerItem(getString(R.string.menuMusic), R.drawable.ic_music, musicLabel));
        drawerAdapter.add(new DrawerItem(getString(R.string.menuSoundEffect), R.drawable.ic_surround_sound, soundEffectLabel));
        drawerAdapter.addHeader(new DrawerItem(getString(R.string.menuHeaderProfil), 0, null));
        profileItem = new DrawerItem("", R.drawable.ic_person, null);
        drawerAdapter.addProfileItem(profileItem);
        drawerAdapter.add(new DrawerItem(getString(R.string.menuGetMoreCoins), R.drawable.ic_coin_drawer, null));
        // Pro users see the activated label; a click at position 6 then does nothing because case
        // 6 checks pro status again.
        if (user.getPro_version() == true)
            drawerAdapter.add(new DrawerItem(getString(R.string.menuNoAds_activated), R.drawable.ic_menu_no_ads, null));
        else
            drawerAdapter.add(new DrawerItem(getString(R.string.menuNoAds), R.drawable.ic_menu_no_ads, null));

        drawerAdapter.addHeader(new DrawerItem(getString(R.string.menuShare), 0, null));
        drawerAdapter.add(new DrawerItem(getString(R.string.menuEvaluate), R.drawable.ic_star, null));
        drawerAdapter.add(new DrawerItem(getString(R.string.menuContact), R.drawable.ic_contact, null));
        drawerAdapter.add(new DrawerItem(getString(R.string.other_games), R.drawable.ic_other_games, null));

        drawerAdapter.addHeader(new DrawerItem(getString(R.string.menuOther), 0, null));
        drawerAdapter.add(new DrawerItem(getString(R.string.data_policy), R.drawable.ic_policy, null));
        // Without this row the list ends at position 12, so case 13 cannot be clicked.
        if (PrefsHelper.getPolicyChoice(getApplication()) == 1) {
            drawerAdapter.add(new DrawerItem(getString(R.string.ads_policy), R.drawable.ic_policy, null));
        }

    }

    /**
     * Needs drawerLayout already found, so it runs after findViewById in setupNavigationDrawer.
     * Opening the drawer logs an event, removes all tooltips and invalidates the options menu.
     * setDrawerListener makes the toggle the layout's only drawer listener.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                analytics.logEvent("drawer_open", null);
                it.sephiroth.android.library.tooltip.Tooltip.removeAll(NavigationDrawerActivity.this);

                invalidateOptionsMenu(); // Creer un appel pour onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Asks the Consent SDK for this publisher id's status. If the location is in the EEA or
     * unknown, it stores consent status 1 and opens the policy screen in "auto" mode. Otherwise it
     * stores status 2 and marks consent accepted without showing anything.
     */
    public void requestConsent() {
        String[] publisherIds = {getString(R.string.admob_publisher_id)};

        com.google.ads.consent.ConsentInformation consentInformation = com.google.ads.consent.ConsentInformation.getInstance(getApplicationContext());
        consentInformation.addTestDevice("YOUR_TEST_DEVICE_ID");

        consentInformation = com.google.ads.consent.ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(publisherIds, new com.google.ads.consent.ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(com.google.ads.consent.ConsentStatus consentStatus) {
                // The callback is asynchronous and can arrive after the activity is gone;
                // returning avoids starting an activity from a dead screen.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // User's consent status successfully updated.
                com.google.ads.consent.ConsentInformation consentInformation = com.google.ads.consent.ConsentInformation.getInstance(NavigationDrawerActivity.this);

                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // User is in EEA, present the consent dialog.
                    PrefsHelper.setConsentStatus(NavigationDrawerActivity.this, 1);
                    openValidatePolicy("auto");

                } else {
                    // User is not in EEA, do not present the consent dialog and initialize
                    PrefsHelper.setConsentStatus(NavigationDrawerActivity.this, 2);
                    PrefsHelper.setConsentAccepted(getApplicationContext(), true);

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Both branches return and nothing follows them, so a failed update writes no
                // preference.
                if (isDestroyed()) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    /**
     * Any launch failure, such as no app able to open the link, shows a toast instead of crashing.
     */
    public void openOtherGames() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.other_games_link)));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. The check is
     * case-sensitive: manufacturer "acme" with model "acme x1" gives "Acme x1", and with model
     * "X1" it gives "Acme X1".
     */
    public String getDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Default display size in pixels as reported by Display.getSize; width 1080 and height 1920
     * give "1080x1920".
     */
    public String getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return String.valueOf(width) + "x" + String.valueOf(height);
    }

    /**
     * Before showing ads, makes sure that user did not turn them off from settings
     */
    public void showBanner(boolean displayForGameActivity) {
        // Only when shouldShowAds allows it. The banner receives the consent flag and the
        // remote-config keyword settings, so remoteConfig must already be set, which onCreate
        // does.
        if (shouldShowAds(displayForGameActivity)) {

            bannerFragment = BannerFragment.newInstance(PrefsHelper.isConsentGiven(getApplicationContext()),
                    remoteConfig.getBoolean("ADS_KEYWORDS_ENABLE"),
                    remoteConfig.getString("ADS_KEYWORDS"));
            try {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.banner_container, bannerFragment, "bannerFragment")
                        .commit();
            } catch (Exception e) {
                // A failed commit, for example after state is saved, leaves bannerFragment null so
                // later code sees no banner.
                bannerFragment = null;
            }
        }
    }

    /**
     * Helper method for subclasses, loads user profile and sets preferences
     */
    protected void loadUserData() {
        // All four DAOs come from the application object; user, levels and packs below depend on
        // them.
        gameDao = CheckoutApplication.fromActivity(this).daoGame;
        userDao = CheckoutApplication.fromActivity(this).daoUser;
        levelDao = CheckoutApplication.fromActivity(this).daoLevel;
        packInfoDao = CheckoutApplication.fromActivity(this).daoPackInfo;

        user = userDao.getUser();
        if (user == null) {
            // First launch: no user row exists yet, so one is created with argument 3.
            user = userDao.createUser(3);
        }
        musicEnabled = PrefsHelper.getMusicSetting(this);
        soundEffectEnabled = PrefsHelper.getSoundSetting (this);
        unlistedSetting = PrefsHelper.getUnlistedSetting(this);

        // Sound effects are loaded here and enabled from prefs before any drawer toggle can change
        // them.
        SoundManager.getInstance().load(getApplicationContext());
        SoundManager.getInstance().setSoundEnabled(soundEffectEnabled);
    }

    /**
     * Early step of the drawer screens: the shared layout's toolbar becomes the action bar, which
     * setupNavigationDrawer then hides.
     */
    protected void setupToolbar() {
        // Needs the squelette layout from onCreate. Index 0 places the toolbar above the other
        // children.
        LinearLayout root = (LinearLayout) findViewById(R.id.layout_squelette);
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, root, false);
        root.addView(toolbar, 0);
        setSupportActionBar(toolbar);
    }

    /**
     * Helper method for subclasses to set up navigation drawer
     */
    protected void setupNavigationDrawer() {
        // Set first so refreshDrawer works from here on. Before the rows exist it requires user to
        // be loaded, which onCreate does through loadUserData.
        drawerReady = true;
        //Set version
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionText = (TextView) findViewById(R.id.versionApp);
        // Version stays empty if the package lookup fails, but the formatted label is still shown.
        versionText.setText(getString(R.string.version_name, version));

        // Set up navigation drawer
        drawerAdapter = new DrawerAdapter(this);
        setupDrawerItems();
        navList = (ListView) findViewById(R.id.nav_list);
        navList.setAdapter(drawerAdapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DrawerItem clickedItem;
                String itemLabel;
                Boolean itemValue;

                Bundle analyticsBundle = new Bundle();

                // Header positions 0, 3, 7 and 11, and the default, are ignored. Each case must
                // stay in step with the row order in setupDrawerItems.
                switch (position) {
                    case 1:
                        // toggleMusic returns the new state. Music is started or paused to match,
                        // and the row's label is updated in place before the adapter redraws.
                        itemValue = PrefsHelper.toggleMusic (NavigationDrawerActivity.this);
                        if (itemValue) {
                            MusicManager.setMusicEnabled(true);
                            MusicManager.playMusic(NavigationDrawerActivity.this);
                            analyticsBundle.putBoolean(FirebaseAnalytics.Param.VALUE, true);
                        }
                        else {
                            MusicManager.setMusicEnabled(false);
                            MusicManager.pauseMusic();
                            analyticsBundle.putBoolean(FirebaseAnalytics.Param.VALUE, false);
                        }
                        analyticsBundle.putString (FirebaseAnalytics.Param.ITEM_NAME, "music");
                        analytics.logEvent("preferences", analyticsBundle);
                        itemLabel = PrefsHelper.getSettingLabel(NavigationDrawerActivity.this,
                                itemValue);
                        clickedItem = drawerAdapter.getItem(position);
                        clickedItem.value = itemLabel;
                        drawerAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // The label is changed before the sound state, but both are applied before
                        // notifyDataSetChanged redraws the row.
                        itemValue = PrefsHelper.toggleSound (NavigationDrawerActivity.this);
                        itemLabel = PrefsHelper.getSettingLabel(NavigationDrawerActivity.this,
                                itemValue);
                        clickedItem = drawerAdapter.getItem(position);
                        clickedItem.value = itemLabel;
                        if (itemValue) {
                            SoundManager.getInstance().setSoundEnabled(true);
                            analyticsBundle.putBoolean(FirebaseAnalytics.Param.VALUE, true);
                        }
                        else {
                            SoundManager.getInstance().setSoundEnabled(false);
                            analyticsBundle.putBoolean(FirebaseAnalytics.Param.VALUE, false);
                        }
                        analyticsBundle.putString (FirebaseAnalytics.Param.ITEM_NAME, "sound_effect");
                        analytics.logEvent("preferences", analyticsBundle);
                        drawerAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        analytics.logEvent("drawer_click_login", null);
                        // signInFragment exists because init runs in onCreate before any click.
                        signInFragment.openProfile();
                        break;
                    case 5:
                        Intent intent = new Intent(NavigationDrawerActivity.this, ShopActivity.class);
                        analytics.logEvent("drawer_click_shop", null);
                        // Request codes 3 and 4 are only forwarded to the result handler, which
                        // dispatches on the "choix" extra.
                        startActivityForResult(intent, 3);
                        break;
                    case 6:
                        // Re-read so a purchase made since the last load is seen; for pro users
                        // the click does nothing.
                        user = userDao.getUser();
                        if (!user.getPro_version()) {
                            analytics.logEvent("drawer_click_premium", null);
                            intent = new Intent(NavigationDrawerActivity.this, BuyNoAdsActivity.class);
                            startActivityForResult(intent, 4);
                        }
                        break;
                    case 8:
                        analytics.logEvent("drawer_click_rate", null);
                        intent = new Intent(NavigationDrawerActivity.this, EvaluerActivity.class);
                        startActivity(intent);
                        break;
                    case 9:
                        analytics.logEvent("drawer_click_contact", null);
                        showFeedbackDialog();
                        break;
                    case 10:
                        analytics.logEvent("drawer_click_other_game", null);
                        openOtherGames();
                        break;
                    case 12:
                        analytics.logEvent("drawer_click_data_policy", null);
                        goToDataPolicy(null);
                        break;
                    case 13:
                        openValidatePolicy("drawer");
                }
            }
        });

        // Looked up here because setupDrawerToggle, the next call, needs it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupDrawerToggle();

        navList.bringToFront();
        drawerLayout.requestLayout();
        // Relies on setupToolbar having installed the toolbar as the support action bar; it is
        // then hidden.
        getSupportActionBar().hide();
    }

    /**
     * Does nothing before setupNavigationDrawer. Otherwise it re-reads the user and rebuilds every
     * row, so the no-ads label and the ads-policy row follow current state. It then titles the
     * profile row by sign-in state: scores label if signed in, empty otherwise.
     */
    public void refreshDrawer() {

        if (!drawerReady)
            return;

        user = userDao.getUser();

        // Clearing first avoids appending a second copy of every row, which would shift all click
        // positions.
        drawerAdapter.clear();
        setupDrawerItems();
        // update profile item depending on sign-in state
        if (signInFragment.account != null) {
            profileItem.setTitle(getString(R.string.menuScores));
        }
        else {
            profileItem.setTitle("");
        }
    }

    /**
     * Feedback dialog with a text field. Cancel closes it, while OK stores the text and opens the
     * send chooser. Touching outside does not close it.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.AlertDialogInfo);

        View layout = getLayoutInflater().inflate(R.layout.dialog_directfeedback, null);
        alertDialogBuilder.setView(layout);

        final AlertDialog dialog = alertDialogBuilder.create();
        TextView descriptionText = layout.findViewById(R.id.feedbackText);
        TextView titleActivity = layout.findViewById(R.id.titleActivity);
        final EditText feedbackInput = layout.findViewById(R.id.editText);

        titleActivity.setText(getString(R.string.titre_avis_email));
        descriptionText.setText(getString(R.string.text_avis_email));

        TextView buttonCancel = layout.findViewById(R.id.buttonCancel);
        // Cancel button closes the dialog
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView buttonOk = layout.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackText = feedbackInput.getText().toString();
                sendFeedback(feedbackText);

            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * One transaction adds the headless sign-in fragment and, on MainActivity only, an ad fragment
     * in "solution" mode. The ad fragment reads remoteConfig, so this must run after onCreate sets
     * it.
     */
    protected void init() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // "signInFragment" is a fragment with no UI for handling Google Sign In
        signInFragment = new GamesSignInFragment();
        ft.add(signInFragment, "signInFragment");

        // AdFragment only on Main Activity
        if (this instanceof MainActivity) {
            adsFragment = com.belroto.braingames.patternzexpert.AdFragment.newInstance("solution",
                    remoteConfig.getBoolean("ADS_KEYWORDS_ENABLE"),
                    remoteConfig.getString("ADS_KEYWORDS"));
            ft.add(adsFragment, "adsFragment");
        }

        ft.commit();
    }

    /**
     * Sign-in results go to the fragment. Every other request is handled only when data carries a
     * "choix" string, and its value, not the request code, selects the branch. nb_coins defaults
     * to 0. The superclass is always called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GamesSignInFragment.RC_SIGN_IN) {
            // Result returned from the sign-in intent, forwarded to the fragment
            signInFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            if (data != null) {
                Bundle analyticsBundle = new Bundle();
                Bundle userProperties = new Bundle();
                String choice = data.getStringExtra("choix");
                int nb_coins = data.getIntExtra("nb_coins", 0);
                if (choice != null) {
                    // Re-read so coin and pro values reflect what the finished screen wrote.
                    user = userDao.getUser();
                    switch (choice) {
                        // Share and invite grant the same thing: the pref, the save field pushed,
                        // a toast, a drawer rebuild and a user property.
                        case "neurastyle_share_fb":
                            PrefsHelper.setNeurastyleActivated (getApplication (), true);
                            signInFragment.localSave.setNeurastyle_activated(true);
                            signInFragment.pushSaveField("neurastyle_activated");
                            Toast.makeText(getApplicationContext(), getString(R.string.neurastyle_purchase_success), Toast.LENGTH_LONG).show();
                            refreshDrawer();
                            userProperties.putString("neura_activated", "true");
                            analytics.setUserProperties(userProperties);
                            break;
                        // Accepting marks the policy handled and consent given, runs the
                        // onUserSynced hook, and stores the acceptance time as MM/dd/yyyy HH:mm.
                        case "accept_policy":
                            Toast.makeText(getApplicationContext(), R.string.settingUpdated, Toast.LENGTH_LONG).show();
                            analytics.logEvent("data_policy_accept", null);
                            PrefsHelper.setPolicyAccepted (getApplication (), true);
                            PrefsHelper.setConsentAccepted (getApplication (), true);
                            onUserSynced();
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                                String policy_date = sdf.format(new Date());
                                PrefsHelper.setPolicyDate (getApplication (), policy_date);
                            } catch (Exception e) {
                            }
                            break;
                        // Denying still marks the policy handled, but with consent false and the
                        // stored date cleared.
                        case "deny_policy":
                            Toast.makeText(getApplicationContext(), R.string.settingUpdated, Toast.LENGTH_LONG).show();
                            analytics.logEvent("data_policy_deny", null);
                            PrefsHelper.setPolicyAccepted (getApplication (), true);
                            PrefsHelper.setConsentAccepted (getApplication (), false);
                            try {
                                PrefsHelper.setPolicyDate (getApplication (), "");
                            } catch (Exception e) {
                            }
                            break;
                        case "buy_no_ads":
                            signInFragment.localSave.setPro_version(true);
                            signInFragment.pushSaveField("pro_version");
                            SoundManager.getInstance().play("coins");
                            Toast.makeText(getApplicationContext(), R.string.noads_purchase_success, Toast.LENGTH_LONG).show();
                            refreshDrawer();
                            userProperties.putString("premium", "true");
                            analytics.setUserProperties(userProperties);
                            break;
                        // The pack status is read from the DAO and copied into the save before
                        // "info_levels" is pushed. A spend event is logged only when the returned
                        // "statut" equals the COINS value, using nb_coins as the amount.
                        case "buy_pack":
                            String codePack = data.getStringExtra("codePack");
                            PackInfo packInfo = packInfoDao.getPackInfo(codePack);
                            signInFragment.localSave.setStatutOfPack(codePack, packInfo.getStatut());
                            signInFragment.pushSaveField("info_levels");
                            SoundManager.getInstance().play("coins");
                            Toast.makeText(getApplicationContext(), R.string.pack_purchase_success, Toast.LENGTH_LONG).show();
                            int statut = data.getIntExtra("statut", 0);
                            analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, choice);
                            analyticsBundle.putString("pack_code", codePack);
                            if (statut == PackStatut.COINS.getValue()) {
                                analyticsBundle.putInt(FirebaseAnalytics.Param.VALUE, nb_coins);
                                analyticsBundle.putString (FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
                                analytics.logEvent ("spend_virtual_currency", analyticsBundle);
                                userProperties.putString("diamants", String.valueOf(user.getCoins()));
                                analytics.setUserProperties(userProperties);
                            }
                            break;
                        // Copies the current coin balance into the save and pushes both fields.
                        // The earn event uses a fixed value of 100.
                        case "buy_no_ads_real":
                            signInFragment.localSave.setPro_version(true);
                            signInFragment.localSave.setCoins(user.getCoins());
                            signInFragment.pushSaveField("pro_version");
                            signInFragment.pushSaveField("coins");
                            analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, choice);
                            analyticsBundle.putInt(FirebaseAnalytics.Param.VALUE, 100);
                            analytics.logEvent("earn_virtual_currency", analyticsBundle);
                            userProperties.putString("premium", "true");
                            userProperties.putString("diamants", String.valueOf(user.getCoins()));
                            analytics.setUserProperties(userProperties);
                            SoundManager.getInstance().play("coins");
                            Toast.makeText(getApplicationContext(), R.string.noads_purchase_success, Toast.LENGTH_LONG).show();
                            refreshDrawer();
                            break;
                        case "neurastyle_invite":
                            PrefsHelper.setNeurastyleActivated (getApplication (), true);
                            signInFragment.localSave.setNeurastyle_activated(true);
                            signInFragment.pushSaveField("neurastyle_activated");
                            Toast.makeText(getApplicationContext(), getString(R.string.neurastyle_purchase_success), Toast.LENGTH_LONG).show();
                            refreshDrawer();
                            userProperties.putString("neura_activated", "true");
                            analytics.setUserProperties(userProperties);
                            break;
                    }
                    // Runs for any non-null choice, including ones not matched above.
                    drawerAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only forwarded once setupNavigationDrawer has created the toggle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Order matters: the layout must exist for the subclass setup helpers, user data is loaded
     * next, and remoteConfig must be set before init. Consent is requested only on HomeActivity,
     * when the policy choice is not 2, consent is not given and no choice is stored. If consent is
     * already given, the onUserSynced hook runs here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.squelette);

        simpleName = getClass().getSimpleName();
        loadUserData();
        // Get the Firebase Remoteconfig instance
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Auto ask consent only on home screen, not in game
        // Request consent if user has not been dealt with yet (no saved preference)
        if (this instanceof HomeActivity && PrefsHelper.getPolicyChoice(this.getApplicationContext()) != 2 &&
                !PrefsHelper.isConsentGiven(this.getApplicationContext()) &&
                !PrefsHelper.hasConsentChoice (this.getApplicationContext())) {
            requestConsent();
        }
        if (PrefsHelper.isConsentGiven(this.getApplicationContext())) {
            onUserSynced();
        }
        init();
    }

    /**
     * On any screen except HomeActivity, every key press sets awaitingResult before the normal key
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!(this instanceof HomeActivity)) {
            awaitingResult = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toggle exists here only if the subclass called setupNavigationDrawer during onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Before showing ads, makes sure that user did not turn them off from settings
     */
    public boolean shouldShowAds(boolean displayForGameActivity) {
        try {
            if (PrefsHelper.isAdsAllowed (this) && (!displayForGameActivity || PrefsHelper.getShowCount (this) > 1)) {
                if (!user.getPro_version() && !MainActivity.noAdsMode) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Empty hooks for subclasses. onUserSynced is called from onCreate when consent is given and
     * after the policy is accepted.
     */
    public void onUserSynced(){}
    public void onBannerReady(){}

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
