/*
 * Runs a camera preview, passes one preview frame at a time to a background decode thread, and
 * when a barcode is decoded, looks up the product and returns it to the calling activity. onResume
 * sizes the viewfinder, starts the decode thread and starts the preview, either directly or from
 * surfaceCreated once the surface exists. startCameraPreview picks the preview size and focus
 * mode, schedules periodic autofocus and requests one frame, which onPreviewFrame forwards to the
 * decoder. handleMessage gets the decode outcome and either requests another frame or stops
 * scanning and sends the product request, whose answer arrives in notifyValue or notifyResult.
 * stopScanning, run from onPause, releases the timer, the camera and the decode thread.
 */
package jp.co.rentenor.crewmembersapp.activity.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.base.common.callback.decode.DecodeThread;
import app.camera.CameraParams;
import app.camera.SizeComparator;
import app.data.AnalyticsTracker;
import app.model.scan.ScanResultData;
import app.net.callback.SearchListener;
import app.store.request.BarcodeProductRequest;
import app.util.ApiException2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BannerActivity;
import jp.co.rentenor.crewmembersapp.view.MyFinderView;

public class ScanActivity extends BannerActivity implements SearchListener, SurfaceHolder.Callback, Handler.Callback, Camera.PreviewCallback {
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume and the dialog button read it to
     * choose between starting the preview at once and waiting for the surface callback. It is
     * boxed, so onCreate sets it to false before any read can unbox it.
     */
    public Boolean surfaceReady;
    public SurfaceView previewSurface;
    public CameraParams cameraConfig;
    public MyFinderView finderView;
    /**
     * Created together with handler; a null handler is the signal that the decode thread must be
     * built again, and stopScanning nulls both.
     */
    public DecodeThread decodeThread = null;
    public Handler handler = null;

    public Camera camera = null;
    public Timer autoFocusTimer;

    /**
     * When true, a decoded code is ignored and another frame is requested instead.
     */
    public boolean paused = false;

    /**
     * The activity registers itself as listener, so product lookup results come back through
     * notifyValue and notifyResult.
     */
    public BarcodeProductRequest session;

    /**
     * Inflated on each resume but attached to base_layout only while a product lookup is running;
     * removeOverlay detaches it.
     */
    public FrameLayout overlayView;

    public ImageView backButton;
    /**
     * Read from the "scan_type" extra and passed to each DecodeThread; only "item_barcode" lets
     * back navigation finish the activity and triggers the product request.
     */
    public String scanType = null;

    public ScanResultData scanResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.instance.track("scan",null);
        session = new BarcodeProductRequest(this.getApplicationContext());
        session.listener = this;
        // The window feature has to be requested before setContentView, which follows below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        surfaceReady = false;

