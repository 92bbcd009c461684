/*
 * Connects the player to Google Play Games and Firebase, then keeps a local save built from the
 * game database in step with a copy in the Firebase Realtime Database. onCreate builds the sign-in
 * client and fills localSave from the DAOs. onStart restores an earlier sign-in or starts a new
 * one, and onActivityResult turns the Google result into a Firebase credential. After that,
 * onAccountReady opens the user's node, pulls the cloud save and runs any action that was waiting
 * on sign-in. The ready and billingReady flags on the application object decide whether sign-in is
 * prompted and whether the cloud save is reloaded.
 */
package com.belroto.braingames.patternzexpert;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belroto.braingames.db.DaoGame;
import com.belroto.braingames.db.DaoPackInfo;
import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.Game;
import com.belroto.braingames.db.PackInfo;
import com.belroto.braingames.db.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import app.game.PrefsHelper;
import levels.LevelConfig;
import levels.TutorialLevel;

/**
 * GamesSignInFragment
 * Handles the Google Play Games sign-in, the Firebase authentication and the
 * synchronisation of the local save with the cloud save.
 */
public class GamesSignInFragment extends Fragment {


    // Client used to sign in with Google APIs
    public GoogleSignInClient signInClient;
    // The currently signed in account, used to check the account has changed outside of this activity when resuming.
    public GoogleSignInAccount account;



    //FIREBASE
    // declare a variable for Firebase auth
    public FirebaseAuth auth;
    /**
     * Node users/<Firebase uid>, set in onAccountReady and cleared on sign-out; the save lives
     * under its "game" child and the profile under "infos".
     */
    DatabaseReference userDatabase;

    // What are we going to do soon as we finish signing in?
    public enum PendingAction {
        // These are actions the user is waiting for
        NO_ACTION, LEADERBOARDS, GENIUS_LEADERBOARD, RELAX_LEADERBOARD, PROFIL_GPLAY}

    /**
     * Set by requestSignIn and read once the account is ready, so a leaderboard or settings
     * request made while signed out still runs after sign-in.
     */
    PendingAction pendingAction = PendingAction.NO_ACTION;


    String profileScope = Scopes.PROFILE;


    /**
     * Built from the local tables in onCreate and replaced by the merged result in mergeSave; this
     * is what pushLocalSave and pushSaveField upload.
     */
    SaveGame localSave = new SaveGame();
    /**
     * Replaced only when the cloud read returns data, so it stays an empty SaveGame when nothing
     * was ever uploaded.
     */
    SaveGame remoteSave = new SaveGame();


    /**
     * Dismissed and set back to null when the cloud read ends, fails or the fragment stops, so a
     * dialog is never dismissed twice.
     */
    ProgressDialog progressDialog = null;


    /**
     * The user row read once in onCreate; submitAllScores reads its scores from this object.
     */
    User user;
    public DaoGame gameDao;
    public DaoUser userDao;
    public DaoPackInfo packInfoDao;

    /**
     * Loaded by loadPlayer and cleared on sign-out; its display name is what gets stored as the
     * pseudo.
     */
    Player player;

