/*
 * Builds GET URLs for the goods detail, goods list and SKU stock endpoints and sends them through
 * a Volley RequestQueue. Each JSON reply becomes a GoodsDetail, SearchResponse or
 * StoreStockResponse on an RxJava emitter. The paired onNext and onError handlers then write
 * results into the ContentRepository held in presenter, keyed by a caller-supplied string, and
 * notify whichever ResultCallback2 applies for that key. presenter must be set to a
 * ContentRepository before results arrive; while it is null the six result handlers return without
 * doing anything. loadGoodsSkuList is the one method here that subscribes its own emitter to its
 * handlers.
 */
package app.store.request;

import android.net.Uri;
import android.text.TextUtils;

import app.coordinate.model.ColorMap;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsDetail;
import app.coordinate.model.ItemOption;
import app.coordinate.model.MemberTier;
import app.coordinate.model.SearchResponse;
import app.coordinate.model.StoreStockResponse;
import app.data.ContentRepository;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.net.callback.SaveListener;
import app.util.ApiException2;
import app.util.CommonUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import n.a.a;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import jp.co.rentenor.crewmembersapp.data.goods.RequestGoodsDetails;

import org.json.JSONObject;

/**
 * Builds GET requests for the goods detail, list and SKU endpoints. A non-empty JSON reply leads
 * to the callback's onNext(result) then onComplete(). An empty reply or a Volley error leads to
 * onError(networkFailure) then onComplete().
 */
public class GoodsRequestManager {
	/**
	 * Every result handler casts this to ContentRepository, so a SaveListener of any other type
	 * makes them throw ClassCastException.
	 */
	public SaveListener presenter;

	////////////////////////////////
	/// 商品詳細

	// 商品詳細をリクエスト
	public void requestGoodsDetail(String shopCode, String member, String pointRate,
								   RequestQueue requestQueue, ObservableEmitter callback) {
		// パラメータをセット
		RequestGoodsDetails requestParams = new RequestGoodsDetails();
		requestParams.goodsCode = shopCode;
		requestParams.rank = member;
		requestParams.pointRate = pointRate;
		// Without a stored MemberInfo the customer code stays unset, and the customer2 parameter
		// is left out of the URL.
		MemberInfo info = StoreHolder.getStore();
		if (info != null) {
			requestParams.customerCode = info.referralCode;
		}

		// リクエストUrl生成
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority("store.example");
		uriBuilder.path("/services/api/app_goodsdetail.aspx");
		// goods, rank and pointrate are appended on every call, so an empty value still appears as
		// a bare name= pair; Uri.Builder percent-encodes each value.
		uriBuilder.appendQueryParameter("goods", requestParams.goodsCode);
		uriBuilder.appendQueryParameter("rank", requestParams.rank);
		uriBuilder.appendQueryParameter("pointrate", requestParams.pointRate);
		if (!TextUtils.isEmpty(requestParams.customerCode)) {
			uriBuilder.appendQueryParameter("customer2", requestParams.customerCode);
		}
		String requestUrl = uriBuilder.build().toString();
		a.a("requestGoodsDetail url=" + requestUrl);
		Request<JSONObject> jsonRequest = new GoodDetailsRequest(
				this,
				Request.Method.GET, requestUrl,
				response -> {
					a.a("GoodDetails-DBG requestGoodsDetail JsonObjectRequest.onResponse");
					// A reply that parsed to an object with no keys counts as a failure: {} has
					// length() 0, so the emitter gets networkFailure rather than an empty
					// GoodsDetail.
					if (response != null && response.length() > 0) {
						GoodsDetail result = new GoodsDetail(response);
						a.a("GoodDetails-DBG requestGoodsDetail JsonObjectRequest.onResponse: = "+result.toString());
						callback.onNext(result);
					} else {
						ApiException2 e = ApiException2.networkFailure();
						callback.onError(e);
					}
					callback.onComplete();
				},
				error -> {
					a.a("GoodDetails-DBG requestGoodsDetail JsonObjectRequest.onErrorResponse: "+
							error);
					ApiException2 e = ApiException2.networkFailure();
					callback.onError(e);
					callback.onComplete();
				}
		);
		// A 10000 ms timeout with zero retries makes Volley try once and report a timeout to the
		// error lambda after ten seconds without a reply, so the backoff multiplier never comes
		// into play.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(jsonRequest);
	}

