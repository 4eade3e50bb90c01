/*
 * Calls the login method reached through CrmAuthRequest and reports the resulting AuthToken or
 * error to the SelectListener view, under the action key ACTION_LOGIN. The login call runs on an
 * IO scheduler and the results are observed on the Android main thread. A null token becomes
 * networkFailure, and any error that is not an ApiException2 is reported as networkError.
 */
package app.store.request;

import android.content.Context;

import app.net.callback.SelectListener;
import app.util.ApiException2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableDoOnEach;
import io.reactivex.schedulers.Schedulers;

import n.a.a;

public class LoginPresenter extends CrmAuthRequest {

    /**
     * Optional receiver of login results; while it is null, results are only logged.
     */
    public SelectListener view;
    public Context context;

    public LoginPresenter(final Context context) {
        super(context);
        this.context = context;

    }

    /**
     * ログイン
     *
     * @param mail  入力メール
     * @param password 入力パスワード
     */
    public void login2(final String mail, final String password) {

        // defer postpones the login call until subscription, and subscribeOn(io) runs it off the
        // calling thread.
        final Observable<AuthToken> obs = Observable.defer(() -> {
            final AuthToken onComletedResponse = login(mail, password);
            if (onComletedResponse != null) {
               return Observable.just(onComletedResponse);

            } else {
                // Error
                return Observable.error(ApiException2.networkFailure());
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(this::createLoginObservable)
                .observeOn(AndroidSchedulers.mainThread());

        // Wraps obs with a hook that logs each token. The error, complete and after-terminate
        // slots are empty no-ops.
        final ObservableDoOnEach<AuthToken>
                sDoWorkObs =
                new ObservableDoOnEach<>(
                        obs,
                        token -> {
                            a.a("requestLogin doOnNext()");
                        },
                        Functions.emptyConsumer(),
                        Functions.EMPTY_ACTION,
                        Functions.EMPTY_ACTION);

        // Subscribing starts the chain; the returned Disposable is not stored.
        sDoWorkObs.subscribe(

                token -> {    // onNext
                    a.a("n9", "requestLogin onNext()");
                    if (view != null) {
                        view.notifyValue("ACTION_LOGIN", token);
                    }
                },

                error -> {    // onError
                    a.b("n9", "requestLogin onError,, err=" + error.getMessage());
                    if (view != null) {
                        // Errors that are already ApiException2, such as the networkFailure for a
                        // null token, pass through as they are; anything else is replaced with
                        // networkError.
                        view.notifyResult("ACTION_LOGIN", error instanceof ApiException2
                                ? (ApiException2) error
                                : ApiException2.networkError());
                    }
                },

                () -> {    // onComplete
                    a.a("n9", "requestLogin onCompleted()");
                },

                s -> {    // onSubscribe
                    a.a("n9", "fetchNewsList onSubscribe()");
                }
        );

    }



    /**
     * Emits the given token once and then completes, so the flatMap in login2 passes each token
     * through unchanged.
     */
    public final Observable<AuthToken> createLoginObservable(final AuthToken response) {

        a.a("start abfLogin()");

        final Observable<AuthToken> obs = Observable.create(subscriber -> {
            subscriber.onNext(response);
            subscriber.onComplete();
        });
        return obs;
    }
}
