/*
 * Turns screen and action events into outbound view, custom and identify calls, and builds the
 * JSON payloads those calls carry. Each ScreenEvent constant is copied into an EventConfig map at
 * construction. sendEvent looks up that config, drops events whose customFlag is false when
 * StoreHolder has no member, may send an identify payload built from the stored MemberInfo, and
 * then dispatches on the event's EventType. A viewable event raised while a member is stored, but
 * before identifyReady and tracking are both true, goes into a bounded queue instead. flushPending
 * later drains that queue on an io thread by replaying each entry through sendEvent. The build
 * methods turn goods and search models into payloads, and loadStoreData and refreshStores read
 * saved store sections.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import g.a.a.e.g_2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import app.member.MemberInfo;
import app.coordinate.model.CouponList;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsDetail;
import app.coordinate.model.GoodsDetail.GoodsInfo;
import app.coordinate.model.GoodsDetail.GoodsPicture;
import app.coordinate.model.GoodsDetail.GoodsSku;
import app.coordinate.model.GoodsListRequest;
import app.store.model.Coordinate;
import app.store.model.Goods;
import app.store.model.Store;
import app.util.CommonUtils;
import app.util.CommonUtils.Language;
import app.util.CommonUtils.MemberRank;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KarteManager {
    /**
     * Static gates read by sendEvent: both must be true before a viewable, non-sign-up event from
     * a stored member is sent instead of queued. They start false, so such events queue until
     * something sets both.
     */
    public static Boolean identifyReady = false;
    public static Boolean tracking = false;
    /**
     * Passed to CommonUtils.getCategoryName while the identify payload is built; nothing here
     * assigns it, so it holds null until a caller sets it.
     */
    public Context context;
    /**
     * Created eagerly when the class loads, so the constructor's map fill runs once for the shared
     * object that getInstance returns; the public constructor still lets separate objects with
     * their own map and queue exist.
     */
    public static KarteManager instance = new KarteManager();
    /**
     * Filled in the constructor with one entry per ScreenEvent, so a lookup misses only for a null
     * key.
     */
    public Map<ScreenEvent, EventConfig> eventConfigs = new HashMap<>();
    /**
     * Capped at 20 entries by sendEvent; sendEvent adds, and flushPending peeks and polls, each
     * while synchronized on this queue object.
     */
    public Queue<PendingEvent> pendingEvents = new ArrayDeque<>();
    /**
     * Holds the flush subscription; flushPending clears it before adding a new one, so only the
     * latest scheduled drain stays subscribed.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Captures the arguments of a deferred sendEvent call so flushPending can replay them
     * unchanged; the label default is written only into the PendingEvent built on the send path,
     * never into a queued one.
     */
    public static class PendingEvent {
        public ScreenEvent eventType;
        public String label;
        public JSONObject payload;

        public PendingEvent(ScreenEvent eventType, String label, JSONObject payload) {
            this.eventType = eventType;
            this.label = label;
            this.payload = payload;
        }
    }

    /**
     * Selects the dispatch branch in sendEvent; karteName is the event name used by branches that
     * name the event after its type. VIEW and VIEW_VALUES share the name view but take different
     * branches, and only VIEW_VALUES forwards the payload.
     */
    public enum EventType {
        VIEW("view"),
        VIEW_ITEM("view_item"),
        VIEW_CATEGORY("_view_category"),
        FAVORITE("favorite"),
        CART("cart"),
        CHECK_IN("checkin"),
        LOGIN("login"),
        SIGN_UP("signup"),
        CUSTOM("custom"),
        VIEW_VALUES("view"),
        COORDINATE("coordinate"),
        STAFF("staff");

        public final String karteName;

        EventType(String karteName) {
            this.karteName = karteName;
        }
    }

    /**
     * Argument order: an event name that exists only as a constructor argument, the EventType, a
     * screen name, a page title, viewable (enables identify and queueing), the custom event name,
     * and tracked, which becomes EventConfig.customFlag and lets the event through when no member
     * is stored.
     */
    public enum ScreenEvent {
        HOME_BEST_SELLER("home_best_seller", EventType.CUSTOM, null, null, false, "home_best_seller", true),
        HOME_FEATURE_ITEM("home_feature_item", EventType.CUSTOM, null, null, false, "home_feature_item", true),
        HOME_MAIN_VISUAL("home_main_visual", EventType.CUSTOM, null, null, false, "home_main_visual", true),
        HOME_NEW_ARRIVAL("home_new_arrival", EventType.CUSTOM, null, null, false, "home_new_arrival", true),
        HOME_RECENT_ITEM("home_recent_item", EventType.CUSTOM, null, null, false, "home_recent_item", true),
        /**
         * Example: trackEvent(VIEW_HOME_MEN) leaves the label null, so the VIEW branch sets it to
         * this screen name and calls sendViewEvent with the page title home_men as the view name.
         * Because tracked is true, this also runs with no stored member.
         */
        VIEW_HOME_MEN("view_home_men", EventType.VIEW, "トップページ_MEN", "home_men", true, null, true),
        VIEW_HOME_WOMEN("view_home_women", EventType.VIEW, "トップページ_WOMEN", "home_women", true, null, true),
        /**
         * CUSTOM constants send only their custom name with a null payload; here that name is
         * home_chat, which differs from the event name home_home_chat.
         */
        HOME_HOME_CHAT("home_home_chat", EventType.CUSTOM, null, null, false, "home_chat"),
        EVENT_FAVORITE_DELETE("event_favorite_delete", EventType.FAVORITE, null, null, false, null),
        EVENT_FAVORITE_ITEM("event_view_favorite_item", EventType.CUSTOM, null, null, false, "view_favorite_item"),
        VIEW_FAVORIT_NEIGHBORHOOD("view_favorit_neighborhood", EventType.VIEW, "お気に入りページ_お近くの店舗", "favorit_neighborhood", true, null),
        VIEW_FAVORIT_MYSTORE("view_favorit_mystore", EventType.VIEW, "お気に入りページ_マイストア", "favorit_mystore", true, null),
        COORDINATE_DETAIL("coordinate_detail", EventType.COORDINATE, "コーディネート詳細", "coordinate_detail", true, null, true),
        COORDINATE_ITEM("coordinate_item", EventType.CUSTOM, null, null, false, "coordinate_item", true),
        COORDINATE_CART_IN("coordinate_cart_in", EventType.CUSTOM, null, null, false, "coordinate_cart_in", true),
        COORDINATE_TRYING_CART_IN("coordinate_trying_cart_in", EventType.CUSTOM, null, null, false, "coordinate_trying_cart_in", true),
        COORDINATE_RELATION("coordinate_relation", EventType.CUSTOM, null, null, false, "coordinate_relation", true),
        COORDINATE_IG("coordinate_ig", EventType.CUSTOM, null, null, false, "coordinate_ig", true),
        COORDINATE_HASH("coordinate_hash", EventType.CUSTOM, null, null, false, "coordinate_hash", true),
        VIEW_SCENE("view_scene", EventType.VIEW, "シーンページ", "scene", true, null, true),
        VIEW_SCENE_LIST("view_scene_list", EventType.VIEW, "シーン一覧ページ", "scene_list", true, null, true),
        VIEW_STAFF_LIST("view_staff_list", EventType.VIEW, "スタッフ一覧ページ", "staff_list", true, null, true),
        STAFF_IG("staff_ig", EventType.CUSTOM, null, null, false, "staff_ig", true),
        STAFF_COORDINATE("staff_coordinate", EventType.CUSTOM, null, null, false, "staff_coordinate", true),
        STAFF_RESERVE("staff_reserve", EventType.CUSTOM, null, null, false, "staff_reserve", true),
        STAFF_DETAIL("staff_detail", EventType.STAFF, "スタッフ詳細ページ", "staff_detail", true, null, true),
        CHECKIN_NANO("checkin", EventType.CHECK_IN, null, null, false, null),
        VIEW_STORE_CHECK_IN("view_store_check_in", EventType.VIEW, "チェックインページ", "store_check_in", true, null),
        STORE_BEST_SELLER("store_best_seller", EventType.CUSTOM, null, null, false, "store_best_seller"),
        STORE_COORDINATE("store_coordinate", EventType.CUSTOM, null, null, false, "store_coordinate"),
        STORE_RECOMEND("store_recomend", EventType.CUSTOM, null, null, false, "store_recomend"),
        STORE_NEW_ARRIVAL("store_new_arrival", EventType.CUSTOM, null, null, false, "store_new_arrival"),
        STORE_FAVORITE("store_favorite", EventType.CUSTOM, null, null, false, "store_favorite"),
        VIEW_STORE_SHOP_DETAIL("view_store_shop_detail", EventType.VIEW, "店舗情報ページ", "store_shop_detail", true, null),
        VIEW_PERSONAL_STYLIST_SELECT("view_personal_stylist_select", EventType.VIEW, "パーソナルスタイリスト選択", "personal_stylist_select", false, null),
        WHAT_IS_PERSONAL_STYLIST("what_is_personal_stylist", EventType.CUSTOM, null, null, false, "what_is_personal_stylist"),
        VIEW_MYPAGE_COUPON("view_mypage_coupon", EventType.VIEW, "クーポン一覧ページ", "mypage_coupon", true, null),
        VIEW_MYPAGE_PASSWORD_CHANGE("view_mypage_password_change", EventType.VIEW, "パスワードの変更ページ", "mypage_password_change", true, null),
        VIEW_MYPAGE_POINT_DETAIL("view_mypage_point_detail", EventType.VIEW, "ポイント詳細ページ", "mypage_point_detail", true, null),
        VIEW_MYPAGE_MY_STORE("view_mypage_my_store", EventType.VIEW, "マイストアページ", "mypage_my_store", true, null),
        VIEW_MYPAGE("view_mypage", EventType.VIEW, "マイページ", "mypage", true, null),
        VIEW_MYPAGE_SPECIAL_FAVOR("view_mypage_special_favor", EventType.VIEW, "会員ランク特典ページ", "mypage_special_favor", true, null),
        VIEW_MYPAGE_EDIT("view_mypage_edit", EventType.VIEW, "会員情報確認・編集ページ", "mypage_edit", true, null),
        VIEW_MYPAGE_BUY_HISTORY("view_mypage_buy_history", EventType.VIEW, "購入履歴ページ", "mypage_buy_history", true, null),
        VIEW_MY_PAGE_SHOP_LIST("view_mypage_shop_list", EventType.VIEW, "店舗一覧ページ", "mypage_shop_list", true, null),
        MYPAGE_PERSONAL_STYLIST("mypage_personal_stylist", EventType.CUSTOM, null, null, false, "mypage_personal_stylist"),
        MYPAGE_CHANGE_PERSONAL_STYLIST("mypage_change_personal_stylist", EventType.CUSTOM, null, null, false, "mypage_change_personal_stylist"),
        MYPAGE_PAGE_STAFF_RESERVE("mypage_staff_reserve", EventType.CUSTOM, null, null, false, "mypage_staff_reserve"),
        MYPAGE_MYSTORE("mypage_mystore", EventType.CUSTOM, null, null, false, "mypage_mystore"),
        EVENT_LOGIN("event_login", EventType.LOGIN, null, null, false, null, true),
        /**
         * The only constant with type SIGN_UP: with no stored member it is dropped, and with one
         * it sends an identify holding only user_id, then the signup custom event.
         */
        EVENT_SIGNUP("event_signup", EventType.SIGN_UP, null, null, true, null, true),
        EVENT_SELECT_MEN("event_select_men", EventType.CUSTOM, null, null, false, "select_men", true),
        EVENT_SELECT_WOMEN("event_select_women", EventType.CUSTOM, null, null, false, "select_women", true),
        EVENT_START("event_start", EventType.CUSTOM, null, null, false, "start", true),
        /**
         * The VIEW_CATEGORY branch makes two calls: a view with page title and screen name, then a
         * custom event named by EventType.VIEW_CATEGORY that carries the payload.
         */
        VIEW_SEARCH_ITEM_LIST("view_search_item_list", EventType.VIEW_CATEGORY, "商品一覧ページ", "search_item_list", true, null, true),
        EVENT_SEARCH_CATEGORY("event_search_category", EventType.CUSTOM, null, null, false, "search_category", true),
        EVENT_SEARCH_DETAIL("event_search_detail", EventType.CUSTOM, null, null, false, "search_detail", true),
        EVENT_SEARCH_TAG("event_search_tag", EventType.CUSTOM, null, null, false, "search_tag", true),
        EVENT_SEARCH_WORD("event_search_word", EventType.CUSTOM, null, null, false, "search_word", true),
        VIEW_SEARCH_MEN("view_search_men", EventType.VIEW, "検索ページ_MEN", "search_men", true, null, true),
        VIEW_SEARCH_WOMEN("view_search_women", EventType.VIEW, "検索ページ_WOMEN", "search_women", true, null, true),
        VIEW_SEARCH_DETAIL("view_search_detail", EventType.VIEW, "詳細検索ページ", "search_detail", true, null, true),
        VIEW_TRYING_SIMPLE_CART("view_trying_simple_cart", EventType.VIEW, "簡易試着カートページ", "trying_simple_cart", false, null),
        /**
         * The bracketed screen name is never used as a fallback: the VIEW_ITEM branch sends
         * event.label as given, even when it is null.
         */
        VIEW_ITEM_DETAIL("view_item_detail", EventType.VIEW_ITEM, "<商品名>", "item_detail", true, null, true),
        EVENT_ITEM_FAVORITE_DELETE("event_item_favorite_delete", EventType.FAVORITE, null, null, false, null), //item favorite delete
        EVENT_ITEM_FAVORITE_ADD("event_item_favorite_add", EventType.FAVORITE, null, null, false, null), //item favorite add
        EVENT_ITEM_ADD_CART("event_item_add_cart", EventType.CUSTOM, null, null, false, "add_cart"),
        EVENT_ITEM_ARRIVAL_INFORMATION("event_item_arrival_information", EventType.CUSTOM, null, null, false, "arrival_information"),
        EVENT_ITEM_ITEM_STYLING("event_item_item_styling", EventType.CUSTOM, null, null, false, "item_styling", true),
        EVENT_ITEM_DETAIL_BTN_CLICK("event_item_detail_btn_click", EventType.CUSTOM, null, null, false, "detail_btn_click", true),
        EVENT_ITEM_SCREEN_SHOT_SAVE("event_item_screen_shot_save", EventType.CUSTOM, null, null, false, "screen_shot_save", true),
        EVENT_ITEM_SIZE_BTN_CLICK("event_item_size_btn_click", EventType.CUSTOM, null, null, false, "size_btn_click", true),
        EVENT_ITEM_SNAP_CLICK("event_item_snap_click", EventType.CUSTOM, null, null, false, "snap_click", true),
        EVENT_ITEM_STORE_STOCK_CLICK("event_item_store_stock_click", EventType.CUSTOM, null, null, false, "store_stock_click", true),
        EVENT_ITEM_STYLING_CHECK("event_item_styling_check", EventType.CUSTOM, null, null, false, "styling_check", true),
        /**
         * Unlike VIEW_ITEM, this VIEW constant's bracketed screen name is what gets sent when the
         * caller passes no label.
         */
        VIEW_MOVIE("view_movie", EventType.VIEW, "<特集名>", "movie", true, null, true),
        VIEW_MOVIE_LIST("view_movie_list", EventType.VIEW, "動画一覧ページ", "movie_list", true, null, true),
        VIEW_FEATURE("view_feature", EventType.VIEW, "<特集名>", "feature", true, null, true),
        VIEW_FEATURE_LIST("view_feature_list", EventType.VIEW, "特集一覧ページ", "feature_list", true, null, true),
        VIEW_SIMPLE_CART("view_simple_cart", EventType.VIEW, "簡易カートページ", "simple_cart", false, null);


        public final EventType type;
        public final String screenName;
        public final String pageTitle;
        public final boolean viewable;
        public final String karteName;
        public final boolean tracked;

        /**
         * Delegates with tracked false, so constants built this way are sent only while a member
         * is stored.
         */
        ScreenEvent(String eventName, EventType type, String screenName, String pageTitle, boolean viewable, String karteName) {
            this(eventName, type, screenName, pageTitle, viewable, karteName, false);
        }

        /**
         * eventName is assigned to no field; EventConfig is built from the remaining six values.
         */
        ScreenEvent(String eventName, EventType type, String screenName, String pageTitle, boolean viewable, String karteName, boolean tracked) {
            this.type = type;
            this.screenName = screenName;
            this.pageTitle = pageTitle;
            this.viewable = viewable;
            this.karteName = karteName;
            this.tracked = tracked;
        }

    }

    /**
     * Per-event copy of a ScreenEvent's values: name holds the screen name, title the page title,
     * and customFlag the tracked flag.
     */
    public static class EventConfig {
        public EventType type;
        public String name;
        public String title;
        public boolean viewable;
        public boolean customFlag;
        public String karteName;

        /**
         * Parameter order puts karteName before customFlag, matching the call in the KarteManager
         * constructor.
         */
        public EventConfig(EventType type, String name, String title, boolean viewable, String karteName, boolean customFlag) {
            this.type = type;
            this.name = name;
            this.title = title;
            this.viewable = viewable;
            this.karteName = karteName;
            this.customFlag = customFlag;
        }
    }


    /**
     * Clearing is a no-op on the fresh map; the loop then copies each constant's values into a new
     * EventConfig, so later edits to a config leave the enum unchanged.
     */
    public KarteManager() {
        eventConfigs.clear();
        for (ScreenEvent screenEvent : ScreenEvent.values()) {
            eventConfigs.put(screenEvent, new EventConfig(screenEvent.type, screenEvent.screenName, screenEvent.pageTitle, screenEvent.viewable, screenEvent.karteName, screenEvent.tracked));
        }
    }

    public static KarteManager getInstance() {
        return instance;
    }

    /**
     * Returns null only for a key absent from the map, which in practice means a null event, since
     * the constructor adds every constant.
     */
    public final EventConfig getEventConfig(ScreenEvent event) {
        if (!eventConfigs.containsKey(event)) {
            return null;
        } else {
            return eventConfigs.get(event);
        }
    }

    /*
    MAIN
     */
    public void sendEvent(ScreenEvent eventType, String name, JSONObject payload) {
        // An unknown or null event type ends here with nothing sent.
        EventConfig config = getEventConfig(eventType);
        if (config == null) return;

        // Not Login
        if (StoreHolder.getStore() == null) {
            // With no stored member, only constants marked tracked go on; for example VIEW_MYPAGE
            // stops here while VIEW_HOME_MEN continues.
            if (!config.customFlag) return;
        }

        /*
        SETUP FLOW
         */
        PendingEvent event = new PendingEvent(eventType, name, payload);
        // Only viewable events reach identify or queueing; non-viewable ones, such as most CUSTOM
        // clicks, go straight to dispatch and are never queued.
        if (config.viewable) {
            // With no member stored, viewable events other than sign-up skip identify and queueing
            // and are sent at once.
            if (StoreHolder.getStore() == null) {
                // Not login
                if (eventType == ScreenEvent.EVENT_SIGNUP) return;
            } else {
                // Sign-up sends a minimal identify and is never queued, even when identifyReady or
                // tracking is false.
                if (config.type == EventType.SIGN_UP) {
                    MemberInfo data = StoreHolder.getStore();
                    if (data != null) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("user_id", data.referralCode);

                            n.a.a.a("[T][KARTE] Identify: %s", params);
                            sendIdentify(params);
                        } catch (JSONException e) {
                            n.a.a.c(e);
                        }
                    }
                } else {
                    // Queue the event until identification and tracking are ready
                    if (!(identifyReady && tracking)) {
                        // When the queue already holds 20 events, the new one is dropped, yet the
                        // method still returns without sending it.
                        synchronized (pendingEvents) {
                            if (pendingEvents.size() < 20) {
                                pendingEvents.add(event);
                            }
                        }

                        return;
                    }
                    JSONObject params;
                    // Re-reads the member; when it is null, no identify is sent, but dispatch
                    // below still runs.
                    MemberInfo data = StoreHolder.getStore();
                    if (data == null) {
                        n.a.a.b("### MembersData is NULL ###");
                    } else {
                        try {
                            params = new JSONObject();
                            params.put("user_id", data.referralCode);
                            params.put("email", data.email);
                            params.put("subscription", data.smsAgreed);

                            // create_date is parsed from data.mobileNumber under parseDate's
                            // yyyy/MM/dd rules; an unparsable value leaves the key out.
                            Date createDate = parseDate(data.mobileNumber);
                            if (createDate != null) {
                                params.put("create_date", createDate);
                            }

                            // firstName code 1 maps to the female label and 2 to the male label;
                            // any other value omits gender.
                            if (TextUtils.equals(data.firstName, "1")) {
                                params.put("gender", "女性");
                            } else if (TextUtils.equals(data.firstName, "2")) {
                                params.put("gender", "男性");
                            }


                            // A kanaName starting with 1800/ marks an unset birth date, so age and
                            // all birth fields are skipped; kanaName must be non-null for this
                            // check.
                            if (!data.kanaName.startsWith("1800/")) {
                                // BIRTH is set

                                Long age = parseLong(data.occupation);
                                // age is parsed from data.occupation and omitted when it is empty
                                // or not an integer.
                                if (age != null) {
                                    params.put("age", age);
                                }

                                // A yyyy/MM/dd value splits into three parts, year first and month
                                // second, so a month part 05 parses to 5; fewer than three parts
                                // skips both keys.
                                String[] birthDay = TextUtils.split(data.kanaName, "/");
                                if (birthDay.length >= 3) {
                                    Long birthMonth = parseLong(birthDay[1]);
                                    if (birthMonth != null) {
                                        params.put("birth_month", birthMonth);
                                    }

                                    Long birthYear = parseLong(birthDay[0]);
                                    if (birthYear != null) {
                                        params.put("birth_year", birthYear);
                                    }
                                }

                                // A ten-character value gets midnight appended by parseDate and is
                                // read as GMT.
                                Date birthDate = parseDate(data.kanaName);
                                if (birthDate != null) {
                                    params.put("birth_date", birthDate);
                                }
                            }

                            if (!TextUtils.isEmpty(data.memberId)) {
                                // Full-width spaces become ASCII before splitting, so a value X
                                // then space then Y gives last_name X and first_name Y; a single
                                // word sets only last_name.
                                String[] names = TextUtils.split(data.memberId.replace("　", " "), " ");
                                if (names.length > 1) {
                                    params.put("first_name", names[1]);
                                }
                                params.put("last_name", names[0]);
                            }

                            // pref comes from CommonUtils.getCategoryName on data.gender with the
                            // context field; an empty result omits it.
                            String pref = CommonUtils.getCategoryName(context, data.gender);
                            if (!TextUtils.isEmpty(pref)) {
                                params.put("pref", pref);
                            }


                            // Every later field, and the identify send itself, sits under this
                            // null check and the coupon check below, so identify goes out only
                            // when both a point total and a coupon list are present.
                            Long point = PointSummary.sumPoints();
                            if (point != null) {
                                params.put("point", point);

                                Date pointExpiresDate = parseDate(data.cardType);
                                if (pointExpiresDate != null) {
                                    params.put("point_expires_date", pointExpiresDate);
                                }

                                CouponList coupons = ContentRepository.getInstance().listApi;
                                if (coupons != null) {
                                    // coupon is the count; coupon_expires_date lists each endDate
                                    // in list order and is left out for an empty list.
                                    params.put("coupon", coupons.coupons.size());

                                    if (coupons.coupons.size() > 0) {
                                        JSONArray array = new JSONArray();
                                        for (CouponList.Coupon coupon : coupons.coupons) {
                                            array.put(coupon.endDate);
                                        }

                                        params.put("coupon_expires_date", array);
                                    }

                                    // rank is the English label of the MemberRank found for
                                    // data.issueDate; an empty label omits it.
                                    String rank = MemberRank.fromCode(data.issueDate).getLabel(Language.ENG);
                                    if (!TextUtils.isEmpty(rank)) {
                                        params.put("rank", rank);
                                    }

                                    // last_buy_date is parsed from HistoryManager's label string,
                                    // and buy_total below from data.company.
                                    Date lastBuyDate = parseDate(HistoryManager.getInstance().label);
                                    if (lastBuyDate != null) {
                                        params.put("last_buy_date", lastBuyDate);
                                    }

                                    Long buyTotal = parseLong(data.company);
                                    if (buyTotal != null) {
                                        params.put("buy_total", buyTotal);
                                    }

                                    n.a.a.a("[T][KARTE] Identify : %s", params);

                                    // This can run again on each viewable event processed while
                                    // ready, not once per session; dispatch of the event itself
                                    // follows.
                                    sendIdentify(params);
                                }
                            } // end if
                        } catch (JSONException e) {
                            n.a.a.c(e);
                        } // end try
                    } // end if
                }
            } // end if
        } // end if


        /*
        HANDLING FLOW
         */
        switch (config.type) {
            // VIEW falls back to the screen name when no label was given and sends no payload,
            // even if one was passed.
            case VIEW:
                if (event.label == null) {
                    event.label = config.name;
                }
                n.a.a.a("[T][KARTE] %s %s", config.title, event.label);
                sendViewEvent(config.title, event.label, null);

                break;

            // Same label fallback as VIEW, but the caller's payload is forwarded.
            case VIEW_VALUES:
                if (event.label == null) {
                    event.label = config.name;
                }
                n.a.a.a("[T][KARTE] %s %s %s", config.title, event.label, event.payload);
                sendViewEvent(config.title, event.label, event.payload);

                break;

            case VIEW_CATEGORY:
                n.a.a.a("[T][KARTE] %s %s %s %s", EventType.VIEW_CATEGORY.karteName, config.title, config.name, event.payload);
                // The caller's label is ignored here; the view always uses the configured screen
                // name.
                sendViewEvent(config.title, config.name, null);
                sendCustomEvent(EventType.VIEW_CATEGORY.karteName, event.payload);

                break;

            // No label fallback: a null label is passed through unchanged.
            case VIEW_ITEM:
                n.a.a.a("[T][KARTE] %s %s %s", config.title, event.label, event.payload);
                sendViewEvent(config.title, event.label, event.payload);

                break;

            // All FAVORITE constants share one event name, so add and delete differ only in the
            // payload the caller supplies.
            case FAVORITE:
                n.a.a.a("[T][KARTE] %s %s", EventType.FAVORITE.karteName, event.payload);
                sendCustomEvent(EventType.FAVORITE.karteName, event.payload);

                break;


            // Only n.a.a.a is called for CART; no event is sent.
            case CART:
                n.a.a.a("[T][KARTE] %s", EventType.CART.karteName);

                break;

            case CHECK_IN:
                n.a.a.a("[T][KARTE] %s %s", EventType.CHECK_IN.karteName, event.payload);
                sendCustomEvent(EventType.CHECK_IN.karteName, event.payload);

                break;

            case LOGIN:
                n.a.a.a("[T][KARTE] %s %s", EventType.LOGIN.karteName, event.payload);
                sendCustomEvent(EventType.LOGIN.karteName, event.payload);

                break;

            // Any payload is discarded; signup always goes out with null params.
            case SIGN_UP:
                n.a.a.a("[T][KARTE] %s", EventType.SIGN_UP.karteName);
                sendCustomEvent(EventType.SIGN_UP.karteName, null);

                break;

            // CUSTOM events also drop any payload and use the constant's own custom name; for
            // example, EVENT_ITEM_ADD_CART sends add_cart.
            case CUSTOM:
                n.a.a.a("[T][KARTE] %s", config.karteName);
                sendCustomEvent(config.karteName, null);

                break;

            // COORDINATE and STAFF each send their type's name together with the caller's payload.
            case COORDINATE:
                n.a.a.a("[T][KARTE] %s %s", EventType.COORDINATE.karteName, event.payload);
                sendCustomEvent(EventType.COORDINATE.karteName, event.payload);

                break;

            case STAFF:
                n.a.a.a("[T][KARTE] %s %s", EventType.STAFF.karteName, event.payload);
                sendCustomEvent(EventType.STAFF.karteName, event.payload);

                break;
        }
    }

    /*
    helper methods
     */

    public void trackEvent(ScreenEvent eventType) {
        // Passes no label or payload, so VIEW events fall back to their screen name and
        // payload-carrying branches send null.
        sendEvent(eventType, null, null);
    }

    /**
     * params is converted with g.a.a.f.c_2.m only when non-null; otherwise null is passed on.
     */
    public final void sendViewEvent(String viewName, String screenName, JSONObject params) {
        g.a.a.e.u.b.c(viewName, screenName, params != null ? g.a.a.f.c_2.m(params) : null, null);
    }

    public final void sendCustomEvent(String eventName, JSONObject params) {
        // Wraps the name in g_2 and builds i_2 with the params and the constant 4; when
        // g.a.a.a.r.f is null, the built event is dropped.
        g.a.a.e.i_2 event = new g.a.a.e.i_2(new g_2(eventName), params, null, 4);
        g.a.a.e.u tracker = g.a.a.a.r.f;
        if (tracker != null) {
            tracker.b(event, null, null);
        }
    }

    /**
     * Same hand-off as sendCustomEvent, but with the converted map wrapped in k_2; a null
     * g.a.a.a.r.f drops it.
     */
    public final void sendIdentify(JSONObject params) {
        Map<String, Object> values = g.a.a.f.c_2.m(params);
        g.a.a.e.k_2 identity = new g.a.a.e.k_2(values);
        g.a.a.e.u tracker = g.a.a.a.r.f;
        if (tracker != null) {
            tracker.b(identity, null, null);
        }
    }

    /**
     * Builds the payload for adding or removing one SKU in the cart. addOrRemove picks the added_*
     * or deleted_* keys, while status depends on qty alone, so qty 0 gives status false even on an
     * add. The item appears once as the items object and again as one-element plural arrays.
     */
    public JSONObject buildCartItemJson(boolean addOrRemove, final String skuId, final String color, GoodsDetail product, final String categoryName, int qty) {
        JSONObject json = new JSONObject();
        final GoodsInfo info = product.info;
        try {
            json.put("status", qty > 0);

            JSONObject item = new JSONObject();
            item.put("item_id", info.goods);

            item.put("name", categoryName);

            // price is added only when info.price is a plain integer string; item_prices below
            // always carries the raw string.
            Long price = parseLong(info.price);
            if (price != null) {
                item.put("price", price);
            }

            GoodsPicture pictureFound = null; // find picture correspond to the code
            // The first picture whose variation2 equals color wins; with no match the image URL is
            // an empty string. Unlike buildItemJson, src is used without CommonUtils.toImageUrl.
            for (GoodsPicture picture : product.goodPictures) {
                if (TextUtils.equals(picture.variation2, color)) {
                    pictureFound = picture;
                    break;
                }
            }
            String imageUrl = pictureFound != null ? pictureFound.src : "";
            item.put("item_image_url", imageUrl);
            item.put("s_category_name", info.mainGenreName);
            item.put("brand", info.brandName);
            item.put("sku_id", skuId);

            json.put("items", item);

            if (addOrRemove) {
                json.put("added_item_id", info.goods);
                json.put("added_item_sku_id", skuId);
                // stock status
                for (GoodsSku stock : product.goodsSkuLists) {
                    // stock_status is true unless the matching SKU's stockQty is exactly 0; if no
                    // SKU id matches, the key is absent.
                    if (TextUtils.equals(stock.goodsSkuCd, skuId)) {
                        json.put("stock_status", !TextUtils.equals(stock.stockQty,"0"));
                        break;
                    }
                }
            } else {
                json.put("deleted_item_id", info.goods);
                json.put("deleted_item_sku_id", skuId);
            }

            // Each array is an anonymous JSONArray subclass whose initializer adds one value, so
            // every plural key holds a single element that matches the item above.
            json.put("item_names", new JSONArray() {{ put(categoryName);}});
            json.put("item_prices", new JSONArray() {{ put(info.price);}});
            json.put("item_image_urls", new JSONArray() {{ put(imageUrl);}});
            json.put("s_category_names", new JSONArray() {{ put(info.mainGenreName);}});
            json.put("item_brands", new JSONArray() {{ put(info.brandName);}});
            json.put("item_sku_ids", new JSONArray() {{ put(skuId);}});
        } catch (JSONException e) {
            n.a.a.c(e);
        }

        return json;
    }

    /**
     * Turns a product-list request into search keys; each filter is added only when it has at
     * least one value, except gender_id, which is always set. request.brands,
     * request.filter.categories and request.request.colors must be non-null.
     */
    public JSONObject buildSearchParams(GoodsListRequest request) {
        JSONObject json = new JSONObject();
        try {
            final JSONArray productSearch = new JSONArray();
            for (String brand : request.brands) {
                productSearch.put(brand);
            }

            if (productSearch.length() > 0) {
                json.put("keyword", productSearch);
            }

            final JSONArray categoryIds = new JSONArray();
            final JSONArray categoryNames = new JSONArray();
            final JSONArray sCategoryNames = new JSONArray();
            final JSONArray mCategoryIds = new JSONArray();

            // The four arrays stay index-aligned: position i of each comes from the same
            // selection.
            for (GenreSelection selection : request.filter.categories) {
                categoryIds.put(selection.subGenre);
                categoryNames.put(selection.subName);
                sCategoryNames.put(selection.mainName);
                mCategoryIds.put(selection.mainGenre);
            }

            if (categoryIds.length() > 0) {
                json.put("category1_id", categoryIds);

                // When categoryIds.equals(mCategoryIds) holds, the main genre names are sent;
                // otherwise the sub genre names are.
                if (categoryIds.equals(mCategoryIds)) {
                    json.put("category_name", sCategoryNames);
                } else {
                    json.put("category_name", categoryNames);
                }
            }

            final JSONArray colorIds = new JSONArray();
            // Color ids are the map's keys in its iteration order; the values are not read.
            for (String key : request.request.colors.keySet()) {
                colorIds.put(key);
            }
            if (colorIds.length() > 0) {
                json.put("color_id", colorIds);
            }

            json.put("gender_id", request.category.code);
        } catch (JSONException e) {
            n.a.a.c(e);
        }

        return json;
    }

    /**
     * Builds a single-item payload. The image comes from the picture whose variation2 matches
     * selectedVariation, else from the first picture, and the key is absent when there are no
     * pictures.
     */
    public JSONObject buildItemJson(GoodsDetail goods, String selectedVariation) {
        GoodsInfo info =  goods.info;

        JSONObject json = new JSONObject();
        try {
            json.put("item_id", info.goods);
            json.put("name", info.goodsName);

            // price and sale_price are each omitted when empty or when Long.valueOf rejects them,
            // such as a value with a thousands comma.
            Long price = parseLong(info.price);
            if (price != null) {
                json.put("price", price);
            }

            Long salePrice = parseLong(info.salePrice);
            if (salePrice != null) {
                json.put("sale_price", salePrice);
            }

            String variation;
            if (!TextUtils.isEmpty(selectedVariation)) {
                variation = selectedVariation;
                for (GoodsPicture picture : goods.goodPictures) {
                    if (TextUtils.equals(variation, picture.variation2)) {
                        String imageUrl = CommonUtils.toImageUrl(picture.src);
                        json.put("item_image_url", imageUrl);
                        break;
                    }
                }
            }
            // isNull is true for an absent key, so this fallback runs when no variation was given
            // or none matched.
            if (json.isNull("item_image_url") && !goods.goodPictures.isEmpty()) {
                String imageUrl = CommonUtils.toImageUrl(goods.goodPictures.get(0).src);
                json.put("item_image_url", imageUrl);
            }

            json.put("category1", info.category);
            json.put("brand", info.brandName);
        } catch (JSONException e) {
            n.a.a.c(e);
        }

        return json;
    }

    /**
     * Accepts yyyy/MM/dd HH:mm:ss, and a ten-character yyyy/MM/dd gets 00:00:00 appended. A value
     * of any other length is parsed as is, and a parse failure returns null.
     */
    public final Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (text.length() == 10) {
            text = text + " 00:00:00";
        }

        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between the io-thread flush and other callers. Parsing in GMT makes a date-only
        // value yield midnight GMT.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            n.a.a.c(e);
        }

        return date;
    }

    /**
     * Null or empty text returns null, as does text Long.valueOf rejects, such as 12a, 1,000 or a
     * value beyond the long range; -5 parses to -5.
     */
    public final Long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Long out = null;
        try {
            out = Long.valueOf(text);
        } catch (NumberFormatException e) {
            n.a.a.c(e);
        }

        return out;
    }

    /**
     * Schedules the drain on an io thread: Observable.empty completes at once, and only its
     * completion callback does work.
     */
    public void flushPending() {
        if (pendingEvents != null) {
            // Dispose everything scheduled by an earlier flush
            disposables.clear();

            synchronized (pendingEvents) {
                if (!pendingEvents.isEmpty()){
                    // The item and error callbacks are empty because an empty Observable emits no
                    // item.
                    disposables.add(Observable.empty().subscribeOn(Schedulers.io()).subscribe(timestamp -> {

                    }, throwable -> {

                    }, () -> {
                        // Locking this serializes drains started by separate flushes; inside a
                        // lambda, this is the KarteManager, not the callback.
                        synchronized (this) {
                            while (!pendingEvents.isEmpty()) {
                                PendingEvent event;
                                // Peek before sending and poll after, so the event stays at the
                                // head while sendEvent runs and the queue lock is not held during
                                // the send.
                                synchronized (pendingEvents) {
                                    event = pendingEvents.peek();
                                }
                                // sendEvent applies all its checks again, so a replayed viewable
                                // event is queued anew if identifyReady and tracking are not both
                                // true by then.
                                sendEvent(event.eventType, event.label, event.payload);
                                synchronized (pendingEvents) {
                                    pendingEvents.poll();
                                }
                            }
                        }
                    }, Functions.emptyConsumer()));
                }
            }
        }
    }

    /*
    Store
     */
    public Store loadStoreData() {
        // Rebuilds a Store from saved strings, each read through e.i.a.e_2.f(key).a with an empty
        // default. An empty store_name returns null before any list is parsed, and any exception
        // during parsing returns null instead of a partial store.
        Gson converter = new Gson();
        Store store = new Store();
        try {
            store.name = e.i.a.e_2.f("store_name").a("");
            if ("".equals(store.name)) {
                return null;
            }

            // The TypeToken keeps the ArrayList<Goods> element type, which Gson needs to build
            // Goods objects rather than generic maps.
            Type goodsType = new TypeToken<ArrayList<Goods>>() {}.getType();
            store.newInMen = converter.fromJson(e.i.a.e_2.f("store_newin_men").a(""), goodsType);
            store.newInWomen = converter.fromJson(e.i.a.e_2.f("store_newin_women").a(""), goodsType);
            store.inStockFavorites = converter.fromJson(e.i.a.e_2.f("store_instock_favorites").a(""), goodsType);

            // Coordinate lists use their own type; the recommended goods and ranking keys reuse
            // goodsType.
            Type notationType = new TypeToken<ArrayList<Coordinate>>() {}.getType();
            store.recommendedCoordinateMen = converter.fromJson(e.i.a.e_2.f("store_recommended_coordinate_men").a(""), notationType);
            store.recommendedCoordinateWomen = converter.fromJson(e.i.a.e_2.f("store_recommended_coordinate_women").a(""), notationType);
            store.recommendedGoodsMen = converter.fromJson(e.i.a.e_2.f("store_recommended_goods_men").a(""), goodsType);
            store.recommendedGoodsWomen = converter.fromJson(e.i.a.e_2.f("store_recommended_goods_women").a(""), goodsType);
            store.rankingMen = converter.fromJson(e.i.a.e_2.f("store_ranking_men").a(""), goodsType);
            store.rankingWomen = converter.fromJson(e.i.a.e_2.f("store_ranking_women").a(""), goodsType);

            return store;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Fetches the KARTE variables that hold the store sections (loadStoreData reads them) and
     * reports through fetchVariables, off the main thread. The variables stand-in reads its data
     * locally, so a fetch that reads the store name without an error counts as done. It is not
     * kept in disposables, which flushPending clears, so a flush cannot drop the answer.
     */
    public void refreshStores(FetchCompletion completion) {
        // There is no observeOn, so fetchVariables and the completion callback run on the io
        // thread.
        Observable.fromCallable(() -> e.i.a.e_2.f("store_name").a(""))
                .subscribeOn(Schedulers.io())
                .subscribe(name -> fetchVariables(completion, true),
                        error -> fetchVariables(completion, false));
    }

    /**
     * Called from refreshStores on the io thread; a null completion is skipped.
     */
    public static void fetchVariables(FetchCompletion completion, boolean fetched) {
        n.a.a.a("fetchVariables FetchCompletion(%s)", fetched);
        if (completion != null) {
            completion.onFetched(fetched);
        }
    }

    /**
     * fetchSuccess is true when reading store_name raised no error, false otherwise.
     */
    public interface FetchCompletion {
        void onFetched(boolean fetchSuccess);
    }
}