	public static void onGoodsDetailSubscribe(Disposable disposable) {
		a.a("requestGoodsDetail onSubscribe()");
	}

	// 商品詳細リクエスト onCompleted()
	public static void onGoodsDetailCompleted() {
		a.a("requestGoodsDetail onCompleted()");
	}

	// 商品詳細リクエスト onNext
	public void onGoodsDetailNext(String key, Object results) {
		a.a("requestGoodsDetail onNext()");
		if (this.presenter == null) {
			return;
		}
		ContentRepository repository = (ContentRepository) this.presenter;
		GoodsDetail detail = (GoodsDetail) results;
		a.a("GoodDetails-DBG onCompletionGoodsDetail key=" + key);
		repository.goodsDetails.put(key, detail);
		ContentRepository.ResultCallback2 listener = repository.goodsDetailCallbacks.get(key);
		if (listener != null) {
			listener.onComplete(results);
		}
	}

	// 商品詳細リクエスト onError
	public void onGoodsDetailError(String key, Throwable ex) {
		a.b("requestGoodsDetail onError,, err=" + ex.toString());
		if (this.presenter == null) {
			return;
		}
		ContentRepository repository = (ContentRepository) this.presenter;
		a.b("GoodDetails-DBG onErrorGoodsDetail key=" + key);
		GoodsDetail detail = new GoodsDetail();
		repository.goodsDetails.put(key, detail);
		ContentRepository.ResultCallback2 listener = repository.goodsDetailCallbacks.get(key);
		if (listener != null) {
			listener.onError();
		}
	}

	///////////////////////////////////
	/// 商品一覧

