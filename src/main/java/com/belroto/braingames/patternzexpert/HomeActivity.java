/*
 * Runs the game's home screen: it draws the animated title, wires the mode, quick-start, drawer,
 * news, ranking and remove-ads buttons, and shows news and other-app promo dialogs driven by
 * Firebase Remote Config. onCreate builds the views, sets the Remote Config defaults and starts a
 * fetch. onResume reloads the user, rebuilds the mode buttons from the saved game and runs the
 * news and promo checks. It then acts on any notification extras recorded by handleIntentExtras.
 * The newsChecked and otherAppChecked flags make those checks run once per resume, whether
 * onResume or the fetch callback gets there first. The flags are reset in onPause.
 */
package com.belroto.braingames.patternzexpert;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belroto.braingames.db.Game;

import app.game.MusicManager;
import app.game.PrefsHelper;
import app.game.SoundManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Builds on NavigationDrawerActivity, which supplies user, userDao, gameDao, remoteConfig,
 * analytics, awaitingResult, musicEnabled, signInFragment and drawerLayout, since none of them are
 * declared here.
 */
public class HomeActivity extends NavigationDrawerActivity {


    ImageButton skillModeButton;

    ImageButton infiniteModeButton;

    TextView geniusModeText;
    TextView relaxModeText;
    TextView chooseModeText;
    ImageView facebookIcon;
    ImageView playImageView;
    LinearLayout quickStartButton;
    ImageButton settingsButton;
    ImageButton newsButton;
    ImageButton newsNotifButton;
    ImageButton removeAdsButton;
    ImageButton rankingButton;

    TextView titleView2;
    TextView titleView5;
    Animation playAnimation;

    /**
     * Quarter-turn counters for the two rotating title letters. Each rotation starts at index*90
     * degrees, so the letters keep turning in the same direction instead of snapping back to zero.
     */
    int titleIndex1;
    int titleIndex2;
    Random random;

    /**
     * Set by handleIntentExtras when a recognised notification arrives, and consumed (reset to
     * false) by the next onResume.
     */
    public boolean hasPendingNotif = false;
    /**
     * True while a browser or social link opened from here is in front. onPause uses it to clear
     * awaitingResult, and onResume resets it.
     */
    Boolean launchedExternal = false;


    /**
     * Type, value and code of the last notification read from intent extras. They stay set after
     * handling, so onResume can still read notifType and openNewAppLink can still read notifValue.
     */
    String notifType;
    String notifValue;
    String notifCode;

    /**
     * Ensures the launch intent's extras are read only on the first onResume, not on every later
     * return to this screen.
     */
    boolean firstResume = true;

    boolean remoteConfigReady = false;
    /**
     * Guards against running refreshNewsButton and the promo checks twice. onResume and the fetch
     * callback each run them only while the flag is false, and onPause clears it.
     */
    boolean newsChecked = false;
    boolean otherAppChecked = false;

    public void setRemoteConfigReady(boolean ready) {
        remoteConfigReady = ready;
    }

