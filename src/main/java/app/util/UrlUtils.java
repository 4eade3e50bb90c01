/*
 * Parses and checks URLs used for deep links and store pages. parseAppTypeUrl reads an incoming
 * Uri's app_type and writes the matching destination into the caller's buffer, sending search
 * queries through appendAllowedParams. That method keeps only recognised filter parameters and
 * rejects the whole query when a value contains one of AppConstants.flagValues. isCategoryUrl
 * reuses the same filter for store URLs that have a query, and otherwise checks the category path
 * segments. The class also holds a colour-code-to-label map and enums of my-page paths and known
 * URL prefixes.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import app.coordinate.model.ColorMap;
import text.LogFormat;
import util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UrlUtils {

    public final static Map<String, String> categoryNames;

    static {
        // Keys are taken by index from ColorMap.CODES, so that array needs at least 13 entries or
        // class initialisation throws ArrayIndexOutOfBoundsException. Duplicate codes would let a
        // later label overwrite an earlier one.
        Map<String, String> map = new HashMap<>();
        map.put(ColorMap.CODES[0], "ホワイト系");
        map.put(ColorMap.CODES[1], "ベージュ系");
        map.put(ColorMap.CODES[2], "ブルー系");
        map.put(ColorMap.CODES[3], "グリーン系");
        map.put(ColorMap.CODES[4], "イエロー系");
        map.put(ColorMap.CODES[5], "レッド系");
        map.put(ColorMap.CODES[6], "パープル系");
        map.put(ColorMap.CODES[7], "ブラウン系");
        map.put(ColorMap.CODES[8], "グレー系");
        map.put(ColorMap.CODES[9], "ブラック系");
        map.put(ColorMap.CODES[10], "ゴールド");
        map.put(ColorMap.CODES[11], "シルバー");
        map.put(ColorMap.CODES[12], "その他");
        categoryNames = Collections.unmodifiableMap(map); // 不変
    }

    public enum MyPageType {
        /**
         * parseAppTypeUrl accepts a page only if it equals one of these paths. NONE's empty path
         * can never be accepted, because an empty page is skipped before the lookup.
         */
        NONE(""),
        MY_PAGE("mypage"),
        PROFILE("profile"),
        POINT("point"),
        ORDER_HISTORY("orderhistory"),
        MY_STORE("mystore"),
        MEMBERS_RANK("membersrank"),
        COUPON_LIST("couponlist");

        public final String path;


        MyPageType(String path) {
            this.path = path;
        }
    }

    /**
     * 指定された URL の site type
     */
    public enum UrlType {
        /** 未定義 */
        NONE("empty"),
        /** お気に入り設定ための商品詳細用のページ URL(https) **/
        FIND_WEBVIEW_GOODS_DETAIL_URL_HTTPS("https://shop.example/jp/g/g") ,
        /** お気に入り設定ための商品詳細用のページ URL(http) **/
        FIND_WEBVIEW_GOODS_DETAIL_URL_HTTP("http://shop.example/jp/g/g"),
        /** お気に入り設定ための商品詳細用のページ URL(STG) **/
        FIND_WEBVIEW_GOODS_DETAIL_URL_STG_HTTPS("https://shop.example/jp/g/g") ,
        /** お気に入り設定ための商品詳細用のページ URL(STG) **/
        FIND_WEBVIEW_GOODS_DETAIL_URL_STG_HTTP("http://shop.example/jp/g/g"),

        /** 検索画面の通常画面遷移時用の商品詳細用のページ URL(https) **/
        FIND_WEBVIEW_GOODS_ISSUE_DETAILS_URL_HTTPS("https://shop.example/jp/i/"),
        /** 検索画面の通常画面遷移時用の商品詳細用のページ URL(http) **/
        FIND_WEBVIEW_GOODS_ISSUE_DETAILS_URL_HTTP("http://shop.example/jp/i/"),
        /** 検索画面の通常画面遷移時用の商品詳細用のページ URL(STG) **/
        FIND_WEBVIEW_GOODS_ISSUE_DETAILS_URL_STG_HTTPS("https://shop.example/jp/i/"),
        /** 検索画面の通常画面遷移時用の商品詳細用のページ URL(STG) **/
        FIND_WEBVIEW_GOODS_ISSUE_DETAILS_URL_STG_HTTP("http://shop.example/jp/i/"),

        /** 検索画面のお気に入り画面遷移時用の商品詳細用のページ URL(https) **/
        FIND_WEBVIEW_GOODS_ISSUE_LIST_URL_HTTPS("https://shop.example/jp/issue/issuelist.aspx?class="),
        /** 検索画面のお気に入り画面遷移時用の商品詳細用のページ URL(http) **/
        FIND_WEBVIEW_GOODS_ISSUE_LIST_URL_HTTP("http://shop.example/jp/issue/issuelist.aspx?class="),
        /** 検索画面のお気に入り画面遷移時用の商品詳細用のページ URL(STG) **/
        FIND_WEBVIEW_GOODS_ISSUE_LIST_URL_STG_HTTPS("https://shop.example/jp/issue/issuelist.aspx?class="),
        /** 検索画面のお気に入り画面遷移時用の商品詳細用のページ URL(STG) **/
        FIND_WEBVIEW_GOODS_ISSUE_LIST_URL_STG_HTTP("http://shop.example/jp/issue/issuelist.aspx?class="),
        ;

        /** URL文字列 */
        public final String url;

        /**
         * コンストラクタ
         * @param url URL文字列
         */
        UrlType(String url) {
            this.url = url;
        }
    }

    /**
     * アプリ内タイプのURLかを判断する処理
     * @param intentUri Uri
     * @param tmpStringBuffer StringBuffer
     * @return 遷移先が取得できた場合は app_type、それ以外は null
     */
    public static String parseAppTypeUrl(Uri intentUri, StringBuffer tmpStringBuffer) {
        boolean isLoadApp = false;
        String appType = null;
        String appointedUrl = "";
        // An empty Uri string skips every branch, so the method returns null.
        if (!TextUtils.isEmpty(intentUri.toString())) {
            // getQueryParameter decodes the value and returns null when app_type is missing, which
            // matches no branch. It throws UnsupportedOperationException for an opaque Uri.
            appType = intentUri.getQueryParameter("app_type");
            if (TextUtils.equals(appType, "search")) {
                // Takes the raw text after the first app_type=search, so parameters before it are
                // ignored. For example, a query of app_type=search&keyword=shirt&color=red leaves
                // keyword=shirt&color=red.
                String search = intentUri.toString().substring(intentUri.toString().indexOf("app_type=search") + "app_type=search".length());
                if (search.startsWith("&")) {
                    search = search.substring(1);
                }
                StringBuffer stringBuffer = new StringBuffer();
                // The search URL is built only when at least one allowed parameter survives and no
                // value contains a flag value. Otherwise appointedUrl stays empty and nothing is
                // appended.
                if (UrlUtils.appendAllowedParams(search.split("&"), stringBuffer)) {
                    appointedUrl = LogFormat.newBuilder("https://shop.example/search?").append(stringBuffer.toString()).toString();
                }
                if (!TextUtils.isEmpty(appointedUrl)) {
                    tmpStringBuffer.append(appointedUrl);
                    isLoadApp = true;
                }
            } else if (TextUtils.equals(appType, "goods")) {
                // The goods value is appended as getQueryParameter returns it, already decoded.
                String goods = intentUri.getQueryParameter("goods");
                if (!TextUtils.isEmpty(goods)) {
                    tmpStringBuffer.append(goods);
                    isLoadApp = true;
                }
            } else if (TextUtils.equals(appType, "mypage")) {
                String myPage = intentUri.getQueryParameter("page");
                String filteredMyPage = null;
                if (!TextUtils.isEmpty(myPage)) {
                    for (MyPageType type : MyPageType.values()) {
                        if (TextUtils.equals(type.path, myPage)) {
                            filteredMyPage = type.path;
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(filteredMyPage)) {
                    tmpStringBuffer.append(filteredMyPage);
                    isLoadApp = true;
                }
            } else if (TextUtils.equals(appType, "cart")) {
                // orderid and restorekey must both be non-empty. Their decoded values are inserted
                // into the order URL exactly as getQueryParameter returns them.
                String orderId = intentUri.getQueryParameter("orderid");
                if (!TextUtils.isEmpty(orderId)) {
                    String restorekey = intentUri.getQueryParameter("restorekey");
                    if (!TextUtils.isEmpty(restorekey)) {
                        appointedUrl = "https://shop.example/jp/order/order.aspx?orderid=" + orderId + "&restorekey=" + restorekey;
                    }
                }
                if (!appointedUrl.isEmpty()) {
                    tmpStringBuffer.append(appointedUrl);
                    isLoadApp = true;
                }
            } else if (TextUtils.equals(appType, "feature") || TextUtils.equals(appType, "video")) { // アプリ側特化ページ
                // feature and video share this branch, and both append the event value.
                String event = intentUri.getQueryParameter("event");
                if (!TextUtils.isEmpty(event)) {
                    tmpStringBuffer.append(event);
                    isLoadApp = true;
                }
            }
        }
        // Returns app_type only when a branch appended something. The buffer is appended to and
        // never cleared, so any earlier content stays in front.
        return (!isLoadApp) ? null : appType;
    }

    /**
     * Copies each name=value pair whose name contains any filter key into the buffer, decoded and
     * joined with &. It returns false at once if a matched value, raw or decoded, contains a flag
     * value, leaving whatever was already appended. Otherwise it returns true when the buffer ends
     * up non-empty, which also counts text the buffer held beforehand.
     */
    public static boolean appendAllowedParams(String[] params, StringBuffer tmpStringBuffer) {
        for (String param : params) {
            // Pairs that do not split into exactly two parts, or that have an empty value, are
            // skipped. For example, size=M=L splits into three parts and is dropped.
            String[] titleValue = param.split("=");
            if (titleValue.length == 2 && !titleValue[1].equals("")) {
                boolean contains = false;
                for (String categoryString : AppConstants.filterKeys) {
                    // Matching is by substring and every key is tried, so restock_fg matches both
                    // restock_fg and stock. The pair is still appended only once.
                    if (titleValue[0].contains(categoryString)) {
                        for (String invalidParam : AppConstants.flagValues) {
                            // Both the raw and the decoded value are checked, so an encoded flag
                            // value is caught as well. With flagValues holding true, a pair such
                            // as color=true rejects the whole query.
                            if (titleValue[1].contains(invalidParam) || decodeValue(titleValue[1]).contains(invalidParam)) {
                                return false;
                            }
                        }
                        contains = true;
                    }
                }
                if (contains) {
                    if (tmpStringBuffer.length() != 0) {
                        tmpStringBuffer.append("&");
                    }
                    try {
                        // The value is URL-decoded before it is appended, so keyword=a%20b is
                        // stored as keyword=a b and a + becomes a space.
                        tmpStringBuffer.append(titleValue[0] + "=" + URLDecoder.decode(titleValue[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.log("Unsupported Error!");
                    }
                }
            }
        }
        // TextUtils.isEmpty accepts any CharSequence, so this tests whether the buffer has any
        // length.
        return !TextUtils.isEmpty(tmpStringBuffer);
    }

    /**
     * Falls back to the raw value only on UnsupportedEncodingException, which UTF-8 never causes.
     * A malformed escape such as %zz throws IllegalArgumentException out to the caller.
     */
    private static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.log("Unsupported Error!");
            return value;
        }
    }

    /**
     * secureの場合、変換しない
     * @param orgUrl 変換対象のURL
     * @param baseHttpsUrl 判定に使うベースURL
     * @return ベースURLがhttpsの場合は元のURL、それ以外はhttpに置き換えたURL
     */
    public static String toHttpIfNotSecure(String orgUrl, String baseHttpsUrl) {
        // Only the base's scheme is examined. A base starting with http: turns https:x into
        // http:x, and only the first https: in orgUrl is replaced.
        if (baseHttpsUrl.startsWith("https:")) {
            return orgUrl;
        } else {
            return orgUrl.replaceFirst("https:", "http:");
        }
    }

    /**
     * URLがストアのURLか判定する
     * @param url 判定対象のURL
     * @return ストアのURLの場合はtrue
     */
    public static boolean isStoreUrl(String url) {
        // A substring test, so the store host counts wherever it appears in the text, not only at
        // the start.
        return url.contains("https://shop.example") || url.contains("http://shop.example");
    }

    /**
     * URLがカテゴリーページか判断する処理
     * @param url URL
     * @return カテゴリーページかどうか(true:カテゴリーページ)
     */
    public static boolean isCategoryUrl(String url) {
        Map<String, String> searchMap = new HashMap<>();
        // ストアのURLでない場合、カテゴリーページと判断しない
        if (!isStoreUrl(url)) {
            return false;
        }

        // Pattern.quote is needed because split takes a regex and ? is a metacharacter. With a
        // query, only the text between the first and second ? is checked.
        String[] paramsSplit = url.split(Pattern.quote("?"));
        if (2 <= paramsSplit.length) {
            StringBuffer tmpStringBuffer = new StringBuffer();
            // A store URL with a query counts as a category page exactly when appendAllowedParams
            // keeps some filter parameter and finds no flag value.
            return appendAllowedParams(paramsSplit[1].split("&"), tmpStringBuffer);
        } else {
            boolean isCategoryUrl = false;
            String[] refineCodes = AppConstants.refineCodes; // {"c", "r"}
            String link = url;
            if (!link.contains(AppConstants.categoryPath)) {
                return isCategoryUrl;
            }
            String[] categorySplit = link.split(Pattern.quote("/"));
            // The last slash-separated segment is split on _, and every part must contain c or r.
            // A segment c01_r02 passes, while c01_x returns false at the x part.
            String[] refineSplit = categorySplit[categorySplit.length - 1].split("_");
            for (String refine : refineSplit) {
                boolean breakFlag = false;
                for (String refineCode : refineCodes) {
                    if (refine.contains(refineCode)) {
                        breakFlag = true;
                        break;
                    }
                }
                if (!breakFlag) {
                    return isCategoryUrl;
                }
            }
            return true;
        }
    }

}