	// 商品一覧リクエスト
	public void requestGoodsList(app.coordinate.model.GoodsListRequest listRequest,
									RequestQueue requestQueue, ObservableEmitter callback) {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority("store.example");
		uriBuilder.path("/services/api/app_goodslist.aspx");
		String key = "";
		String member = "";

		// A non-null listRequest must have non-null brands, filter, categories, request,
		// request.colors, selectedBrands and selectedGenres, since each is read or checked with
		// isEmpty() without a null test.
		if (listRequest != null) {
			String shopCode = "";
			// Brands are joined with single spaces into the keyword value; for example, brands A
			// and B give keyword=A B before encoding.
			if (!listRequest.brands.isEmpty()) {
				for (int i = 0; i < listRequest.brands.size(); i++) {
					if (!shopCode.isEmpty()) {
						shopCode += " ";
					}
					shopCode += listRequest.brands.get(i);
				}
			}

			// member collects one genre code per selection, joined with commas, and is sent later
			// as the genre parameter.
			if (!listRequest.filter.isEmpty()) {
				member = "";
				for (int i = 0; i < listRequest.filter.size(); i++) {
					if (!TextUtils.isEmpty(member)) {
						member += ",";
					}
					GenreSelection sub = listRequest.filter.get(i);
					// A selection whose subName equals the label in this test contributes its
					// mainGenre instead of its subGenre. For example, one such selection with main
					// M followed by one with sub S gives genre=M,S.
					String genre = TextUtils.equals(sub.subName, "すべてを見る") ?
							sub.mainGenre : sub.subGenre;
					member += genre;
				}
			}
			if (!TextUtils.isEmpty(shopCode)) {
				uriBuilder.appendQueryParameter("keyword", shopCode);
			}

			// カテゴリ
			String categories = "";
			if (!listRequest.categories.isEmpty()) {
				// Category genres are joined with spaces into hashtag-group, the same way brands
				// form keyword.
				for (GenreHashtag.GenreEntry genre : listRequest.categories) {
					if (!categories.isEmpty()) {
						categories += " ";
					}
					categories += genre.genre;
				}
			}
			if (!TextUtils.isEmpty(categories)) {
				uriBuilder.appendQueryParameter("hashtag-group", categories);
			}

			if (listRequest.category != null) {
				uriBuilder.appendQueryParameter("category_type",
						listRequest.category.code);
			}

			if (!TextUtils.isEmpty(listRequest.genreCode)) {
				uriBuilder.appendQueryParameter("category",
						listRequest.genreCode);
			}

			if (listRequest.saleType != app.coordinate.model.GoodsListRequest.SaleType.NONE) {
				uriBuilder.appendQueryParameter("s_fg",
						listRequest.saleType.code
				);
			}


			if (!TextUtils.isEmpty(member)) {
				uriBuilder.appendQueryParameter("genre", member);
			}

			// 並び替え
			if (listRequest.sortOrder != null && listRequest.sortOrder != app.coordinate.model.GoodsListRequest.SortOrder.NONE) {
				uriBuilder.appendQueryParameter("sort", listRequest.sortOrder.value);
			}

			// 在庫表示　
			if (listRequest.stockStatus != app.coordinate.model.GoodsListRequest.StockStatus.NONE) {
				uriBuilder.appendQueryParameter("stock", listRequest.stockStatus.code);
			}

			// ブランド
			if (!TextUtils.isEmpty(key)) {
				uriBuilder.appendQueryParameter("brand", key);
			}
			// 商品フラグ
			if (listRequest.isNew) {
				// Each of these boolean flags adds its parameter with value 1 only when true; a
				// false flag is left out rather than sent as 0.
				uriBuilder.appendQueryParameter("release_fg", "1");
			}
			if (listRequest.isSale) {
				uriBuilder.appendQueryParameter("n_reserve_fg", "1");
			}
			if (listRequest.isRecommend) {
				uriBuilder.appendQueryParameter("reserve_fg", "1");
			}
			if (listRequest.isPriceCut) {
				uriBuilder.appendQueryParameter("restock_fg", "1");
			}
			if (listRequest.isFitting) {
				uriBuilder.appendQueryParameter("limit_fg", "1");
			}
			if (listRequest.isStock) {
				uriBuilder.appendQueryParameter("limit_qty", "1");
			}

			// 取り置き
			if (listRequest.isOnlyAvailable) {
				uriBuilder.appendQueryParameter("backorder_fg", "1");
			}

			// カラー
			if (!listRequest.request.colors.isEmpty()) {
				// The emptiness check is on request.colors, but the codes come from
				// request.toEntries(), joined with commas; for example, entries with codes 01 and
				// 05 give color=01,05.
				String color = "";
				for (ColorMap.ColorEntry sub : listRequest.request.toEntries()) {
					if (!TextUtils.isEmpty(color)) {
						color += ",";
					}
					color += sub.code;
				}
				uriBuilder.appendQueryParameter("color", color);
			}

			// サイズ
			if (!listRequest.selectedBrands.isEmpty()) {
				// Unlike the other joins, the separator here depends on the index rather than on
				// the text so far, so an empty first entry still adds a comma: entries "" and L
				// give size=,L.
				String size = "";
				for (int i = 0; i < listRequest.selectedBrands.size(); i++) {
					if (i >= 1) {
						size += ",";
					}
					String selected = listRequest.selectedBrands.get(i);
					size += selected;
				}

				// 条件を追加
				String keyName = "size";
				uriBuilder.appendQueryParameter(keyName, size);
			}

			// 拡張
			if (!listRequest.selectedGenres.isEmpty()) {
				String extra = "";
				for (String sub : listRequest.selectedGenres) {
					if (!TextUtils.isEmpty(extra)) {
						extra += ",";
					}
					extra += sub;
				}
				// A list holding only empty strings joins to an empty string, and then no extra
				// parameter is sent.
				if (!TextUtils.isEmpty(extra)) {
					uriBuilder.appendQueryParameter("extra", extra);
				}
			}

			// 価格
			int offset = listRequest.offset;
			int max = listRequest.maxPrice;
			// 両方デフォルト値の場合は設定しない
			if (offset != 0 || max != 350000) {
				uriBuilder.appendQueryParameter("price_min", String.valueOf(offset));
				uriBuilder.appendQueryParameter("price_max", String.valueOf(max));
			}

			// PageNoをセット
			int pageNo = listRequest.pageNo;
			// A page number or page size below 1 is left out of the URL.
			if (pageNo >= 1) {
				uriBuilder.appendQueryParameter("p", String.valueOf(pageNo));
			}

			// PageSizeをセット
			int pageSize = listRequest.pageSize;
			if (pageSize >= 1) {
				uriBuilder.appendQueryParameter("ps", String.valueOf(pageSize));
			}

			// MemberRankをセット
			CommonUtils.MemberRank loadingMode = listRequest.loadingMode;
			// loadingMode supplies the rank code; a null value leaves rank out.
			if (loadingMode != null) {
				uriBuilder.appendQueryParameter("rank", loadingMode.code);
			}

			// coordinate_fg
			if (listRequest.listMode) {
				uriBuilder.appendQueryParameter("coordinate_fg", "1");
			} else {
				uriBuilder.appendQueryParameter("coordinate_fg", "0");
			}
		}

		String requestUrl = uriBuilder.build().toString();
		a.a("requestGoodsList url=" + requestUrl);
		// This unqualified GoodsListRequest resolves to a request class in this package, not to
		// the model class of the same name that the method takes as a fully qualified parameter.
		Request<JSONObject> jsonRequest =
				new GoodsListRequest(
				this,
				Request.Method.GET, requestUrl,
				response -> {
					a.a("requestGoodsList JsonObjectRequest.onResponse");
					// The same empty-object rule as the detail request applies: {} produces
					// networkFailure, not an empty SearchResponse.
					if (response != null && response.length() > 0) {
						SearchResponse result = new SearchResponse(response);
						a.a("requestGoodsList JsonObjectRequest.onResponse: = "+result.toString());
						callback.onNext(result);
					} else {
						ApiException2 e = ApiException2.networkFailure();
						callback.onError(e);
					}
					callback.onComplete();
				},
				error -> {
					a.a("requestGoodsListJsonObjectRequest.onErrorResponse: "+
					error);
					ApiException2 e = ApiException2.networkFailure();
					callback.onError(e);
					callback.onComplete();
				}
		);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(jsonRequest);
	}