    /**
     * Called after the user has signed in so we can connect to the Games client.
     */
    // a la connexion ET a la reconnexion
    private void onAccountReady(GoogleSignInAccount account) {

        // Marks the player as signed in in preferences; signOut clears the same flag.
        PrefsHelper.setSignedIn(getActivity(), true);

        // The Firebase user must already exist here, since its uid names the node; both callers
        // reach this point only after Firebase sign-in succeeded or was already in place.
        userDatabase = FirebaseDatabase.getInstance("https://game-db.example/")
                .getReference("users/" + auth.getCurrentUser().getUid());

        //if there is a change in the signInaccount, get the new cloud saved data
        if (this.account != account || CheckoutApplication.fromActivity(getActivity()).billingReady) {
            // Runs when the account object differs by reference from the stored one, or when
            // requestSignIn has set billingReady. Both flags are passed as false, so the cloud
            // save is only merged and not pushed straight back.
            loadRemoteSave(false, false);
        }
        // Must be stored before the switch: the open methods check this field, and a null account
        // would make them ask for sign-in again instead of opening the screen.
        this.account = account;

        switch (pendingAction) {
            case NO_ACTION:
                break;
            case LEADERBOARDS:
                openLeaderboards();
                break;
            case RELAX_LEADERBOARD:
                openRelaxBoard();
                break;
            case GENIUS_LEADERBOARD:
                openGeniusBoard();
                break;

            case PROFIL_GPLAY:
                openGamesSettings();
                break;

        }

        // The player profile is fetched only for the user screen, because loadPlayer casts the
        // activity to UserActivity when it refreshes the profile.
        if (getActivity() instanceof UserActivity) {
            loadPlayer();

        }

        if (getActivity() instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) getActivity()).refreshDrawer();
        }

    }


    // permet de recuperer la version en cloud
    public void loadRemoteSave(boolean pushLocal, boolean mergeCloudOnBackup) {

        // Does nothing before onAccountReady has opened the node, or after sign-out has cleared
        // it.
        if (userDatabase != null) {

            // The listener removes itself on its first callback, so the save is read once rather
            // than tracked live.
            userDatabase.child("game").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // The whole "game" subtree comes back as a map; it is null when no save was
                    // ever uploaded for this user.
                    Map<String, Object> remote = (Map<String, Object>) snapshot.getValue();
                    if(remote!=null)
                        remoteSave = new SaveGame(remote);

                    // the save is only read once
                    userDatabase.child("game").removeEventListener(this);

                    FragmentActivity activity=GamesSignInFragment.this.getActivity();
                    // With no cloud copy the local save is uploaded as the first backup; otherwise
                    // the two are merged and the local tables are rewritten.
                    if (remote == null) {
                        // nothing in the cloud yet: upload the local save
                        pushLocalSave();
                    }
                    // restore the cloud backup data
                    else {

                        mergeSave(mergeCloudOnBackup);

                        if(activity instanceof HomeActivity){
                            ((HomeActivity) activity).setupModeButtons();

                        }
                        if(activity instanceof NavigationDrawerActivity){
                            ((NavigationDrawerActivity)activity).refreshDrawer();
                        }
                    }

                    if(progressDialog != null){
                        progressDialog.dismiss();
                        progressDialog = null;

                    }

                    // When pushLocal is true the merged localSave is uploaded after the merge, so
                    // the cloud ends up holding the union of both saves.
                    if(pushLocal){

                        pushLocalSave();
                    }
                    else{
                         if(activity!=null){
                             // Clearing billingReady stops onAccountReady from reloading the cloud
                             // save for the same account on the next start.
                             CheckoutApplication.fromActivity(activity).billingReady = false;

                         }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On a failed read only the dialog is closed; localSave and the flags stay as
                    // they were.
                    if(progressDialog != null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }



    /**
     * Uses the device's default locale and time zone with a 24-hour pattern, giving year-month-day
     * then hour:minute:second; it is the "date_maj" stamp written with each upload.
     */
    public String formatNow(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Writes the whole SaveGame over the "game" node, but only when a Firebase user exists and at
     * least one finished level is recorded, so an empty save never replaces a cloud copy.
     */
    public void pushLocalSave() {

        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            if(!localSave.finished_levels.isEmpty()){
                localSave.setDate_maj(formatNow());
                userDatabase.child("game").setValue(localSave);
            }

        }
    }

    /**
     * Updates one child of "game" plus its "date_maj" stamp instead of rewriting the whole save;
     * the field name is also the child key. Only the four names below are recognised, and any
     * other name writes nothing.
     */
    public void pushSaveField(String field) {

        if(FirebaseAuth.getInstance().getCurrentUser() != null && userDatabase != null) {
            switch(field){
                case "info_levels":

                    userDatabase.child("game").child("date_maj").setValue(formatNow());

                    userDatabase.child("game").child(field).setValue(localSave.getInfo_levels());
                    break;
                case "neurastyle_activated":

                    userDatabase.child("game").child("date_maj").setValue(formatNow());
                    userDatabase.child("game").child(field).setValue(localSave.getNeurastyle_activated());
                    break;
                case "coins":
                    userDatabase.child("game").child("date_maj").setValue(formatNow());
                    userDatabase.child("game").child(field).setValue(localSave.getCoins());
                    break;
                case "pro_version":
                    userDatabase.child("game").child("date_maj").setValue(formatNow());
                    userDatabase.child("game").child(field).setValue(localSave.getPro_version());
                    break;
            }



        }
    }


    /**
     * Builds the profile from the Firebase email, the Play Games display name, the Google given
     * name and the device language code, then writes it under "infos".
     */
    public void pushUserInfos() {

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        UserInfos userInfos;
        String lang = "";
        if (getResources().getConfiguration().locale != null) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }

        // Stays null when the player is not loaded yet; the pending-name flag set after sign-in
        // lets loadPlayer write the name later.
        String pseudo = null;
        if (player != null) {
            pseudo = player.getDisplayName();
        }
        String givenName = "";
        if (account != null) {
            givenName = account.getGivenName();
        }
        userInfos = new UserInfos(firebaseUser.getEmail(), pseudo, "", givenName, "", lang);

        if (userDatabase != null) {
            if (account != null) {
                userDatabase.child("infos").setValue(userInfos);
            }
        }


    }

    /**
     * Writes only "infos/user_pseudo", so the other profile fields under "infos" are left as they
     * are.
     */
    public void pushPlayerName() {

        if (userDatabase != null) {
            if (account != null) {
                String pseudo = player.getDisplayName();
                if (pseudo != null) {

                    userDatabase.child("infos").child("user_pseudo").setValue(pseudo);
                }
            }
        }


    }

    /**
     * Returns true only when Play Services report SUCCESS; for an error the user can fix, a
     * resolution dialog is shown, but the method still returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without Play Services nothing happens: no prompt, no restore, and the account field
        // keeps its old value.
        if (checkPlayServices()) {
            // Kept apart from the field until onAccountReady has compared the two.
            GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            boolean ready = CheckoutApplication.fromActivity(getActivity()).ready;
            // Either a missing Google account or a missing Firebase user counts as signed out; the
            // prompt appears only while ready is true, which a failed sign-in or sign-out sets
            // back to false.
            if (lastAccount == null || auth.getCurrentUser() == null) {
                if (ready) {
                    requestSignIn(PendingAction.NO_ACTION);
                }

            }

            else if (ready) {
                onAccountReady(lastAccount);
            }
            // Set only after onAccountReady has compared it with lastAccount; in the restore path
            // onAccountReady has already stored the same value.
            account = lastAccount;
        }

    }

    @Override
    public void onStop() {
        // Closes the dialog before the fragment stops so it does not stay on screen without a
        // visible host.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }


    public GamesSignInFragment() {
        // Required empty public constructor
    }


    /**
     * Each open method follows the same pattern: with an account, submit scores and launch the
     * screen once its intent arrives; without one, request sign-in and keep the action pending so
     * onAccountReady opens the screen afterwards.
     */
    public void openLeaderboards() {

        if (account != null) {
            // Submit any score increases before launching the Leaderboard UI.
            submitAllScores();
            Games.getLeaderboardsClient(getActivity(), account)
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            // The pending action is cleared at once, not when the screen opens, so a later
            // account-ready call does not open it a second time.
            pendingAction = PendingAction.NO_ACTION;
        } else {
            requestSignIn(PendingAction.LEADERBOARDS);
        }
    }


    /**
     * Opens the Play Games settings screen; PROFIL_GPLAY is the pending action that brings the
     * user back here after sign-in.
     */
    public void openGamesSettings() {

        if (account != null) {
            Games.getGamesClient(getActivity(), account)
                    .getSettingsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        } else {
            requestSignIn(PendingAction.PROFIL_GPLAY);
        }
    }

    /**
     * Submits the stored scores first so the relax leaderboard shows the latest value.
     */
    public void openRelaxBoard() {
        if (account != null) {
            // Submit any score increases before launching the Leaderboard UI.
            submitAllScores();

            Games.getLeaderboardsClient(getActivity(), account)
                    .getLeaderboardIntent(getString(R.string.leaderboard_relax_id))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        } else {
            requestSignIn(PendingAction.RELAX_LEADERBOARD);
        }
    }

    /**
     * Same flow as openRelaxBoard, for the genius leaderboard id.
     */
    public void openGeniusBoard() {

        if (account != null) {
            // Submit any score increases before launching the Leaderboard UI.
            submitAllScores();
            Games.getLeaderboardsClient(getActivity(), account)
                    .getLeaderboardIntent(getString(R.string.leaderboard_genius_id))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        } else {
            requestSignIn(PendingAction.GENIUS_LEADERBOARD);
        }
    }

    /**
     * Stores the pending action and sets both flags: ready keeps onStart prompting, and
     * billingReady makes the next onAccountReady reload the cloud save.
     */
    public void requestSignIn(PendingAction action) {


        pendingAction = action;
        CheckoutApplication.fromActivity(getActivity()).ready = true;
        CheckoutApplication.fromActivity(getActivity()).billingReady = true;
        Intent signInIntent = signInClient.getSignInIntent();
        // Started from the host activity instead of the fragment, with RC_SIGN_IN as the request
        // code that onActivityResult checks.
        getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);


    }

    /**
     * The signed-in preference and ready are cleared before the asynchronous sign-out, so the next
     * onStart does not prompt again even if sign-out fails.
     */
    public void signOut() {
        PrefsHelper.setSignedIn(getActivity(), false);
        CheckoutApplication.fromActivity(getActivity()).ready = false;

        signInClient.signOut().addOnCompleteListener(getActivity(), task -> {
            if (task.isSuccessful()) {
                // sign out from Firebase auth service
                auth.signOut();
                // Dropping the node makes loadRemoteSave and the single-field pushes do nothing
                // until the next sign-in.
                userDatabase = null;
                account = null;
                player = null;
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);

            } else {
                showError(task.getException(), "signOut() failed!");

            }
        });


    }
    /**
     * The status code stays 0 unless the exception is an ApiException; the message, the code and
     * the exception are formatted into one string resource for an alert.
     */
    private void showError(Exception e, String message) {
        int statusCode = 0;
        if (e instanceof ApiException) {
            statusCode = ((ApiException)e).getStatusCode();
        }

        String error = getString(R.string.status_exception_error, message, statusCode, e);
        new AlertDialog.Builder(getActivity())
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, null)
                .show();

    }

    // fusionne la sauvegarde cloud avec la sauvegarde locale puis met a jour la base locale
    public void mergeSave(boolean mergeCloudOnBackup) {
        // The merged save replaces localSave, so the loops below and later uploads all work on the
        // union.
        localSave = localSave.unionWith(remoteSave, mergeCloudOnBackup);

        // Rows are only added, never updated: a level gets a Game row when none exists at that
        // level number and its level count is above 0. For example, a pack at level 3 with an
        // in-progress score of 120 and no row leads to createGame(name, key, 3, 1, 120).
        for (String key : localSave.finished_levels.keySet()) {

            // Keys with no matching level configuration are skipped.
            LevelConfig levelConfig = LevelConfig.forKey(key);
            if (levelConfig != null) {
                int scoreLevel = localSave.getLevelOfPack(key);
                Game game = gameDao.getGame(levelConfig.name, key, scoreLevel);
                if (game == null) {
                    int score_encours = 0;
                    if (scoreLevel > 0) {
                        //score encours et score
                        if (localSave.getScoreEncoursOfPack(key) != 0) {
                            score_encours = localSave.getScoreEncoursOfPack(key);
                        }
                        gameDao.createGame(levelConfig.name, key, scoreLevel, 1, score_encours);
                    }
                }
            }


        }

        // Only positive statuses are written, so a 0 from the cloud never overwrites a status
        // stored locally.
        for (String key : localSave.info_levels.keySet()) {

            int statut = localSave.getStatutOfPack(key);

            if (statut > 0) {
                ContentValues values = new ContentValues();
                values.put("STATUT", statut);
                packInfoDao.updatePackInfo(key, values);

            }


        }


        // Every merged user field is written to the single user row in one update.
        User user = userDao.getUser();
        ContentValues values = new ContentValues();

        values.put("PRO_VERSION", localSave.getPro_version());
        values.put("FRIENDS_INVITED", localSave.getFriends_invited());
        values.put("COINS", localSave.getCoins());
        values.put("SCORE_GENIUS", localSave.getScore_genius());
        values.put("NB_MOVES_GENIUS", localSave.getNb_moves_genius());
        values.put("SCORE_RELAX", localSave.getScore_relax());
        values.put("NB_MOVES_RELAX", localSave.getNb_moves_relax());
        values.put("INVITED_TYPE", localSave.getInvited_type());
        userDao.updateUser(user.getId(), values,true);

        // This only switches the style on; a false value in the merged save never turns it off
        // here.
        if(localSave.getNeurastyle_activated()){
            PrefsHelper.setNeurastyleActivated(getActivity(),true);

        }
    }

    /**
     * The int score is cast to long for the leaderboard API; without a Google account nothing is
     * submitted.
     */
    public void submitGeniusScore(int score) {
        // Submit score to GPGS
        if (account != null) {

            Games.getLeaderboardsClient(getActivity(), account)
                    .submitScore(getString(R.string.leaderboard_genius_id), (long) score);
        }
    }

    /**
     * Same as submitGeniusScore, for the relax leaderboard.
     */
    public void submitRelaxScore(int score) {
        // Submit score to GPGS
        if (account != null) {
            Games.getLeaderboardsClient(getActivity(), account)
                    .submitScore(getString(R.string.leaderboard_relax_id), (long) score);
        }
    }

    /**
     * Scores come from the user row read in onCreate, not from the merged save.
     */
    public void submitAllScores(){
        submitGeniusScore(user.getScoreGenius());
        submitRelaxScore(user.getScoreRelax());
    }


    /**
     * Without an account this only starts sign-in with no pending action, so the profile does not
     * open by itself afterwards.
     */
    public void openProfile() {

        if (account != null) {

            Intent intent = new Intent(getActivity(), UserActivity.class);
            startActivity(intent);


        } else {
            requestSignIn(PendingAction.NO_ACTION);
        }

    }


    // Request code used to invoke sign in user interactions.
    static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the Play Services resolution dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;

    /**
     * Turning ready off stops onStart from showing the sign-in prompt again on every start after a
     * failed attempt.
     */
    private void resetSignInFlag() {
        CheckoutApplication.fromActivity(getActivity()).ready = false;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only the sign-in result is handled; all other results go straight to the superclass.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled, which
                // leads to the catch block below.
                GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
                // Signed in successfully
                Bundle params = new Bundle();
                params.putString("sign_up_method", "google");
                // Analytics calls are skipped when the fragment is no longer attached; the default
                // "logged" parameter marks later events as coming from a signed-in user.
                if (getActivity() != null) {
                    BaseActivity.analytics.logEvent("login", params);
                    Bundle loggedParams = new Bundle();
                    loggedParams.putString("logged", "true");
                    BaseActivity.analytics.firebaseAnalytics.setDefaultEventParameters(loggedParams);
                }

                // The Google account alone is not enough; the Firebase sign-in must succeed before
                // onAccountReady runs.
                signInWithGoogle(signedInAccount);
            } catch (ApiException e) {
                resetSignInFlag();
                String text = getString(R.string.signin_other_error);
                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }


    /**
     * Needs the ID token requested in onCreate through requestIdToken; a Google account without a
     * token would give no usable credential.
     */
    private void signInWithGoogle(GoogleSignInAccount account) {
        // get the credentials and sign in
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        auth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {

                            // Runs first so that the database node exists before pushUserInfos
                            // below writes to it.
                            onAccountReady(account);

                            String lang = "";
                            if (getResources().getConfiguration().locale != null) {
                                lang = getResources().getConfiguration().locale.getLanguage();
                            }


                            // The remote value is a comma-separated list of language codes. Spaces
                            // are removed before splitting, so "en, fr" becomes ["en", "fr"],
                            // which is matched against the device's language code.
                            String adminWelcomeLang = FirebaseRemoteConfig.getInstance().getString("WELCOME_FLOW_LANGUAGES");
                            adminWelcomeLang = adminWelcomeLang.replace(" ", "");
                            String[] langs = adminWelcomeLang.split(",");
                            ArrayList<String> languages = new ArrayList<String>(Arrays.asList(langs));
                            if (languages.contains(lang)) {
                                String userMail = auth.getCurrentUser().getEmail();
                                String userName = account.getGivenName();
                            }


                            Bundle params = new Bundle();
                            params.putString("sign_up_method", "firebase");
                            if (getActivity() != null) {
                                BaseActivity.analytics.logEvent("login", params);
                            }
                            // The player may not be loaded yet, so the name is marked pending;
                            // loadPlayer uploads it and then clears the mark.
                            PrefsHelper.setPlayerNamePending(getActivity(), true);
                            pushUserInfos();

                        } else {
                            // As a failed Google sign-in: say so, and stop prompting on every start.
                            resetSignInFlag();
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.signin_other_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }



    /**
     * Fetches the Play Games player asynchronously; it is only called when the host is a
     * UserActivity, which the cast in the callback relies on.
     */
    private void loadPlayer() {

        if (account != null) {

            // load the player from Play Games services
            Games.getPlayersClient(getContext(), account)
                    .getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player localplayer) {
                            player = localplayer;
                            ((UserActivity) getActivity()).refreshProfile();
                            // Writes the name once after each sign-in: the pending flag is cleared
                            // as soon as the name has been pushed.
                            if (PrefsHelper.isPlayerNamePending(getActivity())) {
                                pushPlayerName();
                                PrefsHelper.setPlayerNamePending(getActivity(), false);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Starts from the Games defaults and adds an ID token and server auth code for the web
        // client id, plus the profile scope and email; the ID token is what signInWithGoogle turns
        // into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(getString(R.string.webclient_id))
                .requestServerAuthCode(getString(R.string.webclient_id), false)
                .requestScopes(new Scope(profileScope))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(getActivity(), gso);




        auth = FirebaseAuth.getInstance();

        // The DAOs come from the application object, so the fragment shares the same database
        // access as the rest of the app.
        gameDao = CheckoutApplication.fromActivity(getActivity()).daoGame;
        userDao = CheckoutApplication.fromActivity(getActivity()).daoUser;
        packInfoDao = CheckoutApplication.fromActivity(getActivity()).daoPackInfo;

        user = userDao.getUser();
        Map<String, PackInfo> info_packs = packInfoDao.getAllPackInfo();


        // Builds localSave from the tables for every main pack: the last finished level, the
        // section score of the level-0 game (0 when there is no row), and for packs that cannot be
        // skipped the stored status (0 when missing).
        for (String key : PacksActivity.PACK_KEYS) {

            LevelConfig levelConfig = LevelConfig.forKey(key);
            Game game = gameDao.getGame(levelConfig.name, levelConfig.id, 0);

            // Called even when no Game row exists, so the null case is left to
            // getLastFinishedGameLevel.
            int scoreLevel = gameDao.getLastFinishedGameLevel(game);
            localSave.setLevelOfPack(levelConfig.id, scoreLevel);

            int score_encours = 0;
            if (game != null) {
                score_encours = game.getSectionScore();
                localSave.setScoreEncoursOfPack(levelConfig.id, score_encours);
            } else {
                localSave.setScoreEncoursOfPack(levelConfig.id, score_encours);
            }


            if (!levelConfig.skipAllowed) {

                PackInfo info = info_packs.get(levelConfig.id);
                int statut = info != null ? info.getStatut() : 0;
                localSave.setStatutOfPack(levelConfig.id, statut);
            }


        }
        // Same steps for the extra packs, so both lists end up in the same maps of the save.
        for (String key : PacksActivity.EXTRA_PACK_KEYS) {

            LevelConfig levelConfig = LevelConfig.forKey(key);
            Game game = gameDao.getGame(levelConfig.name, levelConfig.id, 0);

            int scoreLevel = gameDao.getLastFinishedGameLevel(game);
            localSave.setLevelOfPack(levelConfig.id, scoreLevel);
            int score_encours = 0;

            if (game != null) {
                score_encours = game.getSectionScore();
                localSave.setScoreEncoursOfPack(levelConfig.id, score_encours);
            } else {

                localSave.setScoreEncoursOfPack(levelConfig.id, score_encours);
            }


            if (!levelConfig.skipAllowed) {

                PackInfo info = info_packs.get(levelConfig.id);
                int statut = info != null ? info.getStatut() : 0;
                localSave.setStatutOfPack(levelConfig.id, statut);
            }

        }


        // The tutorial only records its level count; it gets no in-progress score or status.
        LevelConfig levelConfig = new TutorialLevel();
        int scoreLevel = gameDao.getLastFinishedGameLevel(levelConfig);
        localSave.setLevelOfPack(levelConfig.id, scoreLevel);

        // The user row's fields are copied last so the save holds the full local state before any
        // merge with the cloud copy.
        localSave.setPro_version(user.getPro_version());
        localSave.setFriends_invited(user.isFriendsInvited());
        localSave.setInvited_type(user.getInvitedType());
        localSave.setCoins(user.getCoins());
        localSave.setScore_relax(user.getScoreRelax());
        localSave.setScore_genius(user.getScoreGenius());
        localSave.setNb_moves_genius(user.getNbMovesGenius());
        localSave.setNb_moves_relax(user.getNbMovesRelax());


    }

}
