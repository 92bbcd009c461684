package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.belroto.braingames.patternzexpert.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player's settings and counters, kept in SharedPreferences.
 */
public class PrefsHelper {
    private static final String PREFS = "braingames_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static int count(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private static void setCount(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void add(Context context, String key, int amount) {
        setCount(context, key, count(context, key) + amount);
    }

    private static List<String> codes(Context context, String key) {
        String joined = prefs(context).getString(key, "");
        return joined.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(joined.split(",")));
    }

    private static void addCode(Context context, String key, String code) {
        List<String> list = codes(context, key);
        if (!list.contains(code)) {
            list.add(code);
            prefs(context).edit().putString(key, String.join(",", list)).apply();
        }
    }

    // Sound and music: getters read; toggleMusic/toggleSound switch the setting and return the new
    // value.
    public static boolean getMusicSetting(Context context) {
        return get(context, "music", true);
    }

    public static boolean getSoundSetting(Context context) {
        return get(context, "sound", true);
    }

    public static boolean toggleMusic(Context context) {
        boolean on = !getMusicSetting(context);
        put(context, "music", on);
        return on;
    }

    public static boolean toggleSound(Context context) {
        boolean on = !getSoundSetting(context);
        put(context, "sound", on);
        return on;
    }

    public static boolean getUnlistedSetting(Context context) {
        return get(context, "unlisted_setting", false);
    }

    public static boolean getUnlistedOption(Context context) {
        return get(context, "unlisted_option", false);
    }

    public static String getSettingLabel(Context context, Boolean on) {
        return context.getString(on != null && on ? R.string.setting_on : R.string.setting_off);
    }

    public static boolean isPieceCountShown(Context context) {
        return get(context, "piece_count_shown", false);
    }

    public static boolean isFirstRunDone(Context context) {
        return get(context, "first_run_done", false);
    }

    public static void setFirstRunDone(Context context, boolean value) {
        put(context, "first_run_done", value);
    }

    public static boolean isTutorialSkipped(Context context) {
        return get(context, "tutorial_skipped", false);
    }

    public static void setTutorialSkipped(Context context, boolean value) {
        put(context, "tutorial_skipped", value);
    }

    public static void setSignedIn(Context context, boolean value) {
        put(context, "signed_in", value);
    }

    public static boolean isPlayerNamePending(Context context) {
        return get(context, "player_name_pending", false);
    }

    public static void setPlayerNamePending(Context context, boolean value) {
        put(context, "player_name_pending", value);
    }

    // Style: neurastyle activated for good, neura style shown in game.
    public static boolean isNeurastyleActivated(Context context) {
        return get(context, "neurastyle_activated", false);
    }

    public static void setNeurastyleActivated(Context context, boolean value) {
        put(context, "neurastyle_activated", value);
    }

    public static boolean isNeuraStyle(Context context) {
        return get(context, "neura_style", false);
    }

    public static void setNeuraStyle(Context context, boolean value) {
        put(context, "neura_style", value);
    }

    public static void setTrialActive(Context context, boolean value) {
        put(context, "trial_active", value);
    }

    public static void saveTrialStart(Context context) {
        prefs(context).edit().putLong("trial_start", System.currentTimeMillis()).apply();
    }

    public static void setTrialGeniusGames(Context context, int value) {
        setCount(context, "trial_genius_games", value);
    }

    public static void setTrialRelaxGames(Context context, int value) {
        setCount(context, "trial_relax_games", value);
    }

    // Policy and consent: the consent status (1 asked, 2 not needed) is the policy choice.
    public static void setConsentStatus(Context context, int status) {
        setCount(context, "consent_status", status);
    }

    public static int getPolicyChoice(Context context) {
        return count(context, "consent_status");
    }

    public static void setConsentAccepted(Context context, boolean value) {
        put(context, "consent_accepted", value);
    }

    public static boolean isConsentGiven(Context context) {
        return get(context, "consent_accepted", false);
    }

    public static boolean hasAdsConsent(Context context) {
        return isConsentGiven(context);
    }

    /** The player answered the policy screen, either way. */
    public static void setPolicyAccepted(Context context, boolean value) {
        put(context, "policy_answered", value);
    }

    public static boolean hasConsentChoice(Context context) {
        return get(context, "policy_answered", false);
    }

    public static void setPolicyDate(Context context, String date) {
        prefs(context).edit().putString("policy_date", date).apply();
    }

    public static boolean isTagForChildren(Context context) {
        return get(context, "tag_for_children", false);
    }

    // Ads
    public static boolean isAdsAllowed(Context context) {
        return get(context, "ads_allowed", true);
    }

    public static boolean isNoAdsPurchased(Context context) {
        return get(context, "no_ads_purchased", false);
    }

    public static float getAdTriggerCount(Context context) {
        return prefs(context).getFloat("ad_trigger_count", 0f);
    }

    public static void addAdTriggerCount(Context context, float amount) {
        prefs(context).edit().putFloat("ad_trigger_count", getAdTriggerCount(context) + amount).apply();
    }

    public static void resetAdTriggerCount(Context context) {
        prefs(context).edit().putFloat("ad_trigger_count", 0f).apply();
    }

    // Days and visits: a visit is a day played, counted by startNewDay.
    public static void startNewDay(Context context) {
        add(context, "visit_count", 1);
        setCount(context, "genius_games", 0);
        setCount(context, "relax_games", 0);
        setProOfferDone(context, false);
    }

    public static int getVisitCount(Context context) {
        return count(context, "visit_count");
    }

    public static int getShowCount(Context context) {
        return getVisitCount(context);
    }

    public static String getLastDay(Context context) {
        return prefs(context).getString("last_day", "");
    }

    public static void setLastDay(Context context, String day) {
        prefs(context).edit().putString("last_day", day).apply();
    }

    public static void incrementGeniusGames(Context context) {
        add(context, "genius_games", 1);
    }

    public static void incrementRelaxGames(Context context) {
        add(context, "relax_games", 1);
    }

    // Promotions and news
    public static boolean canShowPromo(Context context) {
        return get(context, "can_show_promo", false);
    }

    public static void setCanShowPromo(Context context, boolean value) {
        put(context, "can_show_promo", value);
    }

    public static int getPromoPrintCount(Context context) {
        return count(context, "promo_print_count");
    }

    public static void incrementPromoPrintCount(Context context) {
        add(context, "promo_print_count", 1);
    }

    public static List<String> getIgnoredCodes(Context context) {
        return codes(context, "ignored_codes");
    }

    public static void addIgnoredCode(Context context, String code) {
        addCode(context, "ignored_codes", code);
    }

    public static List<String> getSeenNewsCodes(Context context) {
        return codes(context, "seen_news_codes");
    }

    public static void addSeenNewsCode(Context context, String code) {
        addCode(context, "seen_news_codes", code);
    }

    /** The codes joined with commas. */
    public static String getNewAppNotifCodes(Context context) {
        return prefs(context).getString("new_app_notif_codes", "");
    }

    public static void addNewAppNotifCode(Context context, String code) {
        addCode(context, "new_app_notif_codes", code);
    }

    // Rating
    public static boolean isRatingDone(Context context) {
        return get(context, "rating_done", false);
    }

    public static void setRatingDone(Context context, boolean value) {
        put(context, "rating_done", value);
    }

    /** Games count toward the rating proposal while rating is not done. */
    public static boolean isRatingTracking(Context context) {
        return !isRatingDone(context);
    }

    public static void setInAppAntiTrigger(Context context, boolean value) {
        put(context, "rating_anti_trigger", value);
    }

    public static boolean isRatingAntiTriggered(Context context) {
        return get(context, "rating_anti_trigger", false);
    }

    /** A rating under the anti-trigger threshold declines further proposals. */
    public static boolean isRatingDeclined(Context context) {
        return isRatingAntiTriggered(context);
    }

    public static boolean isInAppReviewPending(Context context) {
        return get(context, "in_app_review_pending", false);
    }

    public static void setInAppReviewPending(Context context, boolean value) {
        put(context, "in_app_review_pending", value);
    }

    public static boolean isRatingProposalPending(Context context) {
        return get(context, "rating_proposal_pending", false);
    }

    public static void setRatingProposalPending(Context context, boolean value) {
        put(context, "rating_proposal_pending", value);
    }

    public static int getRatingProposalCount(Context context) {
        return count(context, "rating_proposal_count");
    }

    /** The rating proposals shown so far. */
    public static int getEvaluationCount(Context context) {
        return getRatingProposalCount(context);
    }

    public static void incrementRatingProposalCount(Context context) {
        add(context, "rating_proposal_count", 1);
    }

    public static int getRatingGeniusGames(Context context) {
        return count(context, "rating_genius_games");
    }

    public static void setRatingGeniusGames(Context context, int value) {
        setCount(context, "rating_genius_games", value);
    }

    public static void incrementRatingGeniusGames(Context context) {
        add(context, "rating_genius_games", 1);
    }

    public static int getRatingRelaxGames(Context context) {
        return count(context, "rating_relax_games");
    }

    public static void setRatingRelaxGames(Context context, int value) {
        setCount(context, "rating_relax_games", value);
    }

    public static void incrementRatingRelaxGames(Context context) {
        add(context, "rating_relax_games", 1);
    }

    // Pro offer
    public static boolean isProOfferDone(Context context) {
        return get(context, "pro_offer_done", false);
    }

    public static void setProOfferDone(Context context, boolean value) {
        put(context, "pro_offer_done", value);
    }

    /** Games count toward the pro offer while it was not made today. */
    public static boolean isProOfferTracking(Context context) {
        return !isProOfferDone(context);
    }

    public static boolean isProOfferPending(Context context) {
        return get(context, "pro_offer_pending", false);
    }

    public static void setProOfferPending(Context context, boolean value) {
        put(context, "pro_offer_pending", value);
    }

    public static int getProOfferCount(Context context) {
        return count(context, "pro_offer_count");
    }

    public static void incrementProOfferCount(Context context) {
        add(context, "pro_offer_count", 1);
    }

    public static int getProOfferGeniusGames(Context context) {
        return count(context, "pro_offer_genius_games");
    }

    public static void setProOfferGeniusGames(Context context, int value) {
        setCount(context, "pro_offer_genius_games", value);
    }

    public static void incrementProOfferGeniusGames(Context context) {
        add(context, "pro_offer_genius_games", 1);
    }

    public static int getProOfferRelaxGames(Context context) {
        return count(context, "pro_offer_relax_games");
    }

    public static void setProOfferRelaxGames(Context context, int value) {
        setCount(context, "pro_offer_relax_games", value);
    }

    public static void incrementProOfferRelaxGames(Context context) {
        add(context, "pro_offer_relax_games", 1);
    }

    // Level flow
    public static boolean isScoreDialogPending(Context context) {
        return get(context, "score_dialog_pending", false);
    }

    public static void setScoreDialogPending(Context context, boolean value) {
        put(context, "score_dialog_pending", value);
    }

    public static boolean isGradeUpPending(Context context) {
        return get(context, "grade_up_pending", false);
    }

    public static void setGradeUpPending(Context context, boolean value) {
        put(context, "grade_up_pending", value);
    }

    public static boolean isEndPackBonusPending(Context context) {
        return get(context, "end_pack_bonus_pending", false);
    }

    public static void setEndPackBonusPending(Context context, boolean value) {
        put(context, "end_pack_bonus_pending", value);
    }

    // Moves and levels played in the first genius and relax packs
    public static int getGeniusPackMoves(Context context) {
        return count(context, "genius_pack_moves");
    }

    public static void addGeniusPackMoves(Context context, int moves) {
        add(context, "genius_pack_moves", moves);
    }

    public static void incrementGeniusPackLevels(Context context) {
        add(context, "genius_pack_levels", 1);
    }

    public static int getRelaxPackMoves(Context context) {
        return count(context, "relax_pack_moves");
    }

    public static void addRelaxPackMoves(Context context, int moves) {
        add(context, "relax_pack_moves", moves);
    }

    public static void incrementRelaxPackLevels(Context context) {
        add(context, "relax_pack_levels", 1);
    }

    // Bonuses: daily, retention and gift
    public static boolean isDailyBonusInitialized(Context context) {
        return get(context, "daily_bonus_init", false);
    }

    public static void initDailyBonus(Context context) {
        put(context, "daily_bonus_init", true);
    }

    public static boolean isDailyBonusPending(Context context) {
        return get(context, "daily_bonus_pending", false);
    }

    public static void setDailyBonusPending(Context context, boolean value) {
        put(context, "daily_bonus_pending", value);
    }

    public static int getDailyBonusCount(Context context) {
        return count(context, "daily_bonus_count");
    }

    public static void incrementDailyBonusCount(Context context) {
        add(context, "daily_bonus_count", 1);
    }

    public static boolean isRetentionBonusInitialized(Context context) {
        return get(context, "retention_bonus_init", false);
    }

    public static void initRetentionBonus(Context context) {
        put(context, "retention_bonus_init", true);
    }

    public static boolean isRetentionBonusPending(Context context) {
        return get(context, "retention_bonus_pending", false);
    }

    public static void setRetentionBonusPending(Context context, boolean value) {
        put(context, "retention_bonus_pending", value);
    }

    public static int getRetentionBonusValue(Context context) {
        return count(context, "retention_bonus_value");
    }

    public static void setRetentionBonusValue(Context context, int value) {
        setCount(context, "retention_bonus_value", value);
    }

    public static int getRetentionBonusCount(Context context) {
        return count(context, "retention_bonus_count");
    }

    public static void incrementRetentionBonusCount(Context context) {
        add(context, "retention_bonus_count", 1);
    }

    public static boolean isGiftBonusInitialized(Context context) {
        return get(context, "gift_bonus_init", false);
    }

    public static void initGiftBonus(Context context) {
        put(context, "gift_bonus_init", true);
    }

    public static boolean isGiftBonusPending(Context context) {
        return get(context, "gift_bonus_pending", false);
    }

    public static void setGiftBonusPending(Context context, boolean value) {
        put(context, "gift_bonus_pending", value);
    }

    public static int getGiftBonusValue(Context context) {
        return count(context, "gift_bonus_value");
    }

    public static void setGiftBonusValue(Context context, int value) {
        setCount(context, "gift_bonus_value", value);
    }

    public static int getGiftBonusCount(Context context) {
        return count(context, "gift_bonus_count");
    }

    public static void incrementGiftBonusCount(Context context) {
        add(context, "gift_bonus_count", 1);
    }

    // Device
    /** True when both views are laid out and their screen rectangles meet. */
    public static boolean viewsOverlap(View first, View second) {
        if (first == null || second == null) {
            return false;
        }
        return Rect.intersects(screenRect(first), screenRect(second));
    }

    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