	public static void onGoodsListSubscribe(Disposable disposable) {
		a.a("requestGoodsList onSubscribe()");
	}

	// 商品一覧リクエスト onCompleted()
	public static void onGoodsListCompleted() {
		a.a("requestGoodsList onCompleted()");
	}

	// 商品一覧リクエスト onNext
	public void onGoodsListNext(String key, Object results) {
		a.a("requestGoodsList onNext()");
		if (this.presenter == null) {
			return;
		}
		ContentRepository repository = (ContentRepository) this.presenter;
		SearchResponse result = (SearchResponse) results;
		a.a("GoodsList-DBG onCompletionGoodsList key=" + key);
		repository.putGoodsList(key, result);
		ContentRepository.ResultCallback2 listener = repository.goodsListCallbacks.get(key);
		if (listener != null) {
			listener.onComplete(result);
		}
	}

	// 商品一覧リクエスト onError
	public void onGoodsListError(String key, Throwable ex) {
		a.b("requestGoodsList onError,, err=" + ex.toString());
		if (this.presenter == null) {
			return;
		}
		ContentRepository repository = (ContentRepository) this.presenter;
		a.b("GoodsList-DBG onErrorGoodsList key=" + key);
		// On error an empty SearchResponse is cached through putGoodsList before onError.
		repository.putGoodsList(key, new SearchResponse());
		// The callback is looked up only after the empty placeholder is stored, so the key already
		// has an entry by the time onError() runs.
		ContentRepository.ResultCallback2 listener = repository.goodsListCallbacks.get(key);
		if (listener != null) {
			listener.onError();
		}
	}

	////////////////////////////////////////////////////
	// 商品SKU

