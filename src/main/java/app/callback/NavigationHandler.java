/*
 * Routes UI events to the main activity by message code: it switches tabs, builds product search
 * filters from links, opens dialogs and external URLs, and starts the cart, favorite, login and
 * logout flows. Each case casts msg.obj to the type its code expects, such as a String, a
 * CommonUtils.Gender or a GenreHashtag.GenreEntry, and then acts on the RenteNorActivity held in
 * the activity field. Goods actions share one pattern. If the ContentRepository singleton has no
 * details for the goods, a callback keyed by goods id is registered with setShopListener, and
 * requestGoodsDetails is sent with a rank and point rate taken from the stored member; that
 * callback finishes the action once the details arrive. Search cases store a new GoodsListRequest
 * in ColorSettings.instance.filter before they call showSearchResults, so the results screen reads
 * the new filter.
 */
package app.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import text.LogFormat;

import util.log.Logger;

import app.data.ColorSettings;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.StoreHolder;
import app.coordinate.model.CouponList;
import app.coordinate.model.SkuDetail;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GoodsDetail;
import app.coordinate.model.GoodsListRequest;
import app.member.MemberInfo;
import app.storage.AppPreferences;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.UrlUtils;
import app.home.adapter.ProductListAdapter2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.BaseContainerFragment;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.StartupActivity;
import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;
import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.CouponFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.HistoryFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MyPageFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;
import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;

/**
 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
 * that constructs it, and handleMessage runs on that thread.
 */
public class NavigationHandler extends Handler {

    /**
     * The activity every case acts on. It is public and may be set to null, in which case all
     * further messages are dropped.
     */
    public RenteNorActivity activity;