    /**
     * Decides whether the other-app promo may show again by storing today's yyyy-MM-dd string
     * (default locale) and turning canShowPromo on when the stored day differs. On the same day,
     * the flag is left as it was, so a promo already shown today stays off.
     */
    private void checkDayChanged(){

        SimpleDateFormat day_sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        String lastDay = PrefsHelper.getLastDay(this);

        // No day stored yet means first run. The promo is allowed only if the user record was
        // created on an earlier day, so a brand-new install gets no promo on its first day.
        if (lastDay.isEmpty()){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // The creation stamp is parsed with the full time format and then reduced to its
                // day. An account created earlier today compares equal, which turns the promo off.
                // One created on a previous day differs, which turns it on.
                if (!day_sdf.format(date).equals(day_sdf.format(sdf.parse(user.getDate_crea())))){
                    PrefsHelper.setCanShowPromo(this, true);
                    PrefsHelper.setLastDay(this, day_sdf.format(date));
                }
                else{
                    PrefsHelper.setCanShowPromo(this, false);
                    PrefsHelper.setLastDay(this, day_sdf.format(date));
                }

            } catch (ParseException e) {
                // An unparseable creation date falls back to "no promo today" but still records
                // the day, so the next day change enables it normally.
                PrefsHelper.setCanShowPromo(this, false);
                PrefsHelper.setLastDay(this, day_sdf.format(date));
            }
        }
        else{
            // On later runs, only a change of calendar day re-enables the promo. Repeated launches
            // on the same day keep whatever canShowPromo already holds.
            if (!day_sdf.format(date).equals(lastDay)){
                PrefsHelper.setCanShowPromo(this, true);
                PrefsHelper.setLastDay(this, day_sdf.format(date));
            }
        }
    }

    /**
     * Reads notification data from an intent's extras and records it in PrefsHelper plus
     * hasPendingNotif. The actual reaction (quick start or opening a link) happens later in
     * onResume. Unknown or null types change nothing.
     */
    private void handleIntentExtras(Intent intent){

        Bundle extras = intent.getExtras();
        if (extras != null){

            // Two key families: when "intent_notif_recu" is present, the intent_notif_* keys are
            // used; otherwise the fb_notif_* keys are read. Missing keys give null.
            if (extras.containsKey("intent_notif_recu")){
                notifType = extras.getString("intent_notif_type");
                notifValue = extras.getString("intent_notif_value");
                notifCode = extras.getString("intent_notif_code");
            }
            else {
                notifType = extras.getString("fb_notif_type");
                notifValue = extras.getString("fb_notif_value");
                notifCode = extras.getString("fb_notif_code");
            }

            // The retention and gift bonuses both need a value. Without one, the type is ignored
            // and hasPendingNotif stays false.
            if ("bonus_retention".equals(notifType)){
                if (notifType != null && notifValue != null){
                    PrefsHelper.setRetentionBonusPending(this.getApplication(), true);
                    // The value must be a decimal integer string, because it is parsed with
                    // Integer.parseInt before being stored.
                    PrefsHelper.setRetentionBonusValue(this.getApplication(), Integer.parseInt(notifValue));
                    hasPendingNotif = true;

                }
            }
            else
            if ("bonus_cadeau".equals(notifType)){
                if (notifType != null && notifValue != null){
                    PrefsHelper.setGiftBonusPending(this.getApplication(), true);
                    PrefsHelper.setGiftBonusValue(this.getApplication(), Integer.parseInt(notifValue));
                    hasPendingNotif = true;
                }
            }
            else
            if ("bonus_daily".equals(notifType)){
                // The daily bonus carries no value; only the pending flag is set.
                hasPendingNotif = true;
                PrefsHelper.setDailyBonusPending(this.getApplication(), true);
            }
            else
            if("newapp".equals(notifType)){
                // A new-app notification is marked pending even without a code. The code, when
                // present, is appended to the stored list that openNewAppLink reports as a user
                // property.
                hasPendingNotif = true;
                if (notifCode != null) {
                    PrefsHelper.addNewAppNotifCode(this.getApplication(), notifCode);//add notifCode
                }
            }
        }

    }

    // Each finished rotation of the first title letter starts the next rotations
    private final Animator.AnimatorListener titleListener1 = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Rotates titleView2 by one quarter turn from its current quarter. With titleIndex1 at
            // 2, it turns from 180 to 270 degrees around the view's centre.
            RotateAnimation r = new RotateAnimation(titleIndex1 * 90, (titleIndex1 + 1) * 90,
                    Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Each quarter turn lasts a random 100 to 599 ms, so the speed varies from one turn to
            // the next.
            r.setDuration(100 + random.nextInt(500));
            r.setRepeatCount(0);
            // setFillAfter keeps the letter at its end angle. Without it, the view would jump back
            // to 0 degrees when the rotation finishes.
            r.setFillAfter(true);

            titleView2.startAnimation(r);

            titleIndex1++;

            // animate() with no property changes works as a 2000 ms timer. When it ends, this same
            // listener fires again, which makes the title loop forever until onDestroy removes the
            // listener.
            titleView2.animate().setDuration(2000).setListener(titleListener1).start();

            // Each cycle also schedules one rotation of titleView5 after 1000 ms, half-way through
            // the 2000 ms cycle, so the two letters turn at different moments.
            titleView5.animate().setDuration(1000).setListener(titleListener2).start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Rotates titleView5 by a quarter turn each time its 1000 ms delay ends. It does not
     * reschedule itself: titleListener1 triggers it once per cycle.
     */
    private final Animator.AnimatorListener titleListener2 = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            RotateAnimation r = new RotateAnimation(titleIndex2 * 90, (titleIndex2 + 1) * 90,
                    Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(100 + random.nextInt(500));
            r.setRepeatCount(0);
            r.setFillAfter(true);

            titleView5.startAnimation(r);

            // Advancing after starting the rotation keeps the next turn starting where this one
            // stopped.
            titleIndex2++;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * A zero-length property animation ends almost at once and calls titleListener1, which starts
     * the first rotation and the looping 2000 ms timer.
     */
    private void restartTitleAnimation() {
        titleView2.animate().setDuration(0).setListener(titleListener1).start();
    }

    /**
     * Leaves the home screen for a promo or news target. Values containing "http" open in a
     * browser; anything else is treated as a package name for the store. finish() then closes this
     * activity whichever path was taken.
     */
    private void openTarget(String value) {

        awaitingResult = false;
        // The music is paused before leaving, because finish() follows immediately.
        MusicManager.pauseMusic();

        if (value.contains("http")){
            this.openWebLink(value);
        }
        else{
            openMarketLink(value);
        }

        finish();
    }

    /**
     * Opens a URL with ACTION_VIEW. Any exception while building or starting the intent shows an
     * "unable to connect" toast instead of propagating.
     */
    private void openWebLink(final String link){

        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            analytics.logEvent("launch_web", null);
            // Marks that an external app is taking over, so onPause clears awaitingResult.
            launchedExternal = true;
            startActivity(browserIntent);
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only ever hides the button. Once the user has the pro version, it stays hidden for the life
     * of the activity.
     */
    private void refreshRemoveAdsButton(){
        if (user.getPro_version()){
            removeAdsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the news badge when isNewsAvailable holds and hides it otherwise. Called from onResume
     * and from the Remote Config fetch callback.
     */
    public void refreshNewsButton(){

        if (isNewsAvailable()){

            newsNotifButton.setVisibility(View.VISIBLE);
        }
        else{
            newsNotifButton.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the other-app promo only when all gates pass, in this order: enabled, code not
     * ignored, enough visits, non-empty URI, and canShowPromo (set by checkDayChanged). Showing it
     * clears canShowPromo, which limits it to at most one display per day change.
     */
    public void checkOtherAppPromo(){

        Boolean otherAppEnable = remoteConfig.getBoolean("OTHER_APP_ENABLE");
        String otherAppCode = remoteConfig.getString("OTHER_APP_CODE");

        if (otherAppEnable){

            if (!PrefsHelper.getIgnoredCodes(this).contains(otherAppCode)){

                long nbVisiteMin = remoteConfig.getLong("OTHER_APP_NB_VISITE_MIN");

                // With the default OTHER_APP_NB_VISITE_MIN of 1, the promo is eligible from the
                // first counted visit.
                if (PrefsHelper.getVisitCount(this) >= nbVisiteMin){

                    String otherAppUri = remoteConfig.getString("OTHER_APP_URI");

                    if (!otherAppUri.isEmpty()){

                        if (PrefsHelper.canShowPromo(this)){

                            showOtherAppDialog(otherAppUri);
                            PrefsHelper.setCanShowPromo(this, false);
                            // The print count is incremented after showOtherAppDialog runs, which
                            // is why the dialog logs count + 1.
                            PrefsHelper.incrementPromoPrintCount(this);

                            long nbPrintMax = remoteConfig.getLong("OTHER_APP_NB_PRINT_MAX");
                            // With the default maximum of 2, the first display brings the count to
                            // 1. A display on a later day brings it to 2, which puts the code on
                            // the ignored list, so no third display happens.
                            if (PrefsHelper.getPromoPrintCount(this) >= nbPrintMax){
                                PrefsHelper.addIgnoredCode(this, otherAppCode);
                            }

                        }
                    }

                }
            }
        }

    }


    /**
     * Handles a "newapp" notification: it records the accumulated codes as a user property, then
     * opens notifValue as a URI. A failure (for example a null value or no handler) shows the
     * "unable to connect" toast.
     */
    public void openNewAppLink() {

        try {

            Bundle params = new Bundle();
            params.putString("newapp_notifs", PrefsHelper.getNewAppNotifCodes(this.getApplication()));
            analytics.setUserProperties(params);

            // notifValue still holds the value from the most recent handleIntentExtras call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifValue));
            startActivity(intent);
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * News counts as available only when it is enabled, its code is neither ignored nor already
     * seen, and a saved game exists. The saved-game check uses the same gameDao.getGame(null,
     * null, 0) lookup that setupModeButtons uses, so players with no game never see the news
     * badge.
     */
    public boolean isNewsAvailable(){

        final String newsCode = remoteConfig.getString("NEWS_CODE");

        if(remoteConfig.getBoolean("NEWS_ENABLE")){

            if (!PrefsHelper.getIgnoredCodes(this).contains(newsCode)){

                if (!PrefsHelper.getSeenNewsCodes(this).contains(newsCode)){

                    Game game =  gameDao.getGame(null,null, 0);

                    if (game != null){

                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void openMarketLink(final String packageName){

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        boolean launchedLink = false;
        for (ResolveInfo resolveInfo :  resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // These flags launch the store in its own task and clear its back stack above the
                // target, so it opens straight on the details page.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(comp);

                launchedLink = true;
                startActivity(intent);
                break;
            }
        }

        // This fallback runs only when no Play Store activity matched above.
        if (!launchedLink) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the news dialog from the news button. It hides the badge, blocks the other-app promo
     * until the next day change so the two popups do not stack, and records the news code as seen
     * so isNewsAvailable turns false.
     */
    public void showNewsDialog(){

        newsNotifButton.setVisibility(View.GONE);
        PrefsHelper.setCanShowPromo(this, false);

        final String newsCode = remoteConfig.getString("NEWS_CODE");

        if (!PrefsHelper.getSeenNewsCodes(this).contains(newsCode)) {
            PrefsHelper.addSeenNewsCode(this, remoteConfig.getString("NEWS_CODE"));
        }

        final String newsUri = remoteConfig.getString("NEWS_URI");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);

        LayoutInflater inflater = getLayoutInflater();
        // News and the other-app promo share the dialog_otherapp layout. Each fills the same
        // message, image and button views from its own Remote Config keys.
        final View popupView = inflater.inflate(R.layout.dialog_otherapp, null);

        builder.setView(popupView);
        final AlertDialog dialog = builder.create();

        TextView buttonCancel = (TextView) popupView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        TextView buttonOk = (TextView) popupView.findViewById(R.id.buttonOk);

        TextView messageOtherapp = (TextView) popupView.findViewById(R.id.messageOtherapp);

        final String imageUrl = remoteConfig.getString("NEWS_IMAGE_URL");

        final ImageView promoImage = (ImageView) popupView.findViewById(R.id.image);
        final RelativeLayout imageLayout = (RelativeLayout) popupView.findViewById(R.id.imageLayout);

        if (!imageUrl.isEmpty()){

            // Glide loads the image in the background. The image area becomes visible only when a
            // drawable arrives and is hidden on failure. Returning false lets Glide still place
            // the result into promoImage.
            Glide.with(this)
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            //notify OTHER  failure
                            imageLayout.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            imageLayout.setVisibility(View.VISIBLE);

                            return false;
                        }
                    }).into(promoImage);
        }
        else{
            imageLayout.setVisibility(View.GONE);
        }

        messageOtherapp.setText(remoteConfig.getString("NEWS_MESSAGE"));

        final boolean isGame = remoteConfig.getBoolean("NEWS_ISGAME" );

        TextView messageRedirect = (TextView) popupView.findViewById(R.id.messageOtherappRedirect);

        // A target containing "http" gets the website wording. Otherwise the store wording is
        // used, with a game-specific variant when NEWS_ISGAME is true.
        if (newsUri.contains("http")){
            messageRedirect.setText(getString(R.string.other_message_redirect_site));
        }
        else{
            if (isGame){
                messageRedirect.setText(getString(R.string.other_message_redirect_market_game));
                buttonOk.setText(getString(R.string.other_message_okbutton));
                // setTextSize(float) takes sp units, so the longer game wording is drawn at 13sp.
                messageRedirect.setTextSize(13);
            }
            else {
                messageRedirect.setText(getString(R.string.other_message_redirect_market));
            }
        }

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Accepting adds the code to the ignored list, which stops isNewsAvailable from
                // offering this news again. It then logs the event and leaves through openTarget.
                PrefsHelper.addIgnoredCode(getApplication(), newsCode);

                Bundle params = new Bundle();
                params.putString("value", newsUri);
                params.putString("image", imageUrl);
                params.putBoolean("isgame", isGame);

                analytics.logEvent("news_ok", params);

                openTarget(newsUri);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                Bundle params = new Bundle();
                params.putString("value", newsUri);
                params.putString("image", imageUrl);
                params.putBoolean("isgame", isGame);
            }
        });


        dialog.show();
    }

    /**
     * Builds and shows the other-app promo dialog for link. It logs the display along with the
     * display count this showing will reach.
     */
    public void showOtherAppDialog(final String link){

        Bundle params = new Bundle();
        params.putString("value", link);
        // Adds 1 because checkOtherAppPromo increments the stored count only after this dialog is
        // shown.
        params.putInt("nbPrint", PrefsHelper.getPromoPrintCount(this) + 1);
        analytics.logEvent("otherapp_launch_dialog", params);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);

        LayoutInflater inflater = getLayoutInflater();
        final View popupView = inflater.inflate(R.layout.dialog_otherapp, null);

        builder.setView(popupView);
        final AlertDialog dialog = builder.create();

        TextView buttonCancel = (TextView) popupView.findViewById(R.id.buttonCancel);
        // The cancel button calls dismiss(), which does not trigger the OnCancelListener. Button
        // taps therefore log "otherapp_cancel", while back presses and outside taps log
        // "other_outside_cancel" instead.
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle params = new Bundle();
                params.putString("value", link);
                analytics.logEvent("otherapp_cancel", params);

                dialog.dismiss();
            }
        });

        TextView buttonOk = (TextView) popupView.findViewById(R.id.buttonOk);

        TextView messageOtherapp = (TextView) popupView.findViewById(R.id.messageOtherapp);

        messageOtherapp.setText(remoteConfig.getString("OTHER_APP_MESSAGE"));

        final String imageUrl = remoteConfig.getString("OTHER_APP_IMAGE_URL");

        final ImageView promoImage = (ImageView) popupView.findViewById(R.id.image);
        final RelativeLayout imageLayout = (RelativeLayout) popupView.findViewById(R.id.imageLayout);

        if (!imageUrl.isEmpty()){

            Glide.with(this)
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            //notify OTHER  failure
                            imageLayout.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            imageLayout.setVisibility(View.VISIBLE);

                            return false;
                        }
                    }).into(promoImage);
        }
        else{
            imageLayout.setVisibility(View.GONE);
        }

        final boolean isGame = remoteConfig.getBoolean("OTHER_APP_ISGAME" );

        TextView messageRedirect = (TextView) popupView.findViewById(R.id.messageOtherappRedirect);

        if (link.contains("http")){
            messageRedirect.setText(getString(R.string.other_message_redirect_site));
        }
        else{
            if (isGame){
                messageRedirect.setText(getString(R.string.other_message_redirect_market_game));
                buttonOk.setText(getString(R.string.other_message_okbutton));
                messageRedirect.setTextSize(13);
            }
            else {
                messageRedirect.setText(getString(R.string.other_message_redirect_market));
            }
        }

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The code is read again from Remote Config at click time. Once ignored,
                // checkOtherAppPromo will not show this promo again.
                PrefsHelper.addIgnoredCode(getApplication(), remoteConfig.getString("OTHER_APP_CODE"));

                Bundle params = new Bundle();
                params.putString("value", link);
                params.putString("image", imageUrl);
                params.putBoolean("isgame", isGame);
                analytics.logEvent("otherapp_ok", params);

                openTarget(link);

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                Bundle params = new Bundle();
                params.putString("value", link);
                params.putString("image", imageUrl);
                params.putBoolean("isgame", isGame);
                analytics.logEvent("other_outside_cancel", params);
            }
        });


        dialog.show();
    }

    /**
     * Decides what the two mode buttons launch from whether a saved game exists. It is rebuilt on
     * every onResume so a game started meanwhile switches the screen from first-play mode to pack
     * selection.
     */
    public void setupModeButtons(){


        final Game game =  gameDao.getGame(null,null, 0);

        Intent geniusIntent;
        Intent relaxIntent;
        // With no saved game, both modes start the first level of their first pack directly, and
        // the quick-start button is hidden in favour of the "choose a mode" text.
        if (game == null ){

            quickStartButton.setVisibility(View.GONE);
            chooseModeText.setVisibility(View.VISIBLE);

            geniusIntent = new Intent(this, MainActivity.class);
            geniusIntent.putExtra("mode", "genius");
            geniusIntent.putExtra("pack", "g1");
            geniusIntent.putExtra("realLevel", 1);

            relaxIntent = new Intent(this, MainActivity.class);
            relaxIntent.putExtra("mode", "relax");
            relaxIntent.putExtra("pack", "r1");
            relaxIntent.putExtra("realLevel", 1);
        }
        else{

            // With a saved game, each mode opens its pack list instead, and quick start resumes
            // play.
            geniusIntent = new Intent(this, PacksActivity.class);
            geniusIntent.putExtra("mode", "genius");

            relaxIntent = new Intent(this, PacksActivity.class);
            relaxIntent.putExtra("mode", "relax");

            quickStartButton.setVisibility(View.VISIBLE);
            chooseModeText.setVisibility(View.GONE);

            quickStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SoundManager.getInstance().play("select");
                    v.setSelected(true);
                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);


                    String mode = "genius";
                    String pack = "g1";

                    // Quick start resumes the saved game's mode and pack unless that game is the
                    // finished tutorial at real level 4. For example, a finished "tuto" game at
                    // level 4 starts genius pack "g1", while a finished "g2" game reopens "g2".
                    if (game !=null && ((!game.getPack().equals("tuto") || (game.getRealLevel() != 4 || !game.getFinished())))){
                        mode = game.getMode();
                        pack = game.getPack();
                    }

                    intent.putExtra("mode", mode);
                    intent.putExtra("pack", pack);
                    startActivity(intent);
                }
            });
        }

        // Final copies so the click listeners capture the intent chosen by the branch above.
        final Intent finalGeniusIntent = geniusIntent;
        skillModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play("select");
                v.setSelected(true);

                Bundle params = new Bundle();
                params.putString("content_type", "mode");
                params.putString("item_id", "genius");
                analytics.logEvent("select_content", params);


                startActivity(finalGeniusIntent);

            }
        });

        final Intent finalRelaxIntent = relaxIntent;
        infiniteModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play("select");
                v.setSelected(true);

                Bundle params = new Bundle();
                params.putString("content_type", "mode");
                params.putString("item_id", "relax");
                analytics.logEvent("select_content", params);


                startActivity(finalRelaxIntent);

            }
        });

    }

    /**
     * Builds the home screen: inflates content_home into the base layout, starts the title
     * animation, initialises the bonuses on first run, wires the buttons, scales the title and
     * registers Remote Config defaults. It ends by starting the fetch, whose callback runs the
     * news and promo checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setupToolbar();

        // The home content is inflated into the base class's stub. Every findViewById below
        // depends on this having happened first.
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_home);
        stub.inflate();

        LinearLayout layoutSq = (LinearLayout) findViewById(R.id.layout_squelette);
        layoutSq.setBackgroundResource(R.drawable.fond_appli_general);

        super.setupNavigationDrawer();

        // Starts the Mobile Ads SDK. The completion callback is empty, so nothing here waits for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        playAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.home_play_animation);

        random = new Random();

        titleView2 = (TextView) findViewById(R.id.homeTitle2);
        titleView5 = (TextView) findViewById(R.id.homeTitle5);

        titleIndex1 = 0;
        titleIndex2 = 0;

        // The title views must be looked up and the indices zeroed before the loop starts, because
        // the first listener call uses both.
        restartTitleAnimation();

        // Each bonus not yet initialised is initialised once. Its user property is reported as "0"
        // only in the launch that initialises it, so analytics receives these properties a single
        // time.
        Boolean bonusesInitialized = false;
        Bundle params = new Bundle();

        if (!PrefsHelper.isDailyBonusInitialized(this.getApplication())){
            bonusesInitialized = true;
            params.putString("daily_bonus","0");
            PrefsHelper.initDailyBonus(this.getApplication());
        }

        if (!PrefsHelper.isRetentionBonusInitialized(this.getApplication())){
            bonusesInitialized = true;
            params.putString("retention_bonus","0");
            PrefsHelper.initRetentionBonus(this.getApplication());
        }

        if (!PrefsHelper.isGiftBonusInitialized(this.getApplication())){
            bonusesInitialized = true;
            PrefsHelper.initGiftBonus(this.getApplication());
            params.putString("cadeau_bonus","0");
        }

        if (bonusesInitialized){
            analytics.setUserProperties(params);
        }

        quickStartButton = (LinearLayout) findViewById(R.id.quickStartButton);

        chooseModeText = (TextView) findViewById(R.id.textviewChooseOneMode);
        geniusModeText = (TextView) findViewById(R.id.textviewGeniusMode);
        relaxModeText = (TextView) findViewById(R.id.textviewRelaxMode);
        playImageView = (ImageView) findViewById(R.id.imageviewPlay);

        quickStartButton = (LinearLayout) findViewById(R.id.quickStartButton);

        skillModeButton = (ImageButton) findViewById(R.id.skillModeButton);
        infiniteModeButton = (ImageButton) findViewById(R.id.infiniteModeButton);
        settingsButton = (ImageButton) findViewById(R.id.icon_reglage);
        newsButton = (ImageButton) findViewById(R.id.icon_news);
        newsNotifButton = (ImageButton) findViewById(R.id.icon_news_notif);
        removeAdsButton = (ImageButton) findViewById(R.id.icon_remove_ads);
        rankingButton = (ImageButton) findViewById(R.id.icon_classement);
        facebookIcon = (ImageView) findViewById(R.id.ic_facebook);

        // Mirrors the quick-start row for right-to-left layouts, as declared by the
        // is_right_to_left resource.
        if (getResources().getBoolean(R.bool.is_right_to_left)) {
            quickStartButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Opens the page in the facebook_link string with ACTION_VIEW and sets launchedExternal. A
        // failure shows the "unable to connect" toast.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HomeActivity.this.getString(R.string.facebook_link)));
                    analytics.logEvent("facebook", null);
                    launchedExternal = true;
                    startActivity(browserIntent);
                }
                catch (Exception ex){
                    Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
                }

            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("home_click_draweropen", null);
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("home_click_news", null);
                showNewsDialog();
            }
        });

        refreshRemoveAdsButton();

        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("home_click_premium", null);
                Intent intent = new Intent(HomeActivity.this, BuyNoAdsActivity.class);
                // Opens the purchase screen for a result. onResume reloads the user and calls
                // refreshRemoveAdsButton, which hides this button once pro is set.
                startActivityForResult(intent, 3);
            }
        });

        rankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("home_click_classement", null);
                // awaitingResult is set before the leaderboards open. openTarget and onPause
                // (after an external launch) are the places here that clear it.
                awaitingResult = true;
                signInFragment.openLeaderboards();
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/montserrat.ttf");

        TextView title1 = (TextView) findViewById(R.id.homeTitle1);
        TextView title2 = (TextView) findViewById(R.id.homeTitle2);
        TextView title3 = (TextView) findViewById(R.id.homeTitle3);
        TextView title4 = (TextView) findViewById(R.id.homeTitle4);
        TextView title5 = (TextView) findViewById(R.id.homeTitle5);
        TextView title6 = (TextView) findViewById(R.id.homeTitle6);
        TextView title7 = (TextView) findViewById(R.id.homeTitle7);
        TextView title8 = (TextView) findViewById(R.id.homeTitle8);

        title1.setTypeface(font);
        title2.setTypeface(font);
        title3.setTypeface(font);
        title4.setTypeface(font);
        title5.setTypeface(font);
        title6.setTypeface(font);
        title7.setTypeface(font);
        title8.setTypeface(font);

        // Screens at most 480 pixels wide get the eight title letters at 55sp. Wider screens keep
        // the layout's size.
        int width = getResources().getDisplayMetrics().widthPixels;

        if (width <= 480) {
            title1.setTextSize(55);
            title2.setTextSize(55);
            title3.setTextSize(55);
            title4.setTextSize(55);
            title5.setTextSize(55);
            title6.setTextSize(55);
            title7.setTextSize(55);
            title8.setTextSize(55);
        }

        geniusModeText.setTypeface(font);
        relaxModeText.setTypeface(font);

        MusicManager.setMusicEnabled(musicEnabled);

        // Applies the builder's default fetch settings to Remote Config.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);


        // Fallback values used until a fetch succeeds and whenever a key is absent remotely. The
        // OTHER_APP_* and NEWS_* entries drive the dialogs and checks in this activity.
        HashMap<String, Object> params1 = new HashMap<String, Object>();

        params1.put("ADS_KEYWORDS_ENABLE",  MainActivity.ADMOB_HASH_ENABLED_INITIAL);
        params1.put("ADS_KEYWORDS",  "");
        params1.put("OTHER_APP_ISGAME",  MainActivity.OTHER_APP_ISGAME);
        params1.put("OTHER_APP_ENABLE",  MainActivity.OTHER_APP_ENABLE_INITIAL);
        params1.put("OTHER_APP_URI",  "");
        params1.put("OTHER_APP_IMAGE_URL",  "");
        params1.put("OTHER_APP_MESSAGE",  "");
        params1.put("OTHER_APP_CODE", "");
        // These two defaults give the promo at most two displays (see checkOtherAppPromo) and make
        // it eligible from the first visit.
        params1.put("OTHER_APP_NB_PRINT_MAX", 2);
        params1.put("OTHER_APP_NB_VISITE_MIN", 1);
        params1.put("NEWS_ISGAME",  MainActivity.NEWS_ISGAME);
        params1.put("NEWS_ENABLE",  MainActivity.NEWS_ENABLE_INITIAL);
        params1.put("NEWS_URI",  getString(R.string.news_uri));
        params1.put("NEWS_MESSAGE",  getString(R.string.news_message));
        params1.put("NEWS_CODE",  getString(R.string.news_code));
        params1.put("NEWS_IMAGE_URL",  "");
        params1.put("COUNT_FOR_AD_TRIGGER_MIN", 6f);
        params1.put("ADS_GENIUS_COEFF", 1f);
        params1.put("ADS_GENIUS_REPLAY_COEFF", 0.2f);
        params1.put("ADS_RELAX_COEFF", 1f);
        params1.put("ADS_RELAX_REPLAY_COEFF", 0.2f);
        params1.put("WELCOME_FLOW_LANGUAGES", "en,fr");
        params1.put("NEURA_TRIAL_NB_DAYS", 7);
        params1.put("NEURA_NB_GAMES_MIN", 7f);
        params1.put("NEURA_GENIUS_COEFF", 1f);
        params1.put("NEURA_RELAX_COEFF", 0.7f);

        params1.put("GETPRO_NB_GAMES_MIN", 25f);
        params1.put("GETPRO_GENIUS_COEFF", 1f);
        params1.put("GETPRO_RELAX_COEFF", 0.7f);
        params1.put("GETPRO_NB_PROPOSITION_MAX", 5);

        params1.put("EVA_NB_GAMES_MIN", 15f);
        params1.put("EVA_GENIUS_COEFF", 1f);
        params1.put("EVA_RELAX_COEFF", 0.7f);
        params1.put("EVA_NB_PROPOSITION_MAX", 6);
        params1.put("EVA_NB_VISITE_MIN", 3);
        params1.put("EVA_INAPP_DELAY", 2500);
        params1.put("EVA_INAPP_ANTITRIGGER_THRESHOLD", 5);
        params1.put("EVA_INHIB_FINPACK_GENIUS", 10);
        params1.put("EVA_INHIB_FINPACK_RELAX", 10);
        params1.put("EVA_INAPP_USE_ANTITRIGGER", false);

        params1.put("SHOP_WATCHAD_NB_COINS", 1);
        params1.put("MORE_MOVES_ROOT_MOVES", 5);

        params1.put("BUY_NB_COINS_G1", 30);
        params1.put("BUY_NB_COINS_G2", 30);
        params1.put("BUY_NB_COINS_G3", 30);
        params1.put("BUY_NB_COINS_G4", 30);
        params1.put("BUY_NB_COINS_G5", 30);
        params1.put("BUY_NB_COINS_G6", 30);

        params1.put("BUY_NB_COINS_R1", 30);
        params1.put("BUY_NB_COINS_R2", 30);
        params1.put("BUY_NB_COINS_R3", 30);
        params1.put("BUY_NB_COINS_R4", 30);
        params1.put("BUY_NB_COINS_R5", 30);
        params1.put("BUY_NB_COINS_R6", 30);


        params1.put("NB_ENDPACK_BONUS_G1", 30);
        params1.put("NB_ENDPACK_BONUS_G2", 30);
        params1.put("NB_ENDPACK_BONUS_G3", 30);
        params1.put("NB_ENDPACK_BONUS_G4", 30);
        params1.put("NB_ENDPACK_BONUS_G5", 30);
        params1.put("NB_ENDPACK_BONUS_G6", 30);

        params1.put("NB_ENDPACK_BONUS_R1", 30);
        params1.put("NB_ENDPACK_BONUS_R2", 30);
        params1.put("NB_ENDPACK_BONUS_R3", 30);
        params1.put("NB_ENDPACK_BONUS_R4", 30);
        params1.put("NB_ENDPACK_BONUS_R5", 30);
        params1.put("NB_ENDPACK_BONUS_R6", 30);


        // Defaults are registered before fetchAndActivate, so reads made in onResume before the
        // fetch completes still get these values.
        remoteConfig.setDefaultsAsync(params1);

        // The completion listener is bound to this activity, so Play Services drops it when the
        // activity stops.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Only a successful fetch re-runs the checks, and only those not already
                        // done since the last onPause. This prevents a second promo when onResume
                        // has already shown one.
                        if (task.isSuccessful()) {
                            // Fetch successful.

                            if (!newsChecked){
                                refreshNewsButton();
                                newsChecked = true;
                            }

                            if (!otherAppChecked){
                                checkDayChanged();
                                checkOtherAppPromo();
                                otherAppChecked = true;
                            }


                        }

                        // Marked ready whether or not the fetch succeeded.
                        setRemoteConfigReady(true);

                        // The social icon appears 500 ms after the fetch completes, on success or
                        // failure alike.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                facebookIcon.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });
    }

    /**
     * Runs when the activity is already open and a new notification intent arrives. The extras are
     * parsed here and onResume acts on them, because onNewIntent is called before onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent);
    }

    /**
     * awaitingResult is cleared before super.onPause() runs, so anything the base class reads
     * there already sees false after an external launch.
     */
    @Override
    protected void onPause() {

        if (launchedExternal){
            awaitingResult = false;
        }

        super.onPause();

        // Resetting both flags makes the next onResume run the news and promo checks again.
        newsChecked = false;
        otherAppChecked = false;
    }

    /**
     * Refreshes everything that may have changed while away: the user, the mode buttons, the news
     * badge, the promo, the remove-ads button. It then reads the launch extras on first resume and
     * acts on any pending notification.
     */
    @Override

    protected void onResume() {

        launchedExternal = false;

        super.onResume();

        // The user is reloaded before checkDayChanged and refreshRemoveAdsButton use it, so a
        // purchase or change made elsewhere is seen.
        user =  userDao.getUser();

        // The click handlers mark buttons selected when pressed, so they are cleared here on the
        // way back.
        skillModeButton.setSelected(false);
        infiniteModeButton.setSelected(false);
        quickStartButton.setSelected(false);

        setupModeButtons();

        if (!newsChecked){
            refreshNewsButton();
            newsChecked = true;
        }

        if (!otherAppChecked){
            checkDayChanged();
            checkOtherAppPromo();
            otherAppChecked = true;
        }

        refreshRemoveAdsButton();

        // getIntent() is read only once. Later intents come through onNewIntent, which does not
        // replace it.
        if (firstResume){
            handleIntentExtras(getIntent());
        }

        if (hasPendingNotif){

            hasPendingNotif = false;

            // Bonus notifications trigger the quick-start click, while "newapp" opens notifValue.
            // hasPendingNotif is cleared first, so each notification is handled once.
            if ("bonus_cadeau".equals(notifType) || "bonus_daily".equals(notifType) || "bonus_retention".equals(notifType)){

                quickStartButton.performClick();
            }
            else if("newapp".equals(notifType)){
                openNewAppLink();
            }
        }

        // Cleared last, after the launch intent has been handled above.
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        // The title's loop restarts itself from its listener: detach it before cancelling.
        titleView2.animate().setListener(null).cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
