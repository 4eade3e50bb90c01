/*
 * Sends app events to the Adjust SDK. A fixed table maps each app event key to the Adjust token
 * that an AdjustEvent is built from. track and trackEvent look the key up and attach the user id
 * and goods id when these are present. The static instance builds the table when the class loads.
 * Any further construction replaces the shared table with a fresh copy. context must be set before
 * track is called, because the member number is read through it. Keys missing from the table are
 * dropped with no event and no error.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import app.storage.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Shared tracker. Creating it runs the constructor, which fills the static eventNames table,
     * so lookups work as soon as the class is loaded.
     */
    public static AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * Used only by track to read the member number. It stays null until a caller assigns it.
     */
    public Context context;

    /**
     * Static and shared by every instance, although the constructor assigns it. It maps an event
     * key such as home_men to an Adjust token string. Keys are matched exactly and
     * case-sensitively by HashMap lookup.
     */
    public static Map<String, String> eventNames;

    /**
     * Each call replaces the static map with a new HashMap and refills every entry, so a second
     * construction throws away the table the first one built.
     */
    public AnalyticsTracker() {

        eventNames = new HashMap<>();

        eventNames.put("home_best_seller","EVENT_TOKEN_01");
        eventNames.put("home_feature_item","EVENT_TOKEN_02");
        eventNames.put("home_main_visual","EVENT_TOKEN_03");
        eventNames.put("home_new_arrival","EVENT_TOKEN_04");
        eventNames.put("home_recent_item","EVENT_TOKEN_05");
        eventNames.put("home_men","EVENT_TOKEN_06");
        eventNames.put("home_women","EVENT_TOKEN_07");
        eventNames.put("home_shop","EVENT_TOKEN_08");
        eventNames.put("home_checkin","EVENT_TOKEN_09");
        eventNames.put("home_scene_list","EVENT_TOKEN_10");
        eventNames.put("home_scene","EVENT_TOKEN_11");
        eventNames.put("home_feature_list","EVENT_TOKEN_12");
        eventNames.put("home_feature","EVENT_TOKEN_13");
        eventNames.put("home_feature_detail","EVENT_TOKEN_14");
        eventNames.put("home_video_list","EVENT_TOKEN_15");
        eventNames.put("home_video","EVENT_TOKEN_16");
        eventNames.put("home_staff","EVENT_TOKEN_17");
        eventNames.put("home_stylist","EVENT_TOKEN_18");
        eventNames.put("favorite_item","EVENT_TOKEN_19");
        eventNames.put("favorit_neighborhood","EVENT_TOKEN_20");
        eventNames.put("favorit_mystore","EVENT_TOKEN_21");
        eventNames.put("view_coordinate","EVENT_TOKEN_22");
        eventNames.put("coordinate_item","EVENT_TOKEN_23");
        eventNames.put("coordinate_cart_in","EVENT_TOKEN_24");
        eventNames.put("coordinate_trying_cart_in","EVENT_TOKEN_25");
        eventNames.put("coordinate_relation","EVENT_TOKEN_26");
        eventNames.put("coordinate_ig","EVENT_TOKEN_27");
        eventNames.put("coordinate_hash","EVENT_TOKEN_28");
        eventNames.put("scene_view","EVENT_TOKEN_29");
        eventNames.put("scene_list_view","EVENT_TOKEN_30");
        eventNames.put("staff_list_view","EVENT_TOKEN_31");
        eventNames.put("staff_ig","EVENT_TOKEN_32");
        eventNames.put("staff_coordinate","EVENT_TOKEN_33");
        eventNames.put("staff_reserve","EVENT_TOKEN_34");
        eventNames.put("staff_detail_view","EVENT_TOKEN_35");
        eventNames.put("checkin_nano","EVENT_TOKEN_36");
        eventNames.put("store_check_in_view","EVENT_TOKEN_37");
        eventNames.put("store_best_seller","EVENT_TOKEN_38");
        eventNames.put("store_coordinate","EVENT_TOKEN_39");
        eventNames.put("store_recomend","EVENT_TOKEN_40");
        eventNames.put("store_new_arrival","EVENT_TOKEN_41");
        eventNames.put("store_favorite","EVENT_TOKEN_42");
        eventNames.put("store_shop_detail_view","EVENT_TOKEN_43");
        eventNames.put("personal_stylist_select_view","EVENT_TOKEN_44");
        eventNames.put("what_is_personal_stylist","EVENT_TOKEN_45");
        eventNames.put("mypage_coupon_view","EVENT_TOKEN_46");
        eventNames.put("mypage_password_change_view","EVENT_TOKEN_47");
        eventNames.put("mypage_point_detail_view","EVENT_TOKEN_48");
        eventNames.put("mypage_my_store_view","EVENT_TOKEN_49");
        eventNames.put("mypage_view","EVENT_TOKEN_50");
        eventNames.put("mypage_special_favor_view","EVENT_TOKEN_51");
        eventNames.put("mypage_edit_view","EVENT_TOKEN_52");
        eventNames.put("mypage_buy_history_view","EVENT_TOKEN_53");
        eventNames.put("my_page_shop_list_view","EVENT_TOKEN_54");
        eventNames.put("mypage_personal_stylist","EVENT_TOKEN_55");
        eventNames.put("mypage_change_personal_stylist","EVENT_TOKEN_56");
        eventNames.put("mypage_staff_reserve","EVENT_TOKEN_57");
        eventNames.put("mypage_mystore","EVENT_TOKEN_58");

        eventNames.put("login","EVENT_TOKEN_59");
        eventNames.put("register","EVENT_TOKEN_60");
        eventNames.put("select_men","EVENT_TOKEN_61");
        eventNames.put("select_women","EVENT_TOKEN_62");
        eventNames.put("start","EVENT_TOKEN_63");
        eventNames.put("scan","EVENT_TOKEN_64");
        eventNames.put("search_category","EVENT_TOKEN_65");
        eventNames.put("search_detail","EVENT_TOKEN_66");
        eventNames.put("search_tag","EVENT_TOKEN_67");
        eventNames.put("search_word","EVENT_TOKEN_68");
        eventNames.put("trying_simple_cart_view","EVENT_TOKEN_69");
        eventNames.put("trying_cart","EVENT_TOKEN_70");
        eventNames.put("view_item","EVENT_TOKEN_71");
        eventNames.put("save_remove","EVENT_TOKEN_72");
        eventNames.put("save","EVENT_TOKEN_73");
        eventNames.put("add_cart","EVENT_TOKEN_74");
        eventNames.put("arrival_information","EVENT_TOKEN_75");
        eventNames.put("item_styling","EVENT_TOKEN_76");
        eventNames.put("detail_btn_click","EVENT_TOKEN_77");
        eventNames.put("screen_shot_save","EVENT_TOKEN_78");
        eventNames.put("size_btn_click","EVENT_TOKEN_79");
        eventNames.put("snap_click","EVENT_TOKEN_80");
        eventNames.put("stock","EVENT_TOKEN_81");
        eventNames.put("styling_check","EVENT_TOKEN_82");
        eventNames.put("view_simple_cart","EVENT_TOKEN_83");
        eventNames.put("view_cart","EVENT_TOKEN_84");
    }

    /**
     * Reads the member number from AppPreferences through context and passes it on as the user id.
     * Any exception from that read is printed and swallowed, which leaves userId null. The event
     * is still sent, just without the UserId parameters.
     */
    public void track(String token, String goodsId) {
        String userId = null;
        try {
            userId = AppPreferences.getMembersNumber(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.trackEvent(token, userId, goodsId);
    }

    /**
     * The argument named token is the event key, not the Adjust token; the token comes from the
     * map. An event is built and sent only when the key is in eventNames. For an unknown key,
     * including null, nothing happens.
     */
    public void trackEvent(String token, String userId, String goodsId) {

        if (eventNames.containsKey(token)) {
            String eventName = eventNames.get(token);
            String eventToken = eventNames.get(token);
            // The event is built from the mapped token string. For example, the key "login" yields
            // an event with token EVENT_TOKEN_59.
            AdjustEvent event = new AdjustEvent(eventName);

            // A null or empty id adds no parameter. A non-empty id is sent under the same name
            // both as a partner parameter and as a callback parameter.
            if (!TextUtils.isEmpty(userId)) {
                event.addPartnerParameter("UserId", userId);
                event.addCallbackParameter("UserId", userId);
            }

            // The goods id follows the same rule, under the name Goods.
            if (!TextUtils.isEmpty(goodsId)) {
                event.addPartnerParameter("Goods", goodsId);
                event.addCallbackParameter("Goods", goodsId);
            }

            // Hands the finished event to the Adjust SDK. All parameters must be added before this
            // call.
            Adjust.trackEvent(event);
        }
    }
}