    public NavigationHandler(RenteNorActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on msg.what. Codes with no case fall through to default and are ignored, and each
     * case trusts msg.obj to have the type it casts to.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages still queued after the activity reference has been cleared end here, before any
        // cast or UI call.
        if (activity == null){
            return;
        }

        // Shared by several cases. Case 901 stores a full link URL in it rather than a goods id.
        String goodsId;
        switch (msg.what) {
            // Opens the search tab at its root. If the link is a store URL, it first builds a
            // filter from the URL's query parameters or, when there is no query, from a category
            // path. The search results are then shown in every case; for a non-store URL the
            // existing filter is left unchanged.
            case 901: {
                Logger.info("SELECT_WEBVIEW_PRODUCT_DETAILS_LINK");
                GoodsListRequest goodsListRequest;
                goodsId = (String) msg.obj;

                // The current tab is read before popToRoot, so the decision to switch tabs
                // reflects where the user was.
                GlobalNavi.Tab tab1 = activity.globalNavi.getCurrentItem();
                // Popping first means the search tab opens on its root SearchTopFragment, not on a
                // deeper page left from earlier.
                activity.searchContainer.popToRoot();
                if (tab1 != GlobalNavi.Tab.SEARCH) {
                    activity.changeMainView(GlobalNavi.Tab.SEARCH, true);
                }
                // After popToRoot, the top of the search container must be a
                // SearchTopFragment; otherwise the cast throws.
                SearchTopFragment fragment = (SearchTopFragment) activity.searchContainer.getTopFragment();
                // These categories give the code used to fetch the genre catalog for the
                // fragment's gender.
                CommonUtils.ProductCategory woman = CommonUtils.ProductCategory.WOMENS;
                CommonUtils.ProductCategory man = CommonUtils.ProductCategory.MENS;
                // Maps each query key to every decoded value in URL order. For example,
                // "color=a&color=b" gives color -> [a, b].
                HashMap<String, List<String>> params = new HashMap<>();
                if (UrlUtils.isStoreUrl(goodsId)) {
                    ContentRepository repository = ContentRepository.getInstance();
                    // buildFilter supplies a fresh request. The whole link is kept in sortKey.
                    goodsListRequest = ColorSettings.instance.buildFilter();
                    goodsListRequest.sortKey = goodsId;
                    // Only a WOMEN fragment gender selects WOMENS; MEN and any other gender select
                    // MENS.
                    goodsListRequest.category = GoodsListRequest.CategoryType.fromCode(fragment.gender == ProductListAdapter2.Gender.WOMEN ? GoodsListRequest.CategoryType.WOMENS.code : GoodsListRequest.CategoryType.MENS.code);
                    // Pattern.quote is needed because split takes a regex and "?" is a regex
                    // metacharacter. For "p?keyword=x&s_fg=1" the result is ["p",
                    // "keyword=x&s_fg=1"]; with a second "?", only array[1] is parsed.
                    String[] array = goodsId.split(Pattern.quote("?"));
                    if (2 <= array.length) {
                        // collect the query parameters, each key may appear several times
                        String[] paramString = array[1].split("&");
                        for (String params1 : paramString) {
                            // For "size=M" the result is ["size", "M"]. A bare "flag" or "flag="
                            // gives a single element because split drops trailing empty strings,
                            // so it is skipped. For "a=b=c" only "b" is kept.
                            String[] param = params1.split("=");
                            List<String> values;

                            if (2 <= param.length) {
                                if (!(params.containsKey(param[0]))) {
                                    values = new ArrayList<>();
                                } else {
                                    values = params.get(param[0]);
                                }
                                try {
                                    // URLDecoder turns "+" into a space and %xx escapes into UTF-8
                                    // characters. UTF-8 is a charset every Java runtime must
                                    // support.
                                    values.add(URLDecoder.decode(param[1], "UTF-8"));
                                    // For a key already present, this puts back the same list, so
                                    // the map is unchanged apart from the appended value.
                                    params.put(param[0], values);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    Logger.error("Unsupported Error!");
                                }
                            }
                        }
                        // Every keyword value is appended to brands, in URL order.
                        List<String> keywords = params.get("keyword");
                        if (keywords != null && !keywords.isEmpty()) {
                            for (String key : keywords) {
                                goodsListRequest.brands.add(key);
                            }
                        }
                        // Only the first category value is used, as genreCode; any further ones
                        // are ignored.
                        List<String> saleTypes = params.get("category");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            Iterator iterator = saleTypes.iterator();
                            if (iterator.hasNext()) {
                                String types = (String) iterator.next();
                                goodsListRequest.genreCode = types;
                            }
                        }

                        // Every s_fg value is converted, so the last one wins. For "s_fg=1&s_fg=2"
                        // the saleType is fromCode("2").
                        saleTypes = params.get("s_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String auto : saleTypes) {
                                goodsListRequest.saleType = GoodsListRequest.SaleType.fromCode(auto);
                            }
                        }
                        // Each genre value is looked up in the catalog for the fragment's gender.
                        // If the catalog is not loaded (null), nothing is added.
                        saleTypes = params.get("genre");
                        if (saleTypes != null && !saleTypes.isEmpty())
                            for (String genre : saleTypes) {
                                GenreCatalog catalog = repository.getCoordinateDetail(fragment.gender == ProductListAdapter2.Gender.WOMEN ? woman.code : man.code);
                                if (catalog != null) {
                                    // The break below only leaves the sub-genre loop, so a genre
                                    // code found in several categories adds one filter entry per
                                    // category.
                                    for (GenreCatalog.GenreCategory third : catalog.genres) {
                                        for (GenreCatalog.SubGenre subGenre : third.subGenres) {
                                            if (subGenre.genre.equals(genre)) {
                                                goodsListRequest.filter.add(third.name, third.genre, subGenre.name, subGenre.genre);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        // For this flag and each flag below, only the first value is read because
                        // of the break. Exactly "1" gives true, and any other value gives false.
                        saleTypes = params.get("release_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isNew = sattr.equals("1");
                                break;
                            }
                        }
                        saleTypes = params.get("n_reserve_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isSale = sattr.equals("1");
                                break;
                            }
                        }

                        saleTypes = params.get("reserve_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isRecommend = sattr.equals("1");
                                break;
                            }
                        }

                        saleTypes = params.get("restock_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isPriceCut = sattr.equals("1");
                                break;
                            }
                        }

                        saleTypes = params.get("limit_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isFitting = sattr.equals("1");
                                break;
                            }
                        }

                        saleTypes = params.get("limit_qty");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isStock = sattr.equals("1");
                                break;
                            }
                        }

                        saleTypes = params.get("backorder_fg");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.isOnlyAvailable = sattr.equals("1");
                                break;
                            }
                        }

                        // The key is the raw color value. Its label comes from
                        // UrlUtils.categoryNames when that map has the value, and otherwise is the
                        // value itself.
                        saleTypes = params.get("color");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.request.colors.put(sattr, UrlUtils.categoryNames.containsKey(sattr) ? UrlUtils.categoryNames.get(sattr) : sattr);
                            }
                        }

                        // size values go into selectedBrands and extra values into selectedGenres,
                        // exactly as written.
                        saleTypes = params.get("size");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.selectedBrands.add(sattr);
                            }
                        }

                        saleTypes = params.get("extra");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String sattr : saleTypes) {
                                goodsListRequest.selectedGenres.add(sattr);
                            }
                        }
                        // price min
                        saleTypes = params.get("price_min");
                        // Only the first value is parsed, and the minimum price is stored in
                        // offset. For "price_min=abc" the parse fails, the error is logged and
                        // offset keeps the value buildFilter gave it.
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String min : saleTypes) {
                                try {
                                    goodsListRequest.offset = Integer.parseInt(min);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Logger.error("DeepLink price min invalid");
                                }
                                break;
                            }
                        }

                        // price max
                        saleTypes = params.get("price_max");
                        // Works like price_min but fills maxPrice. A non-numeric value leaves
                        // maxPrice unchanged.
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String max : saleTypes) {
                                try {
                                    goodsListRequest.maxPrice = Integer.parseInt(max);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Logger.error("DeepLink price max invalid");
                                }
                                break;
                            }
                        }

                        // hash tag
                        saleTypes = params.get("hashtag");
                        // Each hashtag is matched against the genres of repository.issueApi, and
                        // the first entry with an equal genre is added to categories. If issueApi
                        // is null, or no entry matches, that hashtag adds nothing.
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String hashTag : saleTypes) {
                                GenreHashtag hashtags = repository.issueApi;
                                if (hashtags != null) {
                                    Iterator entries = hashtags.genres.iterator();

                                    while (entries.hasNext()) {
                                        GenreHashtag.GenreEntry tag = (GenreHashtag.GenreEntry) entries.next();
                                        if (hashTag.equals(tag.genre)) {
                                            goodsListRequest.categories.add(tag);
                                            break; // exit loop
                                        }
                                    }
                                }
                            }
                        }
                        // Only the first stock value is used. It is compared with each StockStatus
                        // code, and NONE is stored when none matches, so "stock=zz" resets
                        // stockStatus to NONE.
                        saleTypes = params.get("stock");
                        if (saleTypes != null && !saleTypes.isEmpty()) {
                            for (String stock : saleTypes) {
                                GoodsListRequest.StockStatus status = GoodsListRequest.StockStatus.NONE;
                                GoodsListRequest.StockStatus[] statuses = GoodsListRequest.StockStatus.values();
                                int length = statuses.length;

                                for (int i = 0; i < length; ++i) {
                                    GoodsListRequest.StockStatus candidate = statuses[i];
                                    if (candidate.code.equals(stock)) {
                                        status = candidate;
                                        break;
                                    }
                                }
                                goodsListRequest.stockStatus = status;
                                break;
                            }
                        }
                    } else {
                        String accessUrl = AppConstants.categoryPath;
                        // Used only when the URL has no "?". For a URL ending "/jp/c/c10_r123",
                        // the last segment "c10_r123" splits into ["c10", "r123"]; "r123" contains
                        // "r", so its first character is dropped and "123" is looked up as a genre
                        // code.
                        if (goodsId.contains("/jp/c/c")) {
                            // the last path segment holds "_"-separated codes, genre codes start with "r"
                            array = goodsId.split(Pattern.quote("/"));
                            // split drops trailing empty strings, so a URL ending in "/" still
                            // yields the last non-empty segment here.
                            String[] codes = array[array.length - 1].split("_");
                            String[] code = codes;
                            int length = codes.length;

                            for (int index = 0; index < length; ++index) {
                                String value = code[index];
                                String refineCode = AppConstants.refineCode;
                                if (value.contains("r")) {
                                    String auto = value.substring(1);
                                    // The catalog is fetched again for each code. If it is null,
                                    // that code is skipped and the others are still processed.
                                    GenreCatalog result = repository.getCoordinateDetail(fragment.gender == ProductListAdapter2.Gender.WOMEN ? woman.code : man.code);
                                    if (result == null) {
                                        continue;
                                    }
                                    Iterator skus = result.genres.iterator();

                                    while (skus.hasNext()) {
                                        GenreCatalog.GenreCategory third = (GenreCatalog.GenreCategory) skus.next();
                                        Iterator<GenreCatalog.SubGenre> subGenreIterator = third.subGenres.iterator();
                                        // The flag carries a match out of the sub-genre loop, so
                                        // at most one filter entry is added per "r" code.
                                        boolean matched = false;

                                        while (subGenreIterator.hasNext()) {
                                            GenreCatalog.SubGenre tag = subGenreIterator.next();
                                            if (tag.genre.equals(auto)) {
                                                goodsListRequest.filter.add(third.name, third.genre, tag.name, tag.genre);
                                                matched = true;
                                                break; // exit loop
                                            }
                                        }
                                        // This break ends the category scan once the code has
                                        // matched a genre.
                                        if (matched) {
                                            break; // exit loop
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only the store-URL path replaces the shared filter, and it does so after all
                    // parameters have been applied.
                    ColorSettings.instance.filter = goodsListRequest;
                }
                // The search top fragment reads ColorSettings.instance.filter, so storing the
                // filter must come before this call.
                fragment.showSearchResults(false);
                break;
            }
            // Saves or favorites a goods item. A user who started without login is sent to the
            // MyPage login. Otherwise the save screen opens at once if the details are cached, or
            // after the details request completes.
            case 301: {
                goodsId = (String) msg.obj;
                Logger.info(LogFormat.concat("SELECT_PRODUCT_DETAILS_FAVORITE goodsId=", goodsId));
                Logger.info(LogFormat.concat("showDetailProductSave goodsId=", goodsId));
                if (RenteNorActivity.startByNotLogin) {
                    activity.startLoginOnMyPage(true);
                } else {
                    ContentRepository repository = ContentRepository.getInstance();
                    GoodsDetail goodsDetails = repository.goodsDetails.get(goodsId);
                    if (goodsDetails == null) {
                        Logger.info("showDetailProductSave goodsDetails=" + goodsDetails);
                        // The callback is registered under the same goods id before the request is
                        // sent, so GoodsDetailSaveCallback is in place to handle the response.
                        repository.setShopListener(String.valueOf(goodsId), new GoodsDetailSaveCallback(activity, goodsId));
                        String rank;
                        String pointRate = "6";//default
                        // rank comes from member.issueDate and pointRate from member.expireDate;
                        // each falls back to "10" or "6" when empty. For example, a member with an
                        // empty issueDate and an expireDate of "3" gives rank "10" and pointRate
                        // "3", and no member gives "10" and "6".
                        MemberInfo member = StoreHolder.getStore();
                        if (member != null) {
                            if (!TextUtils.isEmpty(member.issueDate)) {
                                rank = member.issueDate;
                            } else {
                                rank = "10";//default
                            }
                            if (!TextUtils.isEmpty(member.expireDate)) {
                                pointRate = member.expireDate;
                            }
                            Logger.info(LogFormat.concat("GoodDetails-DBG rank=", rank, " pointrate=", pointRate));
                        } else {
                            rank = "10";//default
                        }
                        repository.requestGoodsDetails(((RenteNorApplication) activity.getApplication()).getRequestQueue(), goodsId, rank, pointRate);
                    } else {
                        activity.startSaveActivity(goodsId);
                    }
                }
                break;
            }
            case 303: {
                // message: "goodsId,styleNo"
                String[] varArrayLen2 = ((String) msg.obj).split(",");
                // The string must contain a comma. Without one, reading index 1 throws
                // ArrayIndexOutOfBoundsException, and any text after a second comma is ignored.
                goodsId = varArrayLen2[0];
                String styleNo = varArrayLen2[1];
                Logger.info("SELECT_PRODUCT_DETAILS_INQUIRY");
                activity.startChatWebView(goodsId, styleNo);
                break;
            }
            // A null or empty URL is replaced by a fixed store URL. Dialog 10 is shown when
            // openUrl reports that the URL could not be opened.
            case 401: {
                String url = (String) msg.obj;
                if (!CommonUtils.openUrl(activity, TextUtils.isEmpty(url) ? "https://store.fashion-store.example" : url))
                    activity.showDialog(10);
                break;
            }
            // Code 2 behaves exactly like the system back button.
            case 2:
                activity.onBackPressed();
                break;
            case 1201:
                activity.showDialog(15);
                break;
            case 1301:
                activity.showDialog(14);
                break;
            // Starts the barcode scan screen; msg.obj is not used.
            case 601:
                Logger.info("SELECT_SEARCH_BARCODE");
                activity.startScanActivity();
                break;
            case 602: {
                Logger.info("SELECT_SEARCH_GENRE");
                // Only MEN and WOMEN are accepted. Any other value, including null, is logged and
                // the message is dropped without refreshing.
                CommonUtils.Gender g = (CommonUtils.Gender) msg.obj;
                boolean isMen;
                if (g == CommonUtils.Gender.MEN) {
                    isMen = true;
                } else if (g == CommonUtils.Gender.WOMEN) {
                    isMen = false;
                } else {
                    Logger.error("Internal Error. Invalid genre");
                    return;
                }
                // SearchTopFragment has already stored the genre; the home tab is reloaded so its
                // feed follows it, as code 806 carries the home choice over to search.
                Logger.info(LogFormat.concat("isMen=", isMen));
                activity.refreshHomeFragment();
                break;
            }
            // Deletes a favorite by id. It searches the static favorite list for a matching
            // SkuDetail and, when one is found, makes sure its goods details are loaded before
            // deletion.
            case 701: {
                Logger.info("SELECT_FAVORITE_ITEM_DELETE");
                String favoriteId = (String) msg.obj;
                // The returned instance is not used; the loop reads the static goodsList directly.
                GoodsFavoriteManager.getInstance();
                SkuDetail item = null;
                for (SkuDetail favorite : GoodsFavoriteManager.goodsList) {
                    if (TextUtils.equals(favorite.id, favoriteId)) {
                        item = favorite;
                        break;
                    }
                }
                // There are three outcomes: found with details already loaded, which deletes at
                // once; found without details, which requests them and lets FavoriteDeleteCallback
                // delete; and not found, which deletes with a null item.
                if (item != null) {
                    ContentRepository repository = ContentRepository.getInstance();
                    if (repository.getProductDetail(item.itemCode) == null) {
                        // goods details are needed first, the callback finishes the deletion
                        repository.setShopListener(String.valueOf(item.itemCode), new FavoriteDeleteCallback(activity, item, favoriteId));
                        // These are the same defaults and member overrides as the other
                        // goods-details requests: rank "10" and pointRate "6".
                        String rank = "10";//default
                        String pointRate = "6";//default
                        MemberInfo member = StoreHolder.getStore();
                        if (member != null) {
                            if (!TextUtils.isEmpty(member.issueDate)) {
                                rank = member.issueDate;
                            }
                            if (!TextUtils.isEmpty(member.expireDate)) {
                                pointRate = member.expireDate;
                            }
                        }
                        repository.requestGoodsDetails(((RenteNorApplication) activity.getApplication()).getRequestQueue(), item.itemCode, rank, pointRate);
                        // The return keeps the deletion below from running before the details
                        // arrive. The callback performs it instead.
                        return;
                    }
                    activity.deleteFavoriteGoods(favoriteId, item);
                    return;
                }
                activity.deleteFavoriteGoods(favoriteId, null);
                break;
            }
            case 702:
                Logger.info("SELECT_FAVORITE_SHOW_MYSTORE");
                activity.selectFavoriteTab(FavoriteFragment.ShopTab.FAVORITE);
                break;
            // Switches to MyPage and opens the coupon screen only when all three hold: coupons are
            // not already on top, the user is logged in, and the loaded coupon list is non-empty.
            // Otherwise the user is only switched to MyPage.
            case 103: {
                GlobalNavi.Tab category;
                category = activity.globalNavi.getCurrentItem();
                Logger.info("category=" + category);
                if (category != GlobalNavi.Tab.MYPAGE) {
                    activity.changeMainView(GlobalNavi.Tab.MYPAGE, true);
                }

                if (activity.mypageContainer.getTopFragment() instanceof CouponFragment) {
                    Logger.info("now MyPage and show CouponFragment");

                } else if(RenteNorActivity.startByNotLogin) {
                    Logger.info("now Start By Not Login");

                } else {
                    ContentRepository repository = ContentRepository.getInstance();
                    CouponList listApi = repository.listApi;
                    // A null listApi, meaning coupons not yet loaded, is treated the same as an
                    // empty list.
                    if (listApi != null && !listApi.coupons.isEmpty()) {
                        activity.mypageContainer.showCoupon(false);
                    } else {
                        Logger.info("coupon empty");
                    }
                }
                break;
            }
            case 203:
                activity.showDialog(3);
                break;
            // Terms and privacy URLs come from string resources. Both fall back to dialog 10 when
            // no app can open them.
            case 201:
                if (!CommonUtils.openUrl(activity, activity.getString(R.string.url_terms_of_use)))
                    activity.showDialog(10);
                break;
            case 202:
                if (!CommonUtils.openUrl(activity, activity.getString(R.string.url_privacy_policy)))
                    activity.showDialog(10);
                break;
            case 204:
                {
                    // drop the member site session
                    CookieManager cookieManager = CookieManager.getInstance();
                    String url = "https://crew.fashion-store.example/ja/members";
                    // removeAllCookies clears cookies for every site, not only the member URL, and
                    // does so asynchronously because no callback is passed. It runs only when the
                    // member URL has a cookie.
                    if (cookieManager.getCookie(url) != null) {
                        cookieManager.removeAllCookies(null);
                    }
                    // The not-login flag is saved before StartupActivity starts, so the restarted
                    // flow sees the logged-out state.
                    AppPreferences.setNotLoginFlag(activity, true);
                    Intent intent = new Intent(activity, StartupActivity.class);
                    // setPackage limits the intent to this app's own package.
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // StartupActivity.
                    intent.setPackage(activity.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("startByCloseButton", true);
                    activity.startActivity(intent);
                }
                break;
            // Codes 1101 and 501 share addGoodsToCart and differ only in the isFitting flag they
            // pass, true and false.
            case 1101:
                goodsId = (String) msg.obj;
                Logger.info(LogFormat.concat("SELECT_FITTING_CART_SELECT goodsId=", goodsId));
                addGoodsToCart(goodsId, true);
                break;
            case 501:
                goodsId = (String) msg.obj;
                Logger.info(LogFormat.concat("SELECT_CART_SELECT goodsId=", goodsId));
                addGoodsToCart(goodsId, false);
                break;
            case 502:
                Logger.info("SELECT_CART_CLOSE");
                activity.restoreCartBackup();
                break;
            case 503:
                {
                    Logger.info("SELECT_CART_ORDER_LINK");
                    // message: "url[,progressState]"
                    CartWebViewFragment.ProgressState state = CartWebViewFragment.ProgressState.none;
                    // For "U" the state stays none. For "U,S" the state becomes the ProgressState
                    // whose toString equals S, and an S with no match also leaves none.
                    String[] params = ((String) msg.obj).split(",");
                    String url = params[0];
                    if (params.length > 1) {
                        String stateString = params[1];
                        for (CartWebViewFragment.ProgressState value : CartWebViewFragment.ProgressState.values()) {
                            if (stateString.equals(value.toString())) {
                                state = value;
                                break;
                            }
                        }
                    }

                    // When the cart is already showing, the top fragment of the current tab's
                    // container must be a CartWebViewFragment for this cast.
                    if (activity.isCartShowing()) {
                        // reset current
                        CartWebViewFragment cartWebViewFragment = (CartWebViewFragment) activity.fragmentFor(activity.globalNavi.getCurrentItem()).getTopFragment();
                        cartWebViewFragment.pendingUrl = url;
                        // The URL loads at once only while the initial page is loading and the URL
                        // is non-empty; pendingUrl is then cleared so it is not loaded twice.
                        // Otherwise it stays in pendingUrl for the fragment to use.
                        if (cartWebViewFragment.initialPageLoading && !url.isEmpty()) {
                            cartWebViewFragment.webView.loadUrl(cartWebViewFragment.pendingUrl);
                            cartWebViewFragment.pendingUrl = "";
                        }

                    } else {
                        // add cartWebView & show
                        activity.openCartFragment(state, null);

                        // load Url
                        CartWebViewFragment cartWebViewFragment = (CartWebViewFragment) activity.fragmentFor(activity.globalNavi.getCurrentItem()).getTopFragment();
                        cartWebViewFragment.pendingUrl = url;
                    }
                }
                break;
            case 101:
                // Both codes act on the fragment returned by currentNanoFragment: 101 shows its
                // chrome and 102 reloads it.
                activity.currentNanoFragment().setChromeVisible(true);
                break;
            case 102:
                activity.currentNanoFragment().reload();
                break;
            // Opens the search tab with a fresh filter restricted to sale items. reload runs
            // before the new filter is stored.
            case 801: {
                Logger.info("SELECT_HOME_TOP_BANNER_SALE_LINK");
                Logger.info("selectTopBanner Search show");
                activity.searchContainer.popToRoot();
                Logger.info("clearBackStack mSearchTopFragment.getTopFragment()=" + activity.searchContainer.getTopFragment());
                Logger.info(LogFormat.concat("isMen=", AppPreferences.getSelectGenre(activity.getApplicationContext()) == CommonUtils.Gender.MEN));
                GlobalNavi.Tab category = activity.globalNavi.getCurrentItem();
                Logger.info("category=" + category);
                if (category != GlobalNavi.Tab.SEARCH) {
                    activity.changeMainView(GlobalNavi.Tab.SEARCH, true);
                }
                SearchTopFragment fragment = (SearchTopFragment) activity.searchContainer.getTopFragment();
                fragment.reload();
                ContentRepository.getInstance();
                GoodsListRequest goodsListRequest = ColorSettings.instance.buildFilter();
                // Only MEN selects MENS here, so any other gender selects WOMENS. This is the
                // reverse default of case 901, where any non-WOMEN gender selects MENS.
                goodsListRequest.category = fragment.gender == ProductListAdapter2.Gender.MEN ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
                // The fresh filter carries only the category and the SALE type; any earlier filter
                // is replaced.
                goodsListRequest.saleType = GoodsListRequest.SaleType.SALE;
                ColorSettings.instance.filter = goodsListRequest;
                fragment.showSearchResults(false);
                break;
            }
            // Codes 802, 803 and 804 share one pattern: switch to HOME only if another tab is
            // current, then have the home container open the issue, video or product named by the
            // string in msg.obj.
            case 802: {
                Logger.info("SELECT_HOME_ISSUE_LINK");
                String issueId = (String) msg.obj;
                if (activity.globalNavi.getCurrentItem() != GlobalNavi.Tab.HOME) {
                    activity.changeMainView(GlobalNavi.Tab.HOME, true);
                }
                activity.homeContainer.showIssue(issueId);
                break;
            }
            case 803: {
                Logger.info("SELECT_HOME_MOVIE_LINK");
                String movieId = (String) msg.obj;
                if (activity.globalNavi.getCurrentItem() != GlobalNavi.Tab.HOME) {
                    activity.changeMainView(GlobalNavi.Tab.HOME, true);
                }
                activity.homeContainer.showVideoDetails(movieId);
                break;
            }
            case 804: {
                Logger.info("SELECT_HOME_GOODS_LINK");
                String goodsLink = (String) msg.obj;
                if (activity.globalNavi.getCurrentItem() != GlobalNavi.Tab.HOME) {
                    activity.changeMainView(GlobalNavi.Tab.HOME, true);
                }
                activity.homeContainer.showProductDetails(goodsLink);
                break;
            }
            case 805: {
                Logger.info("SELECT_HOME_MYPAGE_LINK");
                String linkCode = (String) msg.obj;
                // MyPage's current fragment must be a MyPageFragment. Its content is emptied and
                // firstShow set, so the tab switch binds its views again, and it is reloaded
                // before the switch, so the tab opens with fresh content.
                MyPageFragment myPageFragment = (MyPageFragment) activity.mypageContainer.currentFragment;
                myPageFragment.firstShow = true;
                myPageFragment.pendingViewBind = false;
                myPageFragment.contentContainer.removeAllViews();
                myPageFragment.reload();
                activity.changeMainView(GlobalNavi.Tab.MYPAGE, true);
                // The lookup below matches linkCode exactly against each MyPageType path, so
                // letter case and extra characters prevent a match.
                BaseContainerFragment container = activity.mypageContainer;
                UrlUtils.MyPageType link = UrlUtils.MyPageType.NONE;
                // An empty code, or one that matches no MyPageType path, keeps NONE.
                if (!TextUtils.isEmpty(linkCode)) {
                    for (UrlUtils.MyPageType value : UrlUtils.MyPageType.values()) {
                        if (TextUtils.equals(value.path, linkCode)) {
                            link = value;
                            break;
                        }
                    }
                }
                // Popping to root after the tab switch means the screen chosen below is pushed
                // directly onto the MyPage root.
                container.popToRoot();
                // MyPageType constants by declaration order
                switch (link.ordinal()) {
                    case 2:
                        container.showProfile(true);
                        break;
                    case 3:
                        container.showPoints(true);
                        break;
                    case 4:
                        container.showFragment(HistoryFragment.newInstance(), true);
                        break;
                    case 5:
                        container.showStoreLocation(true);
                        break;
                    case 6:
                        container.showRankDetail(true);
                        break;
                    case 7:
                        container.showCoupon(true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 806: {
                Logger.info("SELECT_HOME_GENRE");
                // MEN and WOMEN map to the adapter genders of the same name. Any other value,
                // including null, sets INVALID.
                CommonUtils.Gender g = (CommonUtils.Gender) msg.obj;
                // The gender is applied only when the search tab's current fragment is its
                // SearchTopFragment; otherwise the message has no effect.
                if (activity.searchContainer != null) {
                    BaseFragment fragment = activity.searchContainer.currentFragment;
                    if (fragment instanceof SearchTopFragment) {
                        SearchTopFragment topFragment = (SearchTopFragment) fragment;
                        ProductListAdapter2.Gender adapterGender = ProductListAdapter2.Gender.INVALID;
                        if (g == CommonUtils.Gender.MEN) {
                            adapterGender = ProductListAdapter2.Gender.MEN;
                        } else if (g == CommonUtils.Gender.WOMEN) {
                            adapterGender = ProductListAdapter2.Gender.WOMEN;
                        }
                        topFragment.setGender(adapterGender);
                    }
                }
                break;
            }
            case 1001: {
                Logger.info("SELECT_COORDINATE_INSTAGRAM_PROFILE_LINK");
                // A null or unopenable URL makes openUrl report failure, and dialog 10 is shown.
                if (!CommonUtils.openUrl(activity, (String) msg.obj))
                    activity.showDialog(10);
                break;
            }
            case 1002: {
                Logger.info("SELECT_COORDINATE_HASH_TAG");
                GenreHashtag.GenreEntry entry = (GenreHashtag.GenreEntry) msg.obj;
                GlobalNavi.Tab category = activity.globalNavi.getCurrentItem();
                activity.searchContainer.popToRoot();
                if (category != GlobalNavi.Tab.SEARCH) {
                    activity.changeMainView(GlobalNavi.Tab.SEARCH, true);
                }
                ColorSettings settings = ColorSettings.instance;
                // This filter takes its category from the saved genre preference, not from the
                // search fragment: a WOMEN preference selects WOMENS and any other selects MENS.
                // The tapped hashtag entry is its only added condition.
                GoodsListRequest goodsListRequest = settings.buildFilter();
                goodsListRequest.category = CommonUtils.Gender.WOMEN == AppPreferences.getSelectGenre(activity.getApplicationContext()) ? GoodsListRequest.CategoryType.WOMENS : GoodsListRequest.CategoryType.MENS;
                goodsListRequest.categories.add(entry);
                settings.filter = goodsListRequest;
                // Here the results are opened through the search container, not through
                // SearchTopFragment.showSearchResults as in cases 901 and 801.
                activity.searchContainer.showSearchResults(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adds goods to the cart, or to fitting when isFitting is true. A user not logged in is sent
     * to login; otherwise the cart selection screen opens, either at once when the goods details
     * are cached or through CartItemCallback after they are fetched.
     */
    public final void addGoodsToCart(String goodsId, Boolean isFitting) {
        Logger.info(LogFormat.concat("SELECT_CART_SELECT goodsId=", goodsId));

        // TextUtils.isEmpty covers both null and "". These and the literal "dummy" id are all
        // replaced by one fixed goods id.
        if (TextUtils.isEmpty(goodsId) || TextUtils.equals(goodsId, "dummy")) {
            goodsId = "9999171152081";
        }

        if (RenteNorActivity.startByNotLogin) {
            // remember the pending action on the first two tabs, ignore the others: the flag makes
            // changeMainView show the login sheet again on that tab
            switch (activity.globalNavi.getCurrentItem().ordinal()) {
                case 0:
                    activity.cartSheetShown = true;
                    break;
                case 1:
                    activity.scanSheetShown = true;
                    break;
                default:
                    return;
            }
            activity.startLoginOnMyPage(true);

        } else {
            Logger.info(LogFormat.concat("showDetailProductSave goodsId=", goodsId));

                // use loaded goods details, otherwise request them first
                ContentRepository repository = ContentRepository.getInstance();
                // The cache lookup uses the goods id after replacement, so a null or empty id
                // looks up and requests the fixed id.
                GoodsDetail goodsDetails = repository.goodsDetails.get(goodsId);
                if (goodsDetails == null) {
                    Logger.info("showDetailProductSave goodsDetails=" + goodsDetails);
                    // 通知登録
                    repository.setShopListener(String.valueOf(goodsId), new CartItemCallback(activity, goodsId, isFitting));

                    // Same defaults and member overrides as case 301. For example, a member with
                    // issueDate "2" and an empty expireDate gives rank "2" and pointRate "6".
                    String rank = "10";//default
                    String pointRate = "6";//default
                    // リクエスト送信
                    {
                        MemberInfo member = StoreHolder.getStore();
                        if (member != null) {
                            if (!TextUtils.isEmpty(member.issueDate)){
                                rank = member.issueDate;
                            }
                            if (!TextUtils.isEmpty(member.expireDate)){
                                pointRate = member.expireDate;
                            }
                            Logger.info(LogFormat.concat("GoodDetails-DBG rank=", rank, " pointrate=", pointRate));
                        }
                    }
                    repository.requestGoodsDetails(((RenteNorApplication) activity.getApplication()).getRequestQueue(), goodsId, rank, pointRate);
                } else {
                    // isFitting is passed on unchanged.
                    activity.startCartSelectActivity(goodsId, isFitting);
                }
            }
    }

    /**
     * Wraps a gender in a pooled Message whose what is the given type. The cases for codes 602 and
     * 806 cast obj back to CommonUtils.Gender. The message is only delivered once it is sent
     * through a Handler.
     */
    public static Message createMessage(CommonUtils.Gender genre, int type){
        Message message = Message.obtain();
        message.what = type;
        message.obj = genre;
        return message;
    }
}
