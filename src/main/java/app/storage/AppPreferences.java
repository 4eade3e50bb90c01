/*
 * Reads and writes app settings as separate keys in the default SharedPreferences, with a few
 * first-run values kept in a second file named first_exec_flag_pref. Every accessor is static and
 * takes a Context. Each one looks the preferences up again on every call and writes through
 * apply(), so the class itself holds no state. resetKeepingSettings is the one compound operation:
 * it takes a snapshot of a fixed set of values, wipes the default preferences and writes the
 * snapshot back, using the coach-mark getters for three of those values. Enum-valued settings are
 * stored as strings and mapped back to constants when read.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.CommonUtils;

/**
 * PreferenceManager から各種設定値を取得するクラス
 */
public class AppPreferences {

    /**
     * Empties the default preferences but keeps the media receive time, the auto-play id, the
     * coach-mark flags, the migration flag and the edit media id. It also rewrites the three
     * first_exec_flag_pref values. Keys it does not keep, such as login_id, password or
     * monitoring_flag, are gone afterwards.
     */
    public static void resetKeepingSettings(final Context context, boolean force) {
        SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(context);
        // contains() only checks that the key exists, so even an empty stored token makes a
        // non-forced call return without changing anything.
        if (defPref.contains("access_token") && !force) {
            // ログイン済みの場合は強制下でない限りなにもしない
            return;
        }

        // クリア前に退避するリスト
        long mediaReceiveTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("media_receive_time", 0L);
        // Every backup has to be read before the clear; reading afterwards would only return the
        // defaults. These three come from first_exec_flag_pref, which the clear does not touch.
        boolean walkThroughFlag = context.getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE).getBoolean("walk_through_flag", false);
        boolean editMediaFlag = context.getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE).getBoolean("edit_media_flag", false);
        String applicationLanguage = context.getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE).getString("application_language", null);

        // A key that was absent is read here as its default and then written back explicitly.
        // After a reset it therefore exists: a missing auto_play_id becomes a stored 1, and a
        // missing coach flag becomes a stored false.
        String editMediaId = PreferenceManager.getDefaultSharedPreferences(context).getString("edit_media_id", null);
        int autoPlayId = PreferenceManager.getDefaultSharedPreferences(context).getInt("auto_play_id", 1);
        boolean coachTopDone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("coach_top_done", false);
        boolean coachTopEditDone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("coach_top_edit_done", false);
        boolean coachCardDone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("coach_card_done", false);
        boolean coachMypageDone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("coach_mypage_done", false);
        boolean migrationSexCategoryDone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("migration_sex_category_done", false);

        // 清算コーチマーク
        boolean coachCouponDone = isCoachCouponDone(context);

        // 商品詳細コーチマーク
        boolean coachGoodsDetailsFavorite = isCoachGoodsDetailsFavorite(context);
        // Reading through the public getters keeps these keys and their false defaults identical
        // to what those getters return.
        boolean coachGoodsDetailsChat = isCoachGoodsDetailsChat(context);


        // クリア
        defPref.edit().clear().commit();

        // バックアップしてたやつを復元
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() above finishes the clear synchronously, so this editor starts from an empty
        // default file. Each later apply() updates the in-memory map at once and writes to disk in
        // the background.
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putLong("media_receive_time", mediaReceiveTime);
        editor.apply();

        // first_exec_flag_pref was never cleared, so these writes put back the values just read.
        // walk_through_flag and edit_media_flag become an explicit false if they were missing.
        SharedPreferences walkThroughSP = context.getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor walkThroughEdit = walkThroughSP.edit();
        walkThroughEdit.putBoolean("walk_through_flag", walkThroughFlag);
        walkThroughEdit.apply();

        SharedPreferences editMediaFlagSP = context.getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editMediaFlagEdit = editMediaFlagSP.edit();
        editMediaFlagEdit.putBoolean("edit_media_flag", editMediaFlag);
        editMediaFlagEdit.apply();

        SharedPreferences applicationLanguageSP = context.getSharedPreferences("first_exec_flag_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor applicationLanguageEdit = applicationLanguageSP.edit();
        // When the language is null, putString behaves like remove, so a key that was missing
        // stays missing.
        applicationLanguageEdit.putString("application_language", applicationLanguage);
        applicationLanguageEdit.apply();

        final SharedPreferences.Editor editMediaIdEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // As with the language, a null edit_media_id removes the key instead of storing anything.
        editMediaIdEdit.putString("edit_media_id", editMediaId);
        editMediaIdEdit.apply();

        final SharedPreferences.Editor autoPlayIdEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        autoPlayIdEdit.putInt("auto_play_id", autoPlayId);
        autoPlayIdEdit.apply();

        final SharedPreferences.Editor coachTopDoneEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        coachTopDoneEdit.putBoolean("coach_top_done", coachTopDone);
        coachTopDoneEdit.apply();

        final SharedPreferences.Editor coachTopEditDoneEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        coachTopEditDoneEdit.putBoolean("coach_top_edit_done", coachTopEditDone);
        coachTopEditDoneEdit.apply();

        final SharedPreferences.Editor coachCardDoneEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        coachCardDoneEdit.putBoolean("coach_card_done", coachCardDone);
        coachCardDoneEdit.apply();

        final SharedPreferences.Editor coachMypageDoneEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        coachMypageDoneEdit.putBoolean("coach_mypage_done", coachMypageDone);
        coachMypageDoneEdit.apply();

        final SharedPreferences.Editor migrationSexCategoryDoneEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        migrationSexCategoryDoneEdit.putBoolean("migration_sex_category_done", migrationSexCategoryDone);
        migrationSexCategoryDoneEdit.apply();


        // 清算コーチマーク
        final SharedPreferences.Editor coachCouponDoneEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // These flags are restored under the same keys their getters read, so a reset leaves the
        // getters' results unchanged.
        coachCouponDoneEdit.putBoolean("coach_coupon_done", coachCouponDone);
        coachCouponDoneEdit.apply();

        // 商品詳細コーチマーク
        final SharedPreferences.Editor coachGoodsDetailsFavoriteEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        coachGoodsDetailsFavoriteEdit.putBoolean("coach_goods_details_favorite", coachGoodsDetailsFavorite);
        coachGoodsDetailsFavoriteEdit.apply();

        final SharedPreferences.Editor coachGoodsDetailsChatEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        coachGoodsDetailsChatEdit.putBoolean("coach_goods_details_chat", coachGoodsDetailsChat);
        coachGoodsDetailsChatEdit.apply();

    }

    /**
     * 現在の権限ステータスをセットする
     * @param context Context
     * @param state CommonUtils.PermissionState
     */
    public static void setBackgroundLocationStatus(final Context context, CommonUtils.PermissionState state) {
        // Only the state's code string is persisted; getBackgroundLocationStatus maps that text
        // back to a constant.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString("background_location_status", state.code);
        editor.apply();
    }

    /**
     * 権限ステータスを取得する
     * @param context Context
     * @return CommonUtils.PermissionState
     */
    public static CommonUtils.PermissionState getBackgroundLocationStatus(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key is read as an empty string. The loop then returns the first constant whose
        // code equals the stored text.
        String code = defaultSharedPreferences.getString("background_location_status", "");
        for (CommonUtils.PermissionState state : CommonUtils.PermissionState.values()) {
            if (state.code.equals(code)) {
                return state;
            }
        }
        // Reached when no constant's code matches, for example when the key was never written and
        // no constant has an empty code.
        return CommonUtils.PermissionState.UNKNOWN;
    }

    /**
     * アクセストークンを取得
     * @param context Context
     * @return アクセストークン（ない場合は null）
     */
    public static String getAccessToken(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If this key is present, resetKeepingSettings does nothing unless it is forced.
        return defaultSharedPreferences.getString("access_token", null);
    }

    /**
     * クーポン画面コーチマークフラグ取得処理
     * @param context Context
     * @return 表示済みの場合はtrue
     */
    public static boolean isCoachCouponDone(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays false until true is stored under coach_coupon_done; resetKeepingSettings carries
        // the value across a reset.
        return defaultSharedPreferences.getBoolean("coach_coupon_done", false);
    }


    /**
     * 商品詳細(チャット)画面コーチマークフラグ取得処理
     * @param context Context
     * @return 表示済みの場合はtrue
     */
    public static boolean isCoachGoodsDetailsChat(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false; the value survives resetKeepingSettings.
        return defaultSharedPreferences.getBoolean("coach_goods_details_chat", false);
    }


    /**
     * 商品詳細(お気に入り)画面コーチマークフラグ取得処理
     * @param context Context
     * @return 表示済みの場合はtrue
     */
    public static boolean isCoachGoodsDetailsFavorite(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean("coach_goods_details_favorite", false);
    }


    /**
     * 店舗設定情報を取得する
     * @param context Context
     * @return 店舗コードが格納されていない場合は空文字
     */
    public static String getSelectShopCode(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string rather than null when no shop code is stored, so the result can
        // be used without a null check. A reset removes the key.
        return defaultSharedPreferences.getString("select_shop_code", "");
    }

    /**
     * ログインIDを取得する
     * @param context Context
     * @return ログインIDが格納されていない場合はnull
     */
    public static String getLoginId(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Like the member name and number getters below, this returns null when the key is absent.
        // resetKeepingSettings keeps none of these values, so after a reset all of them read as
        // null.
        return defaultSharedPreferences.getString("login_id", null);
    }

    /**
     * 会員名称を取得する
     * @param context Context
     * @return 会員名称が格納されていない場合はnull
     */
    public static String getMembersName(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString("members_name", null);
    }

    /**
     * 会員番号を取得する
     * @param context Context
     * @return 会員番号が格納されていない場合はnull
     */
    public static String getMembersNumber(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString("members_number", null);
    }

    /**
     * 自動チェックイン・チェックアウトを起動しているかのフラグを返す
     * @param context Context
     * @return True:起動中 False：停止中
     */
    public static boolean isMonitoringEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so monitoring counts as stopped until setMonitoringFlag stores true.
        // A reset also brings it back to false.
        return preferences.getBoolean("monitoring_flag", false);
    }

    /**
     * 未ログインフラグを取得する
     * @param context Context
     * @return 会員ログイン未ログイン時はtrue
     */
    public static boolean isNotLoginFlag(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true: an absent key reads as not logged in, including right after
        // resetKeepingSettings has cleared it.
        return preferences.getBoolean("not_login_flag", true);
    }

    /**
     * Returns the string stored by setPassword. It returns null when nothing is stored or after a
     * reset, because the reset does not keep it.
     */
    public static String getPassword(final Context context) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return defaultSharedPreferences.getString("password", null);
    }
    /**
     * 自動チェックイン・チェックアウトを起動しているかのフラグをセットする
     * @param context Context
     * @param flag True:起動中 False：停止中
     */
    public static void setMonitoringFlag(Context context, boolean flag) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("monitoring_flag", flag);
        editor.apply();
    }

    /**
     * 未ログインフラグを保存
     * @param context Context
     * @param flag trueで未ログイン時
     */
    public static void setNotLoginFlag(Context context, boolean flag) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("not_login_flag", flag);
        editor.apply();
    }

    /**
     * Stores one string in the default preferences (the shared body of the setters below).
     */
    private static void putString(final Context context, String key, String value) {
        // apply() queues the disk write and returns immediately. A null value removes the key
        // instead of storing null.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Writes the same password key that getPassword reads.
     */
    public static void setPassword(final Context context, String password) {
        putString(context, "password", password);
    }

    /**
     * The key is the upper-case PHOTO_FILEPATH, unlike the lower-case keys elsewhere, so any
     * reader must use that exact spelling.
     */
    public static void setPhotoFilePath(final Context context, String filePath) {
        putString(context, "PHOTO_FILEPATH", filePath);
    }
    public static void setRegistrationId(final Context context, String path) {
        putString(context, "registration_id", path);
    }

    public static CommonUtils.Gender getSelectGenre(final Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as NONE, so Gender needs a NONE constant for this call to succeed.
        // valueOf throws IllegalArgumentException if the stored text is not a Gender constant
        // name.
        return CommonUtils.Gender.valueOf(defaultSharedPreferences.getString("select_genre", "NONE"));
    }

    public static void setSelectGenre(final Context context, CommonUtils.Gender gender) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // name() is stored so that getSelectGenre's valueOf returns the same constant.
        editor.putString("select_genre", gender.name());
        editor.apply();

    }

}
