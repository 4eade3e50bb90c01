/*
 * Fills a goods card (id, name, price and image) from the fragment arguments, snapshots it into a
 * bitmap shown as a preview, and saves that bitmap when the share button is tapped.
 * captureScreenshot has two triggers, the card's first global layout and a successful image load;
 * it acts only once the image is ready and no bitmap exists yet. The share tap requests
 * WRITE_EXTERNAL_STORAGE below Android Q when it is missing and otherwise saves at once;
 * onRequestPermissionsResult then resumes the save or leaves the screen. Saving runs on an IO
 * thread and reports to the PictureSaver, whose listener is set to this fragment.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.net.callback.HookMarker;
import app.store.request.NoOpAction;
import app.store.request.NoOpConsumer;
import app.store.request.PictureSaver;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.PermissionRequester;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * グッズのスクリーンショット画像の表示と保存処理を行う画面
 */
public class ScreenshotFragment extends RenteNorFragment implements HookMarker, View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    public RenteNorActivity hostActivity;
    /**
     * Receives the save outcome; its listener points back at this fragment until onDestroy clears
     * it.
     */
    public PictureSaver presenter;
    public PermissionRequester permissionHelper;
    /**
     * Set by captureScreenshot; while it is null a share tap does nothing, and once set it blocks
     * any further capture.
     */
    public Bitmap screenshotBitmap = null;
    /**
     * Set by the image load success callback; captureScreenshot waits for it.
     */
    public boolean imageReady = false;
    public View shareButton;
    public String goodsId;
    /**
     * 保存の対象となるスクリーンショット画像領域
     */
    public View contentView;

    public ScreenshotFragment() {
        // 生成のみで保持しない
        new Handler();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_screenshot;
    }

    @Override
    public void reload() {
        // ステートに従ってヘッダーの表示状態を変更
        hostActivity.setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public void loadPage(String url, String title) {}

    @Override
    public void setPanelVisible(boolean isVisible) {}

    @Override
    public void onAction() {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        presenter = new PictureSaver();
        presenter.listener = this;
        hostActivity = getNanoActivity();

        shareButton = rootView.findViewById(R.id.ll_share);
        shareButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_close).setOnClickListener(this);

        // Arguments must be present; BUNDLE_GOODS_ID, BUNDLE_IMAGE_URL_KEY, BUNDLE_GOODS_NAME and
        // BUNDLE_PRICE fill the card.
        goodsId = getArguments().getString("BUNDLE_GOODS_ID");
        String imageUrl = getArguments().getString("BUNDLE_IMAGE_URL_KEY");
        String nanoCode = getResources().getString(R.string.image_nano_code_toast);
        // The id text is the image_nano_code_toast string with the goods id appended directly.
        String textGoodsId = nanoCode + goodsId;
        String textGoodsName = getArguments().getString("BUNDLE_GOODS_NAME");
        String textPrice = getArguments().getString("BUNDLE_PRICE");

        contentView = rootView.findViewById(R.id.fl_screen_shot);
        // This layout listener removes itself after its first call, in onGlobalLayout.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        TextView goodsIdTextView = contentView.findViewById(R.id.tv_goods_id);
        TextView goodsNameTextView = contentView.findViewById(R.id.tv_goods_name);
        TextView priceTextView = contentView.findViewById(R.id.tv_price);
        goodsIdTextView.setText(textGoodsId);
        goodsNameTextView.setText(textGoodsName);
        priceTextView.setText(CommonUtils.formatYenPrice(textPrice));

        LoadingImageView image = contentView.findViewById(R.id.iv_goods);
        image.findViews();

        new ImageLoader(this).load(imageUrl, image, new ImageLoader.LoadListener() {
            @Override
            public void onSuccess(float width, float height) {
                // The flag is set before capturing because captureScreenshot does nothing until it
                // is true; onFailure leaves it false, so no screenshot is taken after a failed
                // load.
                imageReady = true;
                captureScreenshot();
            }

            @Override
            public void onFailure() {
            }
        });

        permissionHelper = new PermissionRequester(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's back reference to this fragment and drops the presenter.
        presenter.listener = null;
        presenter = null;
    }

    @Override
    public void onGlobalLayout() {
        // Tries a capture at the first layout; if the image has not loaded yet, the load callback
        // does the capture instead.
        captureScreenshot();
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * 画像の読み込み後に画面のビューからスクリーンショット(Bitmap)を生成・保持し、プレビュー表示する。
     */
    public final void captureScreenshot() {
        boolean hasScreenshot = screenshotBitmap != null;
        // スクリーンショット画像を画面のビューから取得して、プレビュー表示する
        // 過去に取得済みなら取得しない
        if (!hasScreenshot && imageReady) {
            ImageView previewImage = rootView.findViewById(R.id.iv_screenshot);
            final View currentView = contentView;
            // The drawing cache is enabled only long enough to read the card's pixels; a null
            // cache leaves screenshotBitmap null, so a later trigger may try again.
            currentView.setDrawingCacheEnabled(true);

            Bitmap cache = currentView.getDrawingCache();
            if (cache != null) {
                screenshotBitmap = Bitmap.createBitmap(cache);
                previewImage.setImageBitmap(screenshotBitmap);
            }

            // 一応閉じておく
            currentView.setDrawingCacheEnabled(false);
            currentView.destroyDrawingCache();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share: {
                // Without a bitmap the tap is ignored; otherwise the button is disabled before the
                // save or permission request starts.
                if (screenshotBitmap == null) {
                    break;
                } else {
                    shareButton.setEnabled(false);
                }

                // Storage permission is checked only below Android Q; on Q and later, or when
                // already granted, the save starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && !permissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionHelper.requestPermissions(14, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    saveScreenshot();
                }
                break;
            }
            case R.id.tv_close: {
                // Throttled taps on close are dropped before going back.
                if (CommonUtils.isClickThrottled(false)) {
                    return;
                }
                hostActivity.onBackPressed();
                break;
            }
        }
    }

    public final void saveScreenshot() {
        // Fields are copied into finals so the background callable uses the values as of this tap.
        final PictureSaver presenter = this.presenter;
        final Context context = getContext();
        final String goodsId = this.goodsId;
        final Bitmap screenshot = screenshotBitmap;
        final long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        // The stamp has the yyyyMMdd_HHmmss pattern in the device's default time zone, 15
        // characters, and is passed together with the millisecond time to
        // PictureSaver.savePicture.
        final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        // 画像の保存はバックグラウンドで行い、結果はメインスレッドで受け取る
        Observable.fromCallable(() -> PictureSaver.savePicture(goodsId, timestamp, screenshot, currentTimeMillis, context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> presenter.onSaved((String) result), error -> presenter.onSaveFailed(error),
                        NoOpAction.INSTANCE, NoOpConsumer.INSTANCE);
        // These events are sent when the save starts, not when it finishes.
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_ITEM_SCREEN_SHOT_SAVE, null, null);
        AnalyticsTracker.instance.track("screen_shot_save", null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-enables the share button that was disabled on tap, whatever the result.
        shareButton.setEnabled(true);

        // Acts only on API 23 and up while the helper is in the REQUESTING state: a first result
        // of PERMISSION_GRANTED saves, a denial or an empty result closes the screen, and
        // updateGrantState records the outcome afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permissionHelper.state == PermissionRequester.PermissionState.REQUESTING) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
            } else {
                hostActivity.onBackPressed();
            }
            permissionHelper.updateGrantState(permissions, grantResults);
        }
    }
}
