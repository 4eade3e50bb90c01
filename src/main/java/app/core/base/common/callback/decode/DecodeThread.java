package app.core.base.common.callback.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.scan.ScanActivity;

/**
 * Decoding thread of the barcode scanner (ScanActivity). It runs its own Looper; readyLatch opens
 * once its handler exists. An R.id.decode message carries one preview frame (obj: the NV21 bytes,
 * arg1 and arg2: the preview width and height). The frame is turned upright (the preview is shown
 * rotated by 90 degrees), cut to the finder area and decoded with ZXing. The answer goes to the
 * activity's handler as R.id.decode_succeeded (obj: the code text) or R.id.decode_failed, so the
 * activity asks for the next frame. R.id.quit ends the thread.
 */
public class DecodeThread extends Thread {

    /** Scan type of the item lookup: product codes (JAN/EAN and UPC) only. */
    public static final String SCAN_TYPE_ITEM = "item_barcode";

    public final ScanActivity activity;
    public final String scanType;
    /** Opens when handler can take messages. */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /** Handler of this thread's Looper; set in run before readyLatch opens. */
    public Handler handler;

    private final MultiFormatReader reader = new MultiFormatReader();

    public DecodeThread(ScanActivity activity, String scanType) {
        this.activity = activity;
        this.scanType = scanType;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (SCAN_TYPE_ITEM.equals(scanType)) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this::handleMessage);
        readyLatch.countDown();
        Looper.loop();
    }

    private boolean handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
            return true;
        }
        if (message.what == R.id.quit) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
            return true;
        }
        return false;
    }

    /**
     * Decodes one frame and reports to the activity. Nothing is reported once the activity has
     * stopped scanning (its handler is null).
     */
    public void decode(byte[] data, int width, int height) {
        String text = decodeText(data, width, height);
        Handler target = activity.handler;
        if (target == null) {
            return;
        }
        if (text != null) {
            Message.obtain(target, R.id.decode_succeeded, text).sendToTarget();
        } else {
            Message.obtain(target, R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * The code text in the finder area of the frame, or null when none is found or the frame does
     * not match the given size.
     */
    public String decodeText(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // The preview is shown turned by 90 degrees clockwise (portrait), so the luminance plane
        // is turned the same way: a barcode held level on the screen then lies along the rows.
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                upright[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        int uprightWidth = height;
        int uprightHeight = width;
        Rect area = finderArea(uprightWidth, uprightHeight);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, uprightWidth,
                uprightHeight, area.left, area.top, area.width(), area.height(), false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * The finder view's area in frame coordinates: its place on the preview surface scaled to the
     * frame size. The whole frame when the views are not laid out yet.
     */
    public Rect finderArea(int frameWidth, int frameHeight) {
        Rect whole = new Rect(0, 0, frameWidth, frameHeight);
        View finder = activity.finderView;
        View preview = activity.previewSurface;
        if (finder == null || preview == null || preview.getWidth() == 0 || preview.getHeight() == 0
                || finder.getWidth() == 0 || finder.getHeight() == 0) {
            return whole;
        }
        int[] finderPos = new int[2];
        int[] previewPos = new int[2];
        finder.getLocationOnScreen(finderPos);
        preview.getLocationOnScreen(previewPos);
        float scaleX = (float) frameWidth / preview.getWidth();
        float scaleY = (float) frameHeight / preview.getHeight();
        Rect area = new Rect(
                (int) ((finderPos[0] - previewPos[0]) * scaleX),
                (int) ((finderPos[1] - previewPos[1]) * scaleY),
                (int) ((finderPos[0] - previewPos[0] + finder.getWidth()) * scaleX),
                (int) ((finderPos[1] - previewPos[1] + finder.getHeight()) * scaleY));
        // A finder partly outside the preview is cut to the frame; one wholly outside falls back
        // to the whole frame.
        if (!area.intersect(whole) || area.width() == 0 || area.height() == 0) {
            return whole;
        }
        return area;
    }
}
