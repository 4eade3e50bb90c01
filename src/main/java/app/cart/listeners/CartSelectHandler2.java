/*
 * Handles a pick from the cart's select layout by branching on the pick code. "30" sends a
 * back-order request, "40" hands straight back to the cart activity, "100" adds the item to the
 * fitting cart, and any other code submits it to the cart. The activity's resultPending flag is
 * the shared guard: each request branch sets it and returns early so it stays set, and every error
 * callback clears it. The back-order and fitting-cart requests run on an RxJava io thread, and
 * their results are observed on the main thread.
 */
package app.cart.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.coordinate.model.CartItem;
import app.coordinate.model.CartItemRequest;
import app.coordinate.model.ListResponse;
import app.coordinate.model.StatusListResponse;
import app.coordinate.model.StatusResult;
import app.data.AnalyticsTracker;
import app.data.CartSession;
import app.data.ContentRepository;
import app.data.DelegatingCallbackItem;
import app.data.DelegatingCallbackStatusResult;
import app.data.WebLogClient;
import app.data.KarteManager;
import app.data.KarteManager.ScreenEvent;
import app.store.request.CartRequester;
import app.store.request.FittingCartApi;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.home.CartActivity;
import jp.co.rentenor.crewmembersapp.widget.CartSelectLayout;

public class CartSelectHandler2 implements CartSelectLayout.OnSelectListener {
    public final CartActivity cartActivity;