        Intent intent = this.getIntent();
        if (intent != null) {
            scanType = intent.getStringExtra("scan_type");
        }
        FrameLayout view = (FrameLayout) this.getLayoutInflater().inflate(R.layout.view_scanner, null);
        setContentView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (session != null) {
            // Detaching the listener keeps a late response from calling back into a destroyed
            // activity.
            session.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraConfig = new CameraParams(this);
        finderView = (MyFinderView) findViewById(R.id.viewfinder_view);

        WindowManager display = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display displayLayout = display.getDefaultDisplay();
        int width = displayLayout.getWidth();
        int height = displayLayout.getHeight();

        // Reserves 25dp for the banner, so on a density of 3.0 the usable height shrinks by 75
        // pixels.
        int bannerHeight = (int) Math.ceil(getResources().getDisplayMetrics().density * 25.0f);

        height -= bannerHeight;

        // Layout is scaled from a 720x1184 reference; 22.5 + 675 + 22.5 = 720, so the box is
        // centred horizontally. On a 1080x1920 screen at density 3, height is 1845, ratioW 1.5 and
        // ratioH about 1.558, giving a 1012x631 box at left 33, top 502.
        float ratioW = width / 720.0f;
        float ratioH = height / 1184.0f;
        int barcodeAreaW = (int) ( 675 * ratioW );
        int barcodeAreaH = (int) ( 405 * ratioH );

        RelativeLayout.LayoutParams viewFinderLayout = new RelativeLayout.LayoutParams(barcodeAreaW, barcodeAreaH);
        int barCodeAreaTop = (int) ( 322.5f * ratioH );
        int barCodeAreaLeft = (int) ( 22.5f * ratioW );
        viewFinderLayout.setMargins( barCodeAreaLeft, barCodeAreaTop,0 ,0 );
        finderView.setLayoutParams(viewFinderLayout);

        ImageView scanArea = (ImageView) findViewById(R.id.scan_area);
        // The scan_area image gets the same size and margins so it lies exactly over the finder
        // view.
        RelativeLayout.LayoutParams foregroundLayout = new RelativeLayout.LayoutParams( barcodeAreaW, barcodeAreaH);
        foregroundLayout.setMargins(barCodeAreaLeft, barCodeAreaTop, 0, 0);
        scanArea.setLayoutParams(foregroundLayout);

        previewSurface = (SurfaceView) findViewById(R.id.preview_view);
        backButton = (ImageView) findViewById(R.id.back_button);

        overlayView = (FrameLayout) getLayoutInflater().inflate(R.layout.view_scan_overlay, null);

        // After stopScanning the handler is null, so each resume builds and starts a new decode
        // thread.
        if (handler == null) {
            handler = new Handler(this);
            decodeThread = new DecodeThread(this, scanType);
            decodeThread.start();
        }

        SurfaceHolder holder = previewSurface.getHolder();
        // If the surface survived the pause, the preview can start right away; otherwise the
        // callback is registered and surfaceCreated starts it.
        if (surfaceReady) {
            try {
                startCameraPreview(holder);
            } catch(IOException e) {
                // A camera that cannot be opened becomes a restart_preview message, which
                // handleMessage turns into the error dialog that ends the activity.
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For other scan types the back button does nothing.
                if (scanType.equals("item_barcode")) {
                    finish();
                    overridePendingTransition(0, R.anim.left_out);
                }
            }
        });
    }

    /**
     * Reuses an already open camera. Camera.open returns null when the device has no back-facing
     * camera, and that case is turned into an IOException for the callers.
     */
    public final void startCameraPreview(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
        }
        camera.setPreviewDisplay(holder);

        // 画面解像度（横長基準）とプレビューサイズを求める
        Camera.Parameters cameraParameters = camera.getParameters();
        Display screen = ((WindowManager) cameraConfig.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = screen.getWidth();
        int screenHeight = screen.getHeight();
        // Camera preview sizes are listed in landscape, so the screen size is put into landscape
        // order before it is compared with them.
        if (screenWidth < screenHeight) {
            int swap = screenWidth;
            screenWidth = screenHeight;
            screenHeight = swap;
        }
        cameraConfig.screenResolution = new Point(screenWidth, screenHeight);
        new StringBuilder("Screen resolution: ").append(cameraConfig.screenResolution).toString();
        Point screenResolution = cameraConfig.screenResolution;
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        Point previewSize = null;
        if (supportedPreviewSizes != null) {
            // Copied because the list is sorted and pruned below.
            List<Camera.Size> sizes = new ArrayList<>(supportedPreviewSizes);
            // The order from SizeComparator decides which size is used when no size matches
            // the screen exactly.
            Collections.sort(sizes, new SizeComparator(cameraConfig));
            StringBuilder sizeList = new StringBuilder();
            for (Camera.Size size : sizes) {
                sizeList.append(size.width);
                sizeList.append('x');
                sizeList.append(size.height);
                sizeList.append(' ');
            }
            double screenAspectRatio = (double) screenResolution.x / screenResolution.y;
            String sizeMessage = null;
            Iterator<Camera.Size> iterator = sizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = iterator.next();
                int sizeWidth = size.width;
                int sizeHeight = size.height;
                // 小さすぎるサイズ、画面と縦横比が合わないサイズは除外する
                if (sizeWidth * sizeHeight < 153600) {
                    iterator.remove();
                    continue;
                }
                boolean portrait = sizeWidth < sizeHeight;
                int longSide = portrait ? sizeHeight : sizeWidth;
                int shortSide = portrait ? sizeWidth : sizeHeight;
                // Keeps sizes within 0.15 of the screen's aspect ratio; with a 1920x1080 screen
                // (1.778), 1280x720 stays and 640x480 (1.333) is removed.
                if (Math.abs((double) longSide / shortSide - screenAspectRatio) > 0.15) {
                    iterator.remove();
                    continue;
                }
                // An exact match ends the loop early; sizes after it are left unfiltered but no
                // longer matter because previewSize is set.
                if (longSide == screenResolution.x && shortSide == screenResolution.y) {
                    previewSize = new Point(sizeWidth, sizeHeight);
                    sizeMessage = "Found preview size exactly matching screen size: ";
                    break;
                }
            }
            // Without an exact match, the first remaining size in comparator order is used; if
            // every size was removed, the camera's current preview size is kept.
            if (previewSize == null) {
                if (!sizes.isEmpty()) {
                    Camera.Size largest = sizes.get(0);
                    previewSize = new Point(largest.width, largest.height);
                    sizeMessage = "Using largest suitable preview size: ";
                } else {
                    Camera.Size defaultSize = cameraParameters.getPreviewSize();
                    previewSize = new Point(defaultSize.width, defaultSize.height);
                    sizeMessage = "No suitable preview sizes, using default: ";
                }
            }
            new StringBuilder(sizeMessage).append(previewSize).toString();
        } else {
            Camera.Size defaultSize = cameraParameters.getPreviewSize();
            previewSize = new Point(defaultSize.width, defaultSize.height);
        }
        cameraConfig.cameraResolution = previewSize;
        new StringBuilder("Camera resolution: ").append(cameraConfig.cameraResolution).toString();

        // Rotates only the on-screen preview by 90 degrees; the frame bytes delivered to
        // onPreviewFrame keep the camera's own orientation.
        camera.setDisplayOrientation(90);
        Camera.Parameters p = camera.getParameters();
        if (p != null) {
            p.flatten();

            // focus
            String focusMode = CameraParams.findSupportedValue(p.getSupportedFocusModes(), "auto");
            if (focusMode == null) {
                focusMode = CameraParams.findSupportedValue(p.getSupportedFocusModes(), "macro", "edof");
            }
            if (focusMode != null) {
                p.setFocusMode(focusMode);
            }

            // Decode messages describe each frame using cameraResolution, so the preview size set
            // here must be that same value.
            p.setPreviewSize(cameraConfig.cameraResolution.x, cameraConfig.cameraResolution.y);
            camera.setParameters(p);
        }

        camera.startPreview();

        // At most one timer exists until stopScanning cancels it; it triggers autofocus 500 ms
        // after start and then every 2500 ms.
        if (autoFocusTimer == null) {
            autoFocusTimer = new Timer(false);

            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Copying the field gives the null check and the call the same reference, so
                    // releasing the camera on the main thread cannot leave a null camera between
                    // them.
                    Camera target = camera;
                    if (target == null) {
                        return;
                    }
                    try {
                        target.autoFocus(null);
                    } catch (RuntimeException e) {
                        // ignore: the camera was released while this run was in progress
                    }
                }
            }, 500, 2500);
        }

        // A one-shot callback delivers a single frame; handleMessage re-arms it after each failed
        // decode, so frames are never queued faster than the decoder consumes them.
        camera.setOneShotPreviewCallback(this);
    }

    /**
     * Cancels the timer before releasing the camera so no autofocus run starts on a released
     * camera; then stops the decode thread.
     */
    public final void stopScanning() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // Clearing the handler also tells onResume and the dialog button to create a new decode
        // thread.
        handler = null;

        // decodeThread のOSリソースを確実に開放する
        if (decodeThread != null) {
            try {
                // decodeThread の準備完了を待って
                decodeThread.readyLatch.await();
            } catch (InterruptedException e) {
                // ignore
            }
            // decodeThread のハンドラに、終了するようメッセージを送信する
            Message quit = Message.obtain(decodeThread.handler, R.id.quit);
            quit.sendToTarget();
            try { // 最長 0.5 秒待つ
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // ignore
            }
            decodeThread = null;
        }

        // If the surface was never created, the callback still registered by onResume is removed
        // so it cannot start a preview after the pause.
        if (!surfaceReady) {
            SurfaceHolder holder = previewSurface.getHolder();
            holder.removeCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting the preview twice for the same surface.
        if (!surfaceReady) {
            surfaceReady = true;
            try {
                startCameraPreview(holder);
            } catch (IOException e) {
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then registers the callback again instead of starting the preview
        // directly.
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decodeThread != null) {
            try {
                // decodeThread の準備完了を待って
                decodeThread.readyLatch.await();
            } catch (InterruptedException e) {
                // ignore
            }
            Handler decodeHandler = decodeThread.handler;
            // The frame width and height travel as arg1 and arg2 and the raw bytes as obj.
            decodeHandler.obtainMessage(R.id.decode, cameraConfig.cameraResolution.x, cameraConfig.cameraResolution.y, data).sendToTarget();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera and the decode thread are given up on every pause and rebuilt in onResume.
        stopScanning();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                // Dialog 1 ends the activity when its button is pressed.
                removeOverlay();
                showDialog(1); // エラー発生
                break;
            case R.id.decode_succeeded:
                String code = (String) message.obj;
                // A successful decode stops scanning and shows the overlay; only the
                // "item_barcode" type then sends the product request, whose answer removes the
                // overlay again.
                if (!paused) {
                    stopScanning();
                    FrameLayout frame = (FrameLayout) findViewById(R.id.base_layout);
                    frame.addView(overlayView);
                    if (scanType.equals("item_barcode")) {
                        session.requestWithAuthCheck(false, 0, code);
                    }
                    return false;
                }
                // While paused, the code is dropped and the next frame is requested.
                camera.setOneShotPreviewCallback(this);
                break;
            case R.id.decode_failed:
                // After stopScanning the camera is null, so a decode reply that arrives late is
                // ignored.
                if (camera == null) {
                    return false;
                } else {
                    camera.setOneShotPreviewCallback(this);
                }
                break;
            default:
                break;
        }


        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (scanType.equals("item_barcode")) {
                    finish();
                    overridePendingTransition(0, R.anim.left_out);
                }
                // Back is always consumed; it only closes the activity for "item_barcode".
                return true; //super.onKeyDown()を呼ばない
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public final void removeOverlay() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.base_layout);
        frame.removeView(overlayView);
    }

    @Override
    public void notifyResult(String commandName, ApiException2 exception) {
        // Any error for the barcode lookup is shown as the not-found dialog.
        if (commandName.equals("ACTION_PRODUCTS_BARCODE")) {
            removeOverlay();
            showDialog(4);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The overlay is removed before any dialog is built. Activity dialogs are cached per id,
        // so this runs only the first time each id is shown.
        removeOverlay();
        String message = null;
        boolean finishNeeded = false;
        switch (id) {
            case 1:
                finishNeeded = true;
                message = "エラーが発生しました";
                break;
            case 2:
                message = getString(R.string.NO_EXISTENCE);
                break;
            case 3:
                message = getString(R.string.SEARCH_ERROR);
                break;
            case 4:
                message = getString(R.string.NOT_FOUND_ITEM);
                break;
            case 5:
                message = getString(R.string.SERVER_ERROR);
                break;
            default:
                break;
        }
        // Ids outside 1 to 5 get no dialog.
        if (id < 1 || id > 5) {
            return null;
        }

        AlertDialog.Builder dialogBld = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.warnig_dialog_1, null);
        TextView dlTv = (TextView) dialogLayout.findViewById(R.id.warning_text);
        dlTv.setText(message);
        // Copied to a final local so the button listener can read it.
        final boolean errorCapture = finishNeeded;
        dialogBld.setView(dialogLayout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog 1 ends the activity; every other dialog restarts scanning with the same
                // steps as onResume.
                if (errorCapture) {
                    if (scanType.equals("item_barcode")) {
                        finish();
                        overridePendingTransition(0, R.anim.left_out);
                    }
                } else {
                    if (handler == null) {
                        handler = new Handler(ScanActivity.this);
                        decodeThread = new DecodeThread(ScanActivity.this, scanType);
                        decodeThread.start();
                    }

                    SurfaceHolder holder = previewSurface.getHolder();
                    if (surfaceReady) {
                        try {
                            startCameraPreview(holder);
                        } catch(IOException e) {
                            Message message = Message.obtain(handler, R.id.restart_preview);
                            message.sendToTarget();
                        }
                    } else {
                        holder.addCallback(ScanActivity.this);
                        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    }
                }
            }
        });
        final AlertDialog dialog = dialogBld.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void notifyValue(String commandName, Object value) {
        if (commandName.equals("ACTION_PRODUCTS_BARCODE")) {
            // The decoded product is copied into a new object, attached as "RESULT_BARCODE_DATA"
            // and returned with RESULT_OK before the activity finishes.
            scanResult = new ScanResultData();
            scanResult.copyFrom((ScanResultData)value);
            removeOverlay();
            Intent intent = new Intent();
            intent.putExtra("RESULT_BARCODE_DATA", scanResult);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