	// 商品SKU一覧をリクエスト
	public void requestGoodsSkuList(MemberTier memberTier,
											RequestQueue requestQueue, ObservableEmitter callback) {
		// リクエストUrl生成
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority("store.example");
		uriBuilder.path("/services/api/app_goodsskulist.aspx");

		// 店舗をセット
		String storeStr = "";
		// Store tags are joined with commas in list order; for example, tags T1 and T2 give
		// store=T1,T2.
		for (int i = 0; i < memberTier.tags.size(); i++) {
			if (!TextUtils.isEmpty(storeStr)) {
				storeStr += ",";
			}
			storeStr += memberTier.tags.get(i);
		}
		uriBuilder.appendQueryParameter("store", storeStr);

		// ランクをセット
		uriBuilder.appendQueryParameter("rank", memberTier.level);

		// 商品コードをセット
		String goods_sku_cd = "";
		for (int i = 0; i < memberTier.items.size(); i++) {
			if (!TextUtils.isEmpty(goods_sku_cd)) {
				goods_sku_cd += ",";
			}
			ItemOption skuInfo = memberTier.items.get(i);
			// Each SKU code is CommonUtils.join3 of the item's id, label and value, and the codes
			// are joined with commas into goods_sku_cd in item order.
			String skuCode = CommonUtils.join3(skuInfo.id, skuInfo.label,
					skuInfo.value);
			goods_sku_cd += skuCode;
		}
		uriBuilder.appendQueryParameter("goods_sku_cd", goods_sku_cd);

		// 生成したパラメータをセット
		String requestUrl = uriBuilder.build().toString();

		Request<JSONObject> jsonRequest = new GoodsSkuListRequest(
				this,
				Request.Method.GET, requestUrl,
				response -> {
					a.a("FavoriteGoods-DBG requestGoodsSkuList JsonObjectRequest.onResponse");
					if (response != null && response.length() > 0) {
						StoreStockResponse result = new StoreStockResponse(response);
						a.a("FavoriteGoods-DBG requestGoodsSkuList JsonObjectRequest url="
								+ requestUrl);
						a.a("FavoriteGoods-DBG requestGoodsSkuList JsonObjectRequest.onResponse: info= "+
								result);
						callback.onNext(result);
					} else {
						ApiException2 e = ApiException2.networkFailure();
						callback.onError(e);
					}
					callback.onComplete();
				},
				error -> {
					a.a("FavoriteGoods-DBG requestGoodsSkuList onErrorResponse.onErrorResponse: "+
							error);
					ApiException2 e = ApiException2.networkFailure();
					callback.onError(e);
					callback.onComplete();
				}
		);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(jsonRequest);
	}

	// 商品SKU一覧 (Observable)
	public void loadGoodsSkuList(RequestQueue requestQueue, String memberTag, MemberTier tier,
								   ContentRepository.ResultCallback2 callback) {
		// A null tier returns after logging, and neither onComplete nor onError is called.
		if (tier == null) {
			a.b("requestGoodsSkuList parameter error");
			return;
		}

		// subscribeOn(io) covers only the call that enqueues the request. The emitter fires later
		// from the Volley listeners, and observeOn delivers each signal to the main thread, where
		// the handlers touch the repository.
		Observable.create(subscriber ->
				requestGoodsSkuList(tier, requestQueue, subscriber))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(result -> onGoodsSkuListNext(memberTag, callback, result), // next
				throwable -> onGoodsSkuListError(memberTag, callback, throwable), // error
				() -> a.a("requestGoodsSkuList onCompleted()"), // completed
				disposable -> a.a("requestGoodsSkuList onSubscribe()")); // subscribed
	}

	// 商品SKU onNext
	public void onGoodsSkuListNext(String shopCode, ContentRepository.ResultCallback2 listener,
									  Object results) {
		a.a("requestGoodsSkuList onNext()");
		if (this.presenter == null) {
			return;
		}
		ContentRepository repository = (ContentRepository) this.presenter;
		a.a("FavoriteGoods-DBG onCompletionGoodsSkuList");
		StoreStockResponse result = (StoreStockResponse) results;
		repository.itemSummaries.put(shopCode, result);
		if (listener != null) {
			listener.onComplete(results);
		} else {
			ContentRepository.ResultCallback2 registered = repository.favoriteCallbacks.get(shopCode);
			if (registered != null) {
				registered.onComplete(results);
			}
		}
	}

	// 商品SKU onError
	public void onGoodsSkuListError(String shopCode, ContentRepository.ResultCallback2 listener,
										Throwable ex) {
		a.b("requestGoodsSkuList onError,, err=" + ex.toString());
		if (this.presenter == null) {
			return;
		}
		ContentRepository repository = (ContentRepository) this.presenter;
		a.b("FavoriteGoods-DBG onErrorGoodsSkuList");
		if (listener != null) {
			listener.onError();
		} else {
			ContentRepository.ResultCallback2 registered = repository.favoriteCallbacks.get(shopCode);
			if (registered != null) {
				registered.onError();
			}
		}
	}
}
