/*
 * Shows a rating bar and reacts to the star value the user picks. Every change is logged to
 * analytics with the value and the stored evaluation count. A rating of 0 stops there, 5 opens a
 * dialog that can send the user to the Play Store listing, and any other value opens a feedback
 * dialog whose text is mailed through an app chooser. Both accepting paths mark the rating as done
 * in PrefsHelper and finish the activity. Ratings below 4 set that flag at once, and ratings under
 * a Remote Config threshold also set the in-app anti-trigger flag. The mail body ends with a
 * device report built from package info, build fields and screen size.
 */
package com.belroto.braingames.patternzexpert;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.game.MusicManager;
import app.game.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluerActivity extends BaseActivity {
    /**
     * Bound in setupRatingBar, which onCreate calls after the layout is set.
     */
    private RatingBar ratingBar;
    /**
     * The activity itself, used as the dialog builders' context and passed to openPlayStore.
     */
    final Context context = this;
    /**
     * Set from the "mode" intent extra in onCreate, which replaces this empty default with null
     * when the extra is absent.
     */
    public String mode = "";
    /**
     * Holds the text from the last sent feedback dialog, copied just before the mail is built.
     */
    private String feedback = "";

    /**
     * Returns "" for null or empty input, returns strings that already start uppercase unchanged,
     * and otherwise uppercases only the first character, e.g. "samsung" becomes "Samsung".
     */
    private String capitalizeFirst(String s) {
        if (s == null || s.length() == 0) return "";
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s
                : Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Builds five lines, each a string-resource label followed by its value. If the package lookup
     * fails, the version and install date stay empty, but the report is still produced. The
     * install date is firstInstallTime formatted as month/day/year and 24-hour time in the default
     * time zone.
     */
    private String getDeviceInfo() {
        String versionName = "";
        String installDate = "";
        try {
            PackageInfo pi = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            installDate = sdf.format(new Date(pi.firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String androidVersion = "" + Build.VERSION.RELEASE;
        String modele = getDeviceModel();
        return  getString(R.string.InfoVersion)
                + versionName + "\n" +
                getString(R.string.InfoModele) + modele + "\n" +
                getString(R.string.InfoAndroid) + androidVersion + "\n" +
                getString(R.string.InfoEcran) + getScreenSize() + "\n" +
                getString(R.string.InfoDateInstallation) + installDate;
    }

    /**
     * awaitingResult is cleared and the rating recorded as done before the store opens. finish
     * then removes this screen, so returning from the store does not show it again.
     */
    private void goToStoreRating() {
        awaitingResult = false;
        MusicManager.pauseMusic();
        PrefsHelper.setRatingDone(this, true);
        openPlayStore(context);
        finish();
    }

    public static void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        final Intent playStoreIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> infos = pm.queryIntentActivities(playStoreIntent, 0);
        boolean appStoreResolved = false;
        for (ResolveInfo info : infos) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ComponentName googlePlay =
                        new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                // NEW_TASK is required when the given Context is not an activity, since this
                // static method accepts any Context.
                playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                playStoreIntent.setComponent(googlePlay);
                context.startActivity(playStoreIntent);
                appStoreResolved = true;
                // Only the first matching store activity is launched.
                break;
            }
        }

        if (!appStoreResolved)
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }

    /**
     * Mails the rating and feedback. The subject is "<app name> - N/5" with the note truncated, so
     * 3.5 gives "3/5". The body is the help message, the user's text and then getDeviceInfo.
     * Handlers of a text/html send are scanned by package name. One containing "android.email"
     * becomes the main intent's package. Ones containing "inbox" or "android.gm" get their own
     * explicit copy, which is added to the chooser as an initial entry. All others get no special
     * treatment.
     */
    private void sendFeedbackEmail(float note, String feed) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.mail_feedback_email)});
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)
                        + " - " + (int) note + "/5");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message_aide) + "\n\n" + feed +
                "\n\n" + getDeviceInfo()
        );
        final PackageManager pm = getPackageManager();
        final Intent probeIntent = new Intent(Intent.ACTION_SEND);
        probeIntent.setType("text/html");
        final Intent chooser = Intent.createChooser(intent,
                getString(R.string.title_send_feedback));
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(probeIntent,
                0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int j = 0; j < resInfo.size(); j++) {
            final ResolveInfo info = resInfo.get(j);
            final String packageName = info.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                // If several packages match, the last one scanned wins.
                intent.setPackage(packageName);
            } else if (packageName.contains("inbox")
                    || packageName.contains("android.gm")) {
                final Intent emailIntent = new Intent();
                emailIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getString(R.string.mail_feedback_email)});
                emailIntent
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)
                                + " - " + (int) note + "/5");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message_aide) + "\n\n" + feed
                        +"\n\n"+getDeviceInfo());
                // The label and icon come from the resolved activity, so the chooser lists these
                // entries the way the app presents itself.
                intentList.add(new LabeledIntent(emailIntent, packageName, info
                        .loadLabel(pm), info.icon));
            }
        }
        // An empty list yields an empty array, which leaves the chooser with only its normal
        // targets.
        final LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(chooser);
    }

    /**
     * Avoids repeating the manufacturer when the model already begins with it. The check is
     * case-sensitive: manufacturer "samsung" with model "SM-G991B" gives "Samsung SM-G991B".
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Reports the display size in pixels as "widthxheight", e.g. "1080x2220", as given by
     * Display.getSize.
     */
    public String getScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return width+"x"+height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evaluate);

        mode = getIntent().getStringExtra("mode");

        // Must follow setContentView, because setupRatingBar looks up the rating bar in that
        // layout.
        setupRatingBar();
    }

    public void setupRatingBar() {
        ratingBar = findViewById(R.id.ratingBar);
        // Read once when the listener is installed, so every event this listener logs carries the
        // same count.
        int evaluationCount = PrefsHelper.getEvaluationCount(EvaluerActivity.this);
        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    // when Rating Changes
                    public void onRatingChanged(RatingBar ratingBar,
                                                final float rating, boolean fromUser) {
                        Bundle b=new Bundle();
                        b.putInt("value",(int)rating);
                        b.putInt("nb_eva",evaluationCount);
                        // Logged before the zero check, so resetting the bar to 0 is recorded too.
                        BaseActivity.analytics.logEvent("rate",b);
                        if (rating == 0)
                        {
                            return;
                        }
                        // Only exactly 5.0 reaches the store dialog; 4.5 falls to the feedback
                        // branch.
                        if (rating == 5) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    context, R.style.AlertDialogInfo);
                            View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate_fivestars, null);
                            alertDialogBuilder.setView(dialogView);
                            final AlertDialog dialog = alertDialogBuilder.create();
                            TextView buttonCancel = dialogView.findViewById(R.id.buttonCancel);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle b=new Bundle();
                                    b.putInt("value",(int)rating);
                                    b.putInt("nb_eva",evaluationCount);
                                    BaseActivity.analytics.logEvent("rate_cancel",b);
                                    // dismiss does not fire the cancel listener below, so
                                    // "rate_outside_cancel" is logged only for back presses or
                                    // outside touches. The rating is not marked done on this path.
                                    dialog.dismiss();
                                }
                            });
                            TextView buttonOk = dialogView.findViewById(R.id.buttonOk);
                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle b=new Bundle();
                                    b.putInt("value",(int)rating);
                                    b.putInt("nb_eva",evaluationCount);
                                    BaseActivity.analytics.logEvent("rate_ok",b);
                                    goToStoreRating();
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Bundle b=new Bundle();
                                    b.putInt("value",(int)rating);
                                    b.putInt("nb_eva",evaluationCount);
                                    BaseActivity.analytics.logEvent("rate_outside_cancel",b);
                                }
                            });
                            dialog.show();
                        } else {
                            // Ratings from 0.5 to 3.5 are marked done here, before the dialog
                            // shows, so cancelling it does not undo this. Ratings 4 and 4.5 are
                            // marked done only when sent.
                            if (rating < 4) {
                                PrefsHelper.setRatingDone(EvaluerActivity.this, true);
                            }
                            // The float rating is compared with the long threshold. With a
                            // threshold of 4, 3.5 sets the flag and 4 does not. If the key has
                            // neither a fetched nor a default value, getLong returns 0 and no
                            // rating sets the flag.
                            if (rating < FirebaseRemoteConfig.getInstance().getLong("EVA_INAPP_ANTITRIGGER_THRESHOLD")) {
                                PrefsHelper.setInAppAntiTrigger(EvaluerActivity.this, true);
                            }
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    context, R.style.AlertDialogInfo);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(
                                    R.layout.dialog_feedback, null);
                            alertDialogBuilder.setView(dialogView);

                            // Both arrays need at least four entries for the indexing below.
                            final String[] etoilesText = getResources().getStringArray(R.array.etoiles_text);
                            final String[] etoilesTitle = getResources().getStringArray(R.array.etoiles_titre);
                            AlertDialog dialog = alertDialogBuilder.create();
                            TextView feedbackText = dialogView.findViewById(R.id.feedbackText);
                            TextView titreFeedback = dialogView.findViewById(R.id.titleActivity);

                            final EditText feedbackEdit = dialogView.findViewById(R.id.editText);
                            // Ratings 1 to 4 index entries 0 to 3 of both arrays, a half star
                            // counting as one. 0 has already returned and 5 takes the other branch.
                            titreFeedback.setText(etoilesTitle[Math.max((int)rating, 1)-1]);
                            feedbackText.setText(etoilesText[Math.max((int)rating, 1)-1]);
                            TextView buttonCancel = dialogView.findViewById(R.id.buttonCancel);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle b=new Bundle();
                                    b.putInt("value",(int)rating);
                                    b.putInt("nb_eva",evaluationCount);
                                    BaseActivity.analytics.logEvent("rate_cancel",b);
                                    // Closes the feedback dialog and leaves the activity open so
                                    // the user can pick another rating.
                                    dialog.cancel();
                                }
                            });
                            TextView buttonOk = dialogView.findViewById(R.id.buttonOk);
                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle b=new Bundle();
                                    b.putInt("value",(int)rating);
                                    b.putInt("nb_eva",evaluationCount);
                                    BaseActivity.analytics.logEvent("rate_ok",b);
                                    feedback = feedbackEdit.getText().toString();
                                    sendFeedbackEmail(rating, feedback);
                                    // Recorded after the chooser is started; finish then closes
                                    // this screen behind it.
                                    PrefsHelper.setRatingDone(EvaluerActivity.this, true);
                                    finish();
                                }
                            });
                            // Outside touches no longer close the dialog, but the back key still
                            // can.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                });
    }
}
