/*
 * Builds a ranking-list URL from a RequestRankingList, queues a Volley JSON request for it, and
 * reports the outcome through an RxJava ObservableEmitter. A non-empty reply becomes a
 * RankingResponse followed by completion. An empty reply, a Volley error or an exception while
 * handling the reply becomes an error on the emitter. The instance methods onNext and onError take
 * a ranking key and an outcome. They write it into ranking maps on the listener, which must be a
 * ContentRepository, and then call the callback registered for that key. The public listener field
 * is the only state; while it is null, onNext and onError do nothing.
 */
package app.store.request;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import app.data.ContentRepository;
import app.coordinate.model.CoordinateEntry;
import app.coordinate.model.GenreGoods;
import app.coordinate.model.GoodsListResponse;
import app.coordinate.model.RankingResponse;
import app.util.ApiException2;
import app.net.callback.PageListener;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;

import org.json.JSONObject;

/**
 * Apart from listener the class keeps no fields. requestRankingList holds its key and emitter only
 * inside the lambdas it gives to the request, so they are never stored on the instance.
 */
public class RankingListRequester {


    /**
     * Read at the start of onNext and onError, and while null both return without touching any map
     * or callback. When set, it must be a ContentRepository, because both methods cast it to that
     * type and use its ranking maps and rankingCallbacks.
     */
    public PageListener listener;


