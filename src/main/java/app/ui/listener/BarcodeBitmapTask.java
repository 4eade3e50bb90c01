/*
 * Draws an EAN-13 barcode for one coupon row off the main thread, then hands the image to that
 * row's ImageView. doInBackground gets the full code from CommonUtils.appendCheckDigit and copies
 * the ZXing bit matrix pixel by pixel into a bitmap. onPostExecute then puts the bitmap into the
 * CouponItemView and clears its barcodeTask.
 */
package app.ui.listener;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.widget.CouponItemView;

public class BarcodeBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    public final CouponItemView itemView;
    public final String barcodeText;
    public final ImageView barcodeImage;

    public BarcodeBitmapTask(CouponItemView view, String text, ImageView image) {
        itemView = view;
        barcodeText = text;
        barcodeImage = image;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;
        // Text of 13 or more characters keeps only its first 12, so a 13-digit code loses its last
        // digit before appendCheckDigit runs. Shorter text is passed unchanged.
        String code = CommonUtils.appendCheckDigit(
                barcodeText.length() >= 13 ? barcodeText.substring(0, 12) : barcodeText);
        if (code != null) {
            int WIDTH = 570;
            int HEIGHT = 60;
            // The bitmap below is created at the same 570 x 60 size, and each of its pixels is set
            // from the matrix: set bits black, clear bits white.
            BitMatrix bitMatrix = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, WIDTH, HEIGHT, null);
            bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
            for (int x = 0; x < WIDTH; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        // Stays null when appendCheckDigit returned null. onPostExecute then sets a null image on
        // barcodeImage.
        return bmp;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        // The previous bitmap is recycled before the new one replaces it. Clearing barcodeTask marks
        // that no render is pending.
        if (itemView.bitmap != null) {
            itemView.bitmap.recycle();
            itemView.bitmap = null;
        }
        itemView.bitmap = result;
        barcodeImage.setImageBitmap(itemView.bitmap);
        itemView.barcodeTask = null;
    }
}