    @Override
    public void onSelect(String code, String colorCode, String name, String id, String price, String imageUrl, ImageView view, CartSelectLayout layout) {
        // While an earlier pick is still waiting for its result, the tap is dropped, so a double
        // tap cannot send a second request.
        if (cartActivity.resultPending) {
            return;
        }

        CartSession cartSession = CartSession.getInstance();

        // Case order does not matter to a Java switch: default is taken only when code matches
        // none of "30", "40" or "100", even though "100" is written after it. A null code throws a
        // NullPointerException here.
        switch (code) {
            case "30":
                // Without a session, each branch only shows a dialog (2 here, 1 for "40", 0 for
                // the others) and breaks to the reset at the end of the method.
                if (cartSession.isSessionMissing()) {
                    cartActivity.showDialog(2);
                } else {
                    // Set before the request starts and kept set by the return below; only the
                    // callbacks clear it.
                    cartActivity.resultPending = true;
                    RequestQueue requestQueue = ((RenteNorApplication) cartActivity.getApplication()).getRequestQueue();
                    ContentRepository.ResultCallback2 resultCallback = new ContentRepository.ResultCallback2() {
                        @Override
                        public void onError() {
                            cartActivity.showDialog(2);
                            cartActivity.resultPending = false;
                        }

                        @Override
                        public void onComplete(Object result2) {
                            StatusResult statusResult = (StatusResult) result2;
                            Intent intent = new Intent();
                            // Only "200" counts as success: the pick code goes into the result
                            // intent with RESULT_OK and the activity finishes. Other codes choose
                            // a dialog, e.g. "504" shows 3, "505" shows 4, "502" shows 5, and an
                            // unlisted code such as "404", or null, falls to 2.
                            if (TextUtils.equals(statusResult.code, "200")) {
                                intent.putExtra("RESULT_SKU_CODE", code);
                                cartActivity.setResult(Activity.RESULT_OK, intent);
                                cartActivity.finish();
                            } else {
                                if (TextUtils.equals(statusResult.code, "500")
                                        || TextUtils.equals(statusResult.code, "504")) {
                                    cartActivity.showDialog(3);
                                } else if (TextUtils.equals(statusResult.code, "501")
                                        || TextUtils.equals(statusResult.code, "505")) {
                                    cartActivity.showDialog(4);
                                } else if (TextUtils.equals(statusResult.code, "502")) {
                                    cartActivity.showDialog(5);
                                } else {
                                    cartActivity.showDialog(2);
                                }
                            }
                            // The flag is cleared and both tracking events are sent whatever the
                            // status code was, after the finish or dialog above.
                            cartActivity.resultPending = false;
                            KarteManager.instance.sendEvent(ScreenEvent.EVENT_ITEM_ARRIVAL_INFORMATION, null, null);
                            AnalyticsTracker.instance.track("arrival_information", null);
                        }
                    };

                    // The parameters name, id and price fill goodsId, sizeCode and colorCode, and
                    // the customer comes from the session's membersCardNumber.
                    CartItem cartItem = new CartItem();
                    cartItem.customer = cartSession.membersCardNumber;
                    cartItem.goodsId = name;
                    cartItem.sizeCode = id;
                    cartItem.colorCode = price;

                    ContentRepository contentRepo = ContentRepository.getInstance();
                    // The requester's handlers get only this wrapper, which is built from the
                    // session and resultCallback.
                    ContentRepository.ResultCallback2 callback = new DelegatingCallbackStatusResult(cartSession, resultCallback);

                    CartRequester categoryRepo = contentRepo.cartRequester;
                    categoryRepo.listener = contentRepo;
                    // The listener is assigned just before this. The request starts on
                    // subscription on an io thread, and next, error and completion are observed on
                    // the main thread and passed to the requester's handlers.
                    Observable.create(e -> categoryRepo.requestCartBackOrder(cartItem, requestQueue, e))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(e -> categoryRepo.onBackOrderNext(callback, e), e -> categoryRepo.onBackOrderError(callback, e), CartRequester::onBackOrderCompleted, CartRequester::onBackOrderSubscribe);
                    // Returning skips the reset at the end of the method, so resultPending stays
                    // true while the request is in flight.
                    return;
                }
                break;

            case "40":
                if (cartSession.isSessionMissing()) {
                    cartActivity.showDialog(1);
                } else {
                    // Set and then returned past the final reset, so further picks stay blocked
                    // after finishWithWaitCancel.
                    cartActivity.resultPending = true;
                    cartActivity.finishWithWaitCancel(code, colorCode);
                    return;
                }
                break;

            default:
                if (cartSession.isSessionMissing()) {
                    cartActivity.showDialog(0);
                } else {
                    cartActivity.resultPending = true;
                    RequestQueue requestQueue = ((RenteNorApplication) cartActivity.getApplication()).getRequestQueue();
                    ContentRepository.ResultCallback2 resultCallback = new ContentRepository.ResultCallback2() {
                        @Override
                        public void onError() {
                            cartActivity.showDialog(0);
                            cartActivity.resultPending = false;
                        }

                        @Override
                        public void onComplete(Object result2) {
                            // The response code and pick details reach forwardResult for every
                            // status; tracking and the tag load below run only for "200".
                            ListResponse listResponse = (ListResponse) result2;
                            CartActivity.forwardResult(cartActivity, listResponse.code, code, colorCode, name);
                            if (TextUtils.equals(listResponse.code, "200")) {
                                AnalyticsTracker.instance.track("add_cart", name);
                                KarteManager.instance.sendEvent(ScreenEvent.EVENT_ITEM_ADD_CART, null, null);
                                // The shared WebLogClient is created lazily the first time an add
                                // succeeds.
                                if (null == WebLogClient.instance) {
                                    WebLogClient.instance = new WebLogClient();
                                }
                                WebLogClient webLogClient = WebLogClient.instance;
                                Context applicationContext = cartActivity.getApplicationContext();
                                // The hidden WebView is created once and reused for every tag request
                                if (webLogClient.webView == null) {
                                    // Built with the application context, so the reused view does
                                    // not keep this activity alive.
                                    webLogClient.webView = new WebView(applicationContext);
                                    webLogClient.webView.setWebViewClient(webLogClient);
                                }
                                String url = String.format("%s?mode=1&sku_cd=%s",
                                        "https://store.example/jp/coordinate/coordinatetagapp.aspx", colorCode);
                                webLogClient.webView.loadUrl(url);
                            }
                        }
                    };

                    // Quantity is fixed at 1, and resultCallback is passed in for the outcome.
                    cartSession.submitCart(requestQueue, colorCode, name, id, price, 1, resultCallback);
                    return;
                }
                break;

            case "100":
                // The test is inverted compared with the other branches but has the same effect:
                // with a session the item goes to the fitting cart, otherwise dialog 0 is shown.
                if (!cartSession.isSessionMissing()) {
                    cartActivity.resultPending = true;

                    RequestQueue requestQueue = ((RenteNorApplication) cartActivity.getApplication()).getRequestQueue();
                    ContentRepository.ResultCallback2 resultCallback = new ContentRepository.ResultCallback2() {
                        @Override
                        public void onError() {
                            cartActivity.showDialog(0);
                            cartActivity.resultPending = false;
                        }

                        @Override
                        public void onComplete(Object result2) {
                            StatusListResponse response = (StatusListResponse) result2;
                            // There is no status check here; every response code is passed on to
                            // forwardResult.
                            CartActivity.forwardResult(cartActivity, response.code, code, colorCode, name);
                        }
                    };

                    ContentRepository.ResultCallback2 callback = new DelegatingCallbackItem(cartSession, resultCallback);

                    // Same field mapping as the back-order item, plus the session's cartSession
                    // value and colorCode as skuCode; count is fixed at 1.
                    CartItemRequest item = new CartItemRequest();
                    item.session = cartSession.cartSession;
                    item.skuCode = colorCode;
                    item.goodsId = name;
                    item.sizeCode = id;
                    item.colorCode = price;
                    item.count = 1;

                    ContentRepository contentRepo = ContentRepository.getInstance();

                    FittingCartApi repo = contentRepo.fittingCartApi;
                    repo.listener = contentRepo;
                    // Same io-thread and main-thread routing as the back-order request, using the
                    // fitting-cart API's handlers.
                    Observable.create(subscriber -> repo.requestFittingCartIn(item, requestQueue, subscriber))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(subscriber -> repo.onNextFittingCartIn(callback, subscriber), subscriber -> repo.onErrorFittingCartIn(callback, subscriber), FittingCartApi::onCompletedFittingCartIn, FittingCartApi::onSubscribeFittingCartIn);
                    return;
                } else {
                    cartActivity.showDialog(0);
                }
        }

        // Reached only by branches that showed a session dialog; every request branch has already
        // returned.
        cartActivity.resultPending = false;
    }

    public CartSelectHandler2(CartActivity activity) {
        cartActivity = activity;
    }
}