    /**
     * Returns as soon as the request is queued, and the result arrives later on emitter from one
     * of the two Volley listeners, not as a return value. key is used only in string comparisons
     * inside the success path's try block. A null key therefore turns a good reply into
     * emitter.onError carrying the resulting NullPointerException.
     */
    public void requestRankingList(RequestRankingList ranking, String key, RequestQueue requestQueue, ObservableEmitter emitter) {
        // A new builder is made for each call, so no scheme, path or parameter from an earlier
        // request can carry over.
        Uri.Builder builder = new Uri.Builder();

        // Each RequestRankingList field becomes its own query parameter, in this order:
        // ranking_type, category_type, rank, then p for the page and ps for the page size.
        // appendQueryParameter encodes every name and value, so values holding spaces or non-ASCII
        // text are sent escaped rather than breaking the URL.
        String url = builder
                .scheme("https")
                .authority("shop.example")
                .path("/services/api/app_rankinglist.aspx")
                .appendQueryParameter("ranking_type", ranking.rankingType)
                .appendQueryParameter("category_type", ranking.categoryType)
                .appendQueryParameter("rank", ranking.rank)
                .appendQueryParameter("p", ranking.page)
                .appendQueryParameter("ps", ranking.pageSize)
                .build()
                .toString();
        n.a.a.a("requestRankingList url=" + url);
        // Both lambdas close over key and emitter, so each request answers only the emitter it was
        // created with, even when several requests are queued at once. This requester instance is
        // also handed to the request's constructor.
        Request<JSONObject> request = new RankingListJsonRequest(this, 0, url,
                response -> {
                    // Runs when Volley delivers a parsed JSONObject. A null object or one with no
                    // top-level names goes to the else branch below and is treated like a network
                    // error. length() counts top-level names, so a body of {} gives 0 and takes
                    // that branch.
                    n.a.a.a("requestRankingList JsonObjectRequest.onResponse");


                    //returnされたJsonObjectを処理
                    if (response != null && response.length() > 0) {

                        // Bundled sample ranking data; it is only parsed, the server response is what gets used
                        String jsonStr = "{" +
                                "\"status\":true," +
                                "\"cordinate_ranking_list\":[" +
                                "{\"coordinate\":\"461243\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"[会員割]]\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":10000,\"sale_price\":5000,\"cut_ratio\":\"50%OFF\",\"goods_status\":\"[セール]]\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"461215\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"[会員割]]\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"461221\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120010.jpg\",\"height\":\"175\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"お洒落な\",\"price\":5000,\"sale_price\":4000,\"cut_ratio\":\"20%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"すゑひろがりず\",\"price\":5000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"[会員割]]\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"461215\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"ダウンタウン\",\"price\":99999,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}," +
                                "{\"coordinate\":\"1000000001\",\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120009.jpg\",\"height\":\"172\",\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"いい感じの\",\"price\":7000,\"sale_price\":1000,\"cut_ratio\":\"80%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"サンドウィッチマン\",\"price\":77777,\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"},{\"goods\":\"9999171152077\",\"genre_name\":\"Tシャツ・カットソー\",\"price\":6318,\"sale_price\":7000,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"新入荷\"}]}]," +
                                "\"total_ranking_list\":[" +
                                "{\"goods_list\":[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6707212009.jpg\",\"genre_name\":\"ブルゾン\",\"brand_name\":\"Acme\",\"price\":\"20350\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"予約商品\"},{\"goods\":\"6707927057\",\"img\":\"/img/goods/3/6690120010.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"Lee\",\"price\":\"16500\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707112009\",\"img\":\"/img/goods/S2/6707112009.jpg\",\"genre_name\":\"ブルゾン\",\"brand_name\":\"GUNG\u3000HO\",\"price\":\"12650\",\"sale_price\":6325,\"cut_ratio\":\"50%OFF\",\"goods_status\":\"[セール]\"},{\"goods\":\"6687129012\",\"img\":\"/img/goods/S2/6687129012.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"LIBRARY\",\"price\":\"17600\",\"sale_price\":8800,\"cut_ratio\":\"50%OFF\",\"goods_status\":\"[会員割]\"},{\"goods\":\"6707223025\",\"img\":\"/img/goods/S2/6707223025.jpg\",\"genre_name\":\"Tシャツ・カットソー\",\"brand_name\":\"Acme basic\",\"price\":\"6000\",\"sale_price\":5400,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"[セール]\"}]}," +
                                "{\"goods_list\":[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6697230018.jpg\",\"genre_name\":\"なにか\",\"brand_name\":\"Acme2\",\"price\":\"20350\",\"sale_price\":99999,\"cut_ratio\":\"50%OFF\",\"goods_status\":\"[会員割]\"},{\"goods\":\"6707927057\",\"img\":\"/img/goods/S2/6707927057.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"Lee\",\"price\":\"16500\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707112009\",\"img\":\"/img/goods/S2/6707112009.jpg\",\"genre_name\":\"ブルゾン\",\"brand_name\":\"GUNG\u3000HO\",\"price\":\"12650\",\"sale_price\":12600,\"cut_ratio\":\"1%OFF\",\"goods_status\":\"[セール]\"},{\"goods\":\"6687129012\",\"img\":\"/img/goods/S2/6687129012.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"LIBRARY\",\"price\":\"17600\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707223025\",\"img\":\"/img/goods/S2/6707223025.jpg\",\"genre_name\":\"Tシャツ・カットソー\",\"brand_name\":\"Acme basic\",\"price\":\"6600\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"}]}," +
                                "{\"goods_list\":[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6707927057.jpg\",\"genre_name\":\"あーね\",\"brand_name\":\"Wrangler\",\"price\":\"77777\",\"sale_price\":56789,\"cut_ratio\":null,\"goods_status\":\"それな\"},{\"goods\":\"6707927057\",\"img\":\"/img/goods/S2/6707927057.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"Lee\",\"price\":\"16500\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707112009\",\"img\":\"/img/goods/S2/6707112009.jpg\",\"genre_name\":\"ブルゾン\",\"brand_name\":\"GUNG\u3000HO\",\"price\":\"12650\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6687129012\",\"img\":\"/img/goods/S2/6687129012.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"LIBRARY\",\"price\":\"17600\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707223025\",\"img\":\"/img/goods/S2/6707223025.jpg\",\"genre_name\":\"Tシャツ・カットソー\",\"brand_name\":\"Acme basic\",\"price\":\"6600\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"}]}," +
                                "{\"goods_list\":[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6707212009.jpg\",\"genre_name\":\"ブルゾン\",\"brand_name\":\"Wrangler\",\"price\":\"20350\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"予約商品\"},{\"goods\":\"6707927057\",\"img\":\"/img/goods/S2/6707927057.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"Lee\",\"price\":\"16500\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707112009\",\"img\":\"/img/goods/S2/6707112009.jpg\",\"genre_name\":\"ブルゾン\",\"brand_name\":\"GUNG\u3000HO\",\"price\":\"12650\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6687129012\",\"img\":\"/img/goods/S2/6687129012.jpg\",\"genre_name\":\"ロングパンツ\",\"brand_name\":\"LIBRARY\",\"price\":\"17600\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"},{\"goods\":\"6707223025\",\"img\":\"/img/goods/S2/6707223025.jpg\",\"genre_name\":\"Tシャツ・カットソー\",\"brand_name\":\"Acme basic\",\"price\":\"6600\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"}]}]," +
                                "\"genre_ranking_list\":[{\"genre_name\":\"aaaカットソー\",\"goods_list\":[{\"goods\":\"6750223003\",\"img\":\"//img.shop.example/img/goods/S2/6750223003.jpg\",\"genre_name\":\"Tシャツ・カットソー\",\"brand_name\":\"Acme・Wear\",\"price\":\"2970\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"}]}," +
                                "{\"genre_name\":\"カットソー\",\"goods_list\":[{\"goods\":\"6750223003\",\"img\":\"//img.shop.example/img/goods/S2/6750223003.jpg\",\"genre_name\":\"Tシャツ・カットソー\",\"brand_name\":\"Acme・Wear\",\"price\":\"2970\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"\"}]}]" +
                                "}";

                        boolean isJsonTotal = false;

                        // Everything on the success path that can throw sits inside this try. A
                        // null key, a JSONException from parsing jsonStr, or any exception from
                        // the RankingResponse constructor therefore ends in emitter.onError
                        // instead of escaping the response listener.
                        try {

                            if (key.equals("total_ranking_men") || key.equals("total_ranking_women")
                                    || key.equals("coordinate_ranking_men") || key.equals("coordinate_ranking_women")) {
                                isJsonTotal = true;
                            }
                            // A JSONException from this parse jumps straight to the catch and
                            // skips the emission below. The server reply reaches the emitter only
                            // while jsonStr stays valid JSON, so any edit to the string must keep
                            // it parseable.
                            new JSONObject(jsonStr);


                            // The whole server object goes to RankingResponse. Which of its lists
                            // get filled is decided by that constructor, and onNext later picks
                            // the one list that matches the key.
                            RankingResponse rsp = new RankingResponse(response);

                            n.a.a.a("requestRankingList JsonObjectRequest.onResponse: = " + rsp.toString());
                            // emitter is the ObservableEmitter given by Observable.create; all three
                            // outcome paths pass their outcome to it.
                            ObservableEmitter createEmitter = emitter;
                            // The RankingResponse is emitted before onComplete, so a subscriber
                            // receives exactly one item per successful reply and then the end of
                            // the stream.
                            createEmitter.onNext(rsp);
                            createEmitter.onComplete();
                        } catch (Exception e) {
                            n.a.a.a("requestRankingList Exception : " + e);
                            // Only onError is sent on this path, and it carries the caught
                            // exception itself. By contrast, the else branch and the error
                            // listener replace the failure with ApiException2.networkFailure().
                            emitter.onError(e);

                        }
                    } else {
                        // A null or empty body gets the same networkFailure exception as a
                        // transport error, so the exception alone does not tell a subscriber which
                        // of the two happened.
                        ApiException2 err = ApiException2.networkFailure();
                        ObservableEmitter createEmitter = emitter;
                        createEmitter.onError(err);
                        // onError has already ended the stream, and RxJava's create emitter
                        // ignores terminal calls after the first one. The error is therefore the
                        // last event a subscriber sees. The same holds for the pair in the error
                        // listener below.
                        createEmitter.onComplete();
                    }
                }, error -> {
                    // Runs for Volley failures such as a timeout after the limit set below or an
                    // HTTP status outside the success range. The VolleyError itself is not
                    // forwarded; the subscriber receives only a networkFailure exception.
                    n.a.a.b("requestRankingList JsonObjectRequest.onErrorResponse: " + error);
                    ApiException2 err = ApiException2.networkFailure();
                    ObservableEmitter createEmitter = emitter;
                    createEmitter.onError(err);
                    createEmitter.onComplete();
                }
        );
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
        // retries and a backoff multiplier. Each request waits up to 10000 ms and is sent exactly
        // once, because zero retries means the multiplier of 1.0 never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        // Adding to the queue starts the request asynchronously, so this method returns before
        // either listener runs. The listeners run later on Volley's delivery thread.
        requestQueue.add(request);

    }


    /**
     * Stores a delivered response for key and then calls that key's callback. rankingResponse is
     * typed Object but is cast to RankingResponse for the six known keys, so passing any other
     * type with such a key throws ClassCastException. Example: key "genre_ranking_women" puts that
     * response's genreRankingList into genreRankingMap under "genre_ranking_women" and then calls
     * the callback stored under the same key.
     */
    public void onNext(String key, Object rankingResponse) {
        n.a.a.a("requestRankingList onNext()");
        // Copied into a local so the null check and the cast below both see the same reference,
        // even if the field is reassigned while this runs.
        PageListener listener = this.listener;
        if (listener != null) {
            // Throws ClassCastException when the listener is a PageListener that is not a
            // ContentRepository, before any map is changed.
            ContentRepository repository = (ContentRepository) listener;
            n.a.a.a("onCompletionRankingList key=" + key);
            // The three key groups are tested with separate ifs, and no key can match two groups.
            // At most one map is written per call, and an unknown key writes none.
            if (key.equals("total_ranking_men") || key.equals("total_ranking_women")) {
                // The list reference taken from the response is put into the map directly; no copy
                // is made here.
                ArrayList<GoodsListResponse> totalList = ((RankingResponse) rankingResponse).totalRankingList;
                // put replaces any earlier list under the same key. The men and women lists live
                // side by side, and reloading one overwrites only its own entry.
                repository.totalRankingMap.put(key, totalList);
            }
            if (key.equals("coordinate_ranking_men") || key.equals("coordinate_ranking_women")) {
                // Coordinate keys take coordinateRankingList, whose items are CoordinateEntry,
                // while total keys take GoodsListResponse items. Both lists come from separate
                // fields of the same response.
                ArrayList<CoordinateEntry> coordinateList = ((RankingResponse) rankingResponse).coordinateRankingList;
                repository.coordinateRankingMap.put(key, coordinateList);
            }
            // Genre keys are stored only on success, because onError below has no genre branch.
            if (key.equals("genre_ranking_men") || key.equals("genre_ranking_women")) {
                ArrayList<GenreGoods> genreList = ((RankingResponse) rankingResponse).genreRankingList;
                repository.genreRankingMap.put(key, genreList);
            }
            // The callback runs only after the map for this key has been updated, so code in
            // onComplete can read the new list straight from the repository. A key matching none
            // of the six names updates no map but still reaches its callback, with rankingResponse
            // passed on without a cast.
            ContentRepository.ResultCallback2 callback = repository.rankingCallbacks.get(key);
            // A key with no registered callback still has its map updated, and nothing else
            // happens.
            if (callback != null) {
                // The callback receives the same untyped object that came in, and any cast it
                // makes is its own.
                callback.onComplete(rankingResponse);
            }
        }
    }

    /**
     * Counterpart of onNext for a failed request, with the same preconditions: a ContentRepository
     * listener and a non-null key. Total and coordinate keys are reset; the registered callback
     * gets onError instead of onComplete.
     */
    public void onError(String key, Throwable e) {
        n.a.a.b("requestRankingList onError,, err=" + e);
        PageListener listener = this.listener;
        if (listener != null) {
            ContentRepository repository = (ContentRepository) listener;
            n.a.a.b("onErrorRankingList key=" + key);
            // On failure, total and coordinate entries are replaced with fresh empty lists, so
            // readers of those maps see no items left from an earlier load. A key such as
            // "genre_ranking_men" is left unchanged and keeps whatever list an earlier success
            // stored.
            if (key.equals("total_ranking_men") || key.equals("total_ranking_women")) {
                ArrayList<GoodsListResponse> totalList = new ArrayList<>();
                repository.totalRankingMap.put(key, totalList);
            }
            if (key.equals("coordinate_ranking_men") || key.equals("coordinate_ranking_women")) {
                ArrayList<CoordinateEntry> coordinateList = new ArrayList<>();
                repository.coordinateRankingMap.put(key, coordinateList);
            }
            // As in onNext, the maps are updated before the callback runs. The callback's onError
            // takes no arguments, so e is not passed on to it.
            ContentRepository.ResultCallback2 callback = repository.rankingCallbacks.get(key);
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Static and stateless: it reads neither listener nor any map, so completion leaves the
     * repository untouched.
     */
    public static void onCompleted() {
        n.a.a.a("requestRankingList onCompleted()");
    }

    /**
     * The Disposable argument is neither stored nor used, and the method reads no instance state.
     */
    public static void onSubscribe(Disposable disposable) {
        n.a.a.a("requestRankingList onSubscribe()");
    }



}
