/*
 * Collects static helpers used across the app's screens: enum code tables for product categories,
 * member ranks and permission states, text conversions such as half-width to full-width katakana,
 * barcode check digits, date and price formatting and image URL normalization, and Android helpers
 * for the camera and document chooser, keyboard, dialogs, fonts and view trees. Apart from the
 * enum methods, every method is static and independent of the others. The shared state a caller
 * must respect is the static clickLocked flag, which isClickThrottled sets and a delayed Handler
 * callback clears. launchImageCapture and handleFileChooserResult work as a pair: the caller keeps
 * the URI returned by the first and passes it to the second when the chooser returns.
 * findRangeIndex turns prices into indices into AppConstants.priceSteps, and formatPriceRange
 * turns those indices back into text.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.storage.AppPreferences;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that stores most common functions
 */

@SuppressLint("NewApi")
public class CommonUtils {

    /**
     * Category filter values, each carrying the string code stored in its code field; ALL uses
     * "0".
     */
    public enum ProductCategory {
        ALL("0"),
        MENS("1010"),
        WOMENS("1020"),
        LIFESTYLE("1030");

        public String code;
        private ProductCategory(String category) {
            this.code = category;
        }
    }

    /**
     * Member ranks with two-digit string codes that step by ten from "00" to "50", in ascending
     * order of level.
     */
    public enum MemberRank {
        WHITE("00"), BRONZE("10"), SILVER("20"), GOLD("30"), PLATINUM("40"), DIAMOND("50");

        public String code;
        private MemberRank(String rank) {
            this.code = rank;
        }
        /**
         * Scans values() in declaration order and returns the first rank whose code matches. An
         * unknown code or a null code falls through to WHITE, because equals(null) is false for
         * every rank.
         */
        public static MemberRank fromCode(String code) {
            for (MemberRank rank : MemberRank.values()) {
                if (rank.code.equals(code)) {
                    return rank;
                }
            }
            return WHITE;
        }
        /**
         * Maps each rank to 0 (WHITE) through 5 (DIAMOND). These numbers match declaration order,
         * so they can be compared to decide which rank is higher.
         */
        public int getLevel() {
            switch (this) {
                case WHITE:
                    return 0;
                case BRONZE:
                    return 1;
                case SILVER:
                    return 2;
                case GOLD:
                    return 3;
                case PLATINUM:
                    return 4;
                case DIAMOND:
                    return 5;
                default:
                    return 0;
            }
        }
        /**
         * Returns the katakana name when the language is JPN. For ENG or a null language it
         * returns the upper-case English name.
         */
        public String getLabel(Language language) {
            String label = "";
            switch (this) {
                case WHITE:
                    label = language == Language.JPN ? "ホワイト" : "WHITE";
                    break;
                case BRONZE:
                    label = language == Language.JPN ? "ブロンズ" : "BRONZE";
                    break;
                case SILVER:
                    label = language == Language.JPN ? "シルバー" : "SILVER";
                    break;
                case GOLD:
                    label = language == Language.JPN ? "ゴールド" : "GOLD";
                    break;
                case PLATINUM:
                    label = language == Language.JPN ? "プラチナム" : "PLATINUM";
                    break;
                case DIAMOND:
                    label = language == Language.JPN ? "ダイヤモンド" : "DIAMOND";
                    break;
            }
            return label;
        }
    }

    public enum Gender {NONE, MEN, WOMEN}
    public enum Language {JPN, ENG}

    /**
     * Tri-state record of a permission's status, with codes "0" (unknown), "1" (denied) and "2"
     * (allowed).
     */
    public enum PermissionState {
        UNKNOWN("0"), DENIED("1"), ALLOWED("2");

        public String code;

        PermissionState(String status) {
            this.code = status;
        }
    }

    /**
     * Check if we have camera and storage permissions
     * @param activity
     * @return true when camera and storage permissions are granted
     */
    public static boolean hasCameraPermission(RenteNorActivity activity) {
        // && binds tighter than ||, so the result is true on any API level below 23, and on newer
        // levels only when both CAMERA and WRITE_EXTERNAL_STORAGE pass the activity's
        // permissionRequester check.
        return !CommonUtils.isRuntimePermissionRequired()
                || activity.permissionRequester.hasPermission(Manifest.permission.CAMERA)
                && activity.permissionRequester.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Check if the stored expiry time has passed
     * @param context
     * @return boolean
     */
    public static boolean isExpired(Context context) {
        // Reads the "expires" string from the default shared preferences. If the key is missing,
        // the method reports expired.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String expires = preferences.getString("expires", null);
        if(expires != null){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The stored value and the current time share the zero-padded, 24-hour "yyyy/MM/dd
            // HH:mm:ss" layout, so plain string order matches time order. A stored value still
            // later than now means not yet expired; an equal or earlier value means expired.
            if(expires.compareTo(sdf.format(date)) > 0) {
                return false;
            }
        }
        return true;
    }
    /**
     * Prepares a destination for a new camera photo and shows a chooser offering the camera or a
     * document picker. It returns the photo's URI so the caller can use it when the camera writes
     * there and the result Intent carries no data URI.
     */
    public static Uri launchImageCapture(Activity activity){

        long timestamp = System.currentTimeMillis();
        // The millisecond timestamp gives each capture its own name, for example
        // "IMG_1700000000000.jpg".
        String filename = "IMG_" + String.valueOf(timestamp) + ".jpg";
        Uri outputUri;
        // Below API 29 (scoped storage) the photo goes into a subfolder of the public Pictures
        // directory and is exposed through a FileProvider content URI. A raw file URI would not be
        // readable by the camera app.
        if (Build.VERSION.SDK_INT < 29) {
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "exampleApp");
            if (!mediaStorageDir.exists()) {
                // Creates the subfolder on first use; the camera cannot write into a directory
                // that does not exist.
                mediaStorageDir.mkdirs();
            }
            String mPath = mediaStorageDir.getAbsolutePath() + File.separator + filename;
            File file = new File(mPath);
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            outputUri = FileProvider.getUriForFile(activity,
                    "jp.co.rentenor.crewmembersapp", file);
        } else {
            // On API 29 and later a MediaStore row is inserted instead. RELATIVE_PATH, which only
            // exists from API 29, places the image under Pictures, and the returned content URI is
            // where the camera writes.
            File file = new File(filename);
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.TITLE, filename);
            image.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/examplestore");
            image.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
            if (file.exists()) {
                image.put(MediaStore.Images.Media.SIZE, file.length());
            }
            // insert can return null if the provider rejects the row. In that case the capture
            // intent carries a null output URI.
            outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    image);
        }

        // Camera.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Grants the receiving camera app read and write access to the output URI, which it needs
        // in order to save the photo there.
        captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(captureIntent, "Image Chooser");

        // Offer the document picker alongside the camera.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{galleryIntent});
        // Request code 18 is what the calling activity's onActivityResult must match before it
        // hands the result to handleFileChooserResult.
        activity.startActivityForResult(chooserIntent, 18);

        return outputUri;
    }
    /**
     * Left-pads numeric shop codes with zeros. A code of one to four characters grows to six (for
     * example "12" becomes "000012"), while a null, empty, five-character or longer code is
     * returned unchanged.
     */
    public static String normalizeShopCode(String code) {
        if(!TextUtils.isEmpty(code) && code.length()<5) {
            String zeroes = "";

            // The bound 6 - code.length() is read again on every pass, but code is only reassigned
            // after the loop, so it stays fixed. For "123" the loop runs three times.
            for(int i=0; i<6-code.length(); i++) {
                zeroes += "0";
            }
            code = zeroes + code;
        }
        return code;
    }

    /**
     * Half-width katakana that can take a voiced mark. Entry i lines up with entry i of
     * halfDakuten, which holds the full-width voiced form, so an index found here picks the result
     * there.
     */
    private static final char[] dakuten = { 'ｶ', 'ｷ', 'ｸ', 'ｹ',
                            'ｺ', 'ｻ', 'ｼ', 'ｽ',
                            'ｾ', 'ｿ', 'ﾀ', 'ﾁ',
                            'ﾂ', 'ﾃ', 'ﾄ', 'ﾊ',
                            'ﾋ', 'ﾌ', 'ﾍ', 'ﾎ',
                            'ｳ'};

    private static final char[] halfDakuten = { 'ガ', 'ギ', 'グ', 'ゲ',
                            'ゴ', 'ザ', 'ジ', 'ズ',
                            'ゼ', 'ゾ', 'ダ', 'ヂ',
                            'ヅ', 'デ', 'ド', 'バ',
                            'ビ', 'ブ', 'ベ', 'ボ',
                            'ヴ'};


    /**
     * Half-width ha-row katakana that can take the semi-voiced mark. Entry i lines up with entry i
     * of fullDakuten.
     */
    private static final char[] hanDakuten = { 'ﾊ', 'ﾋ', 'ﾌ', 'ﾍ', 'ﾎ' };


    private static final char[] fullDakuten = { 'パ', 'ピ', 'プ', 'ペ', 'ポ'};

    /**
     * Linear search returning the index of t in dakuten, or -1. Every caller passes a character
     * that is in the table, so the result is always a valid index.
     */
    private static int searchDakuten( char t ) {
        for( int i = 0; i < dakuten.length; i ++ ) {
            if( dakuten[i] == t ) return i;
        }
        return -1;
    }


    /**
     * Same search over hanDakuten. It is only called with the five ha-row characters, so it never
     * returns -1 for those calls.
     */
    private static int searchHanDakuten( char t ) {
        for( int i = 0; i < hanDakuten.length; i ++ ) {
            if( hanDakuten[i] == t ) return i;
        }
        return -1;
    }


    /**
     * Converts half-width katakana (U+FF66–U+FF9F) to full-width katakana and passes every other
     * character through unchanged. A null or empty input gives "".
     */
    public static final String toFullWidthKana( String half ) {

        if( half == null || half.length() <= 0 ) return "";

        StringBuilder builder = new StringBuilder();
        // A one-element buffer holding the character chosen for the current position; each case
        // overwrites it before the append below.
        char[] c = new char[1];

        final int len = half.length();
        for ( int i = 0; i < len; i ++ ) {

            char code = half.charAt( i );
            // Looks one character ahead for a half-width voiced mark (U+FF9E) or semi-voiced mark
            // (U+FF9F). The length check keeps charAt from running past the end on the last
            // character.
            boolean dakutenBool = (i + 1 < half.length()) && half.charAt( i + 1 ) == 0xff9e;
            boolean handakutenBool = (i + 1 < half.length()) && half.charAt( i + 1 ) == 0xff9f;
            switch (code) {
                case 0xff66: // ヲ
                    c[0] = 0x30f2; break;

                case 0xff67: // ァ
                    c[0] = 0x30a1; break;

                case 0xff68: // ィ
                    c[0] = 0x30a3; break;

                case 0xff69: // ゥ
                    c[0] = 0x30a5; break;

                case 0xff6a: // ェ
                    c[0] = 0x30a7; break;

                case 0xff6b: // ォ
                    c[0] = 0x30a9; break;

                case 0xff6c: // ャ
                    c[0] = 0x30e3; break;

                case 0xff6d: // ュ
                    c[0] = 0x30e5; break;

                case 0xff6e: // ョ
                    c[0] = 0x30e7; break;

                case 0xff6f: // ッ
                    c[0] = 0x30c3; break;

                case 0xff70: // ー
                    c[0] = 0x30fc; break;

                case 0xff71: // ア
                    c[0] = 0x30a2; break;

                case 0xff72: // イ
                    c[0] = 0x30a4; break;

                case 0xff73: // ウ
                    // A following voiced mark merges into the base, and i++ consumes it so it is
                    // not emitted again. For example "ｳﾞ" becomes one character, ヴ, and "ｶﾞ"
                    // becomes ガ.
                    if (dakutenBool) {
                        // ヴ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｳ' )]; break;
                    } else {
                        c[0] = 0x30a6;
                    }
                    break;

                case 0xff74: // エ
                    c[0] = 0x30a8; break;

                case 0xff75: // オ
                    c[0] = 0x30aa; break;

                case 0xff76: // カ
                    if (dakutenBool) {
                        // ガ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｶ' )];
                    } else {
                        c[0] = 0x30ab;
                    }
                    break;

                case 0xff77: // キ
                    if (dakutenBool) {
                        // ギ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｷ' )];
                    }
                    else c[0] = 0x30ad;
                    break;

                case 0xff78: // ク
                    if (dakutenBool) {
                        // グ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｸ' )];
                    }
                    else c[0] = 0x30af;
                    break;

                case 0xff79: // ケ
                    if (dakutenBool) {
                        // ゲ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｹ' )];
                    }
                    else c[0] = 0x30b1;
                    break;

                case 0xff7a: // コ
                    if (dakutenBool) {
                        // ゴ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｺ' )];
                    }
                    else c[0] = 0x30b3;
                    break;

                case 0xff7b: // サ
                    if (dakutenBool) {
                        // ザ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｻ' )];
                    }
                    else c[0] = 0x30b5;
                    break;

                case 0xff7c: // シ
                    if (dakutenBool) {
                        // ジ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｼ' )];
                    }
                    else c[0] = 0x30b7;
                    break;

                case 0xff7d: // ス
                    if (dakutenBool) {
                        // ズ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｽ' )];
                    }
                    else c[0] = 0x30b9;
                    break;

                case 0xff7e: // セ
                    if (dakutenBool) {
                        // ゼ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｾ' )];
                    }
                    else c[0] = 0x30bb;
                    break;

                case 0xff7f: // ソ
                    if (dakutenBool) {
                        // ゾ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ｿ' )];
                    }
                    else c[0] = 0x30bd;
                    break;

                case 0xff80: // タ
                    if (dakutenBool) {
                        // ダ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾀ' )];
                    }
                    else c[0] = 0x30bf;
                    break;

                case 0xff81: // チ
                    if (dakutenBool) {
                        // ヂ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾁ' )];
                    }
                    else c[0] = 0x30c1;
                    break;

                case 0xff82: // ツ
                    if (dakutenBool) {
                        // ヅ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾂ' )];
                    }
                    else c[0] = 0x30c4;
                    break;

                case 0xff83: // テ
                    if (dakutenBool) {
                        // デ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾃ' )];
                    }
                    else c[0] = 0x30c6;
                    break;

                case 0xff84: // ト
                    if (dakutenBool) {
                        // ド
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾄ' )];
                    }
                    else c[0] = 0x30c8;
                    break;

                case 0xff85: // ナ
                    c[0] = 0x30ca; break;

                case 0xff86: // ニ
                    c[0] = 0x30cb; break;

                case 0xff87: // ヌ
                    c[0] = 0x30cc; break;

                case 0xff88: // ネ
                    c[0] = 0x30cd; break;

                case 0xff89: // ノ
                    c[0] = 0x30ce; break;

                // The ha row accepts both marks. The voiced mark is tested first, so "ﾊﾞ" gives バ
                // and "ﾊﾟ" gives パ through the fullDakuten table.
                case 0xff8a: // ハ
                    if (dakutenBool) {
                        // バ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾊ' )];
                    }
                    // パ
                    else if( handakutenBool ) {
                        i ++;
                        c[0] = fullDakuten[searchHanDakuten( 'ﾊ' )];
                    }
                    else c[0] = 0x30cf;
                    break;

                case 0xff8b: // ヒ
                    if (dakutenBool) {
                        // ビ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾋ' )];
                    }
                    // ピ
                    else if( handakutenBool ) {
                        i ++;
                        c[0] = fullDakuten[searchHanDakuten( 'ﾋ' )];
                    }
                    else c[0] = 0x30d2;
                    break;

                case 0xff8c: // フ
                    if (dakutenBool) {
                        // ブ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾌ' )];
                    }
                    // プ
                    else if( handakutenBool ) {
                        i ++;
                        c[0] = fullDakuten[searchHanDakuten( 'ﾌ' )];
                    }
                    else c[0] = 0x30d5;
                    break;

                case 0xff8d: // ヘ
                    if (dakutenBool) {
                        // ベ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾍ' )];
                    }
                    // ペ
                    else if( handakutenBool ) {
                        i ++;
                        c[0] = fullDakuten[searchHanDakuten( 'ﾍ' )];
                    }
                    else c[0] = 0x30d8;
                    break;

                case 0xff8e: // ホ
                    if (dakutenBool) {
                        // ボ
                        i ++;
                        c[0] = halfDakuten[searchDakuten( 'ﾎ' )];
                    }
                    // ポ
                    else if( handakutenBool ) {
                        i ++;
                        c[0] = fullDakuten[searchHanDakuten( 'ﾎ' )];
                    }
                    else c[0] = 0x30db;
                    break;

                case 0xff8f: // マ
                    c[0] = 0x30de; break;

                case 0xff90: // ミ
                    c[0] = 0x30df; break;

                case 0xff91: // ム
                    c[0] = 0x30e0; break;

                case 0xff92: // メ
                    c[0] = 0x30e1; break;

                case 0xff93: // モ
                    c[0] = 0x30e2; break;

                case 0xff94: // ヤ
                    c[0] = 0x30e4; break;

                case 0xff95: // ユ
                    c[0] = 0x30e6; break;

                case 0xff96: // ヨ
                    c[0] = 0x30e8; break;

                case 0xff97: // ラ
                    c[0] = 0x30e9; break;

                case 0xff98: // リ
                    c[0] = 0x30ea; break;

                case 0xff99: // ル
                    c[0] = 0x30eb; break;

                case 0xff9a: // レ
                    c[0] = 0x30ec; break;

                case 0xff9b: // ロ
                    c[0] = 0x30ed; break;

                case 0xff9c: // ワ
                    c[0] = 0x30ef; break;

                case 0xff9d: // ン
                    c[0] = 0x30f3; break;

                // A mark that does not follow a base it can combine with, such as a leading ﾞ,
                // stays as the half-width mark instead of being dropped.
                case 0xff9e: // ﾞ
                    c[0] = 0xff9e; break;

                case 0xff9f: // ﾟ
                    c[0] = 0xff9f; break;

                // Anything outside the half-width katakana block, including ASCII and full-width
                // text, is copied as is.
                default:
                    c[0] = code; break;
            }

            builder.append( c[0] );
        }

        return builder.toString();
    }

    /**
     * Appends a 13th check digit to a 12-digit code using the weighting in the loop below. Any
     * other length returns null, and a non-digit character makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static String appendCheckDigit(String code) {
        if(code.length()!=12) {
            return null;
        }
        int i, odd=0, even=0, check = 0;
        for(i=0; i<12; i++){
            int digit = Integer.parseInt(code.substring(i, i+1));
            // Even indices (first, third, fifth digit, and so on) have weight 1; odd indices are
            // summed separately and given weight 3 below. The i==0 test is already covered by i%2
            // == 0.
            if(i==0 || i%2 == 0)
                odd += digit;
            else
                even += digit;
        }
        // For "490123456789" the weight-1 sum is 4+0+2+4+6+8 = 24 and the weight-3 sum is
        // 9+1+3+5+7+9 = 34. Then 34*3+24 = 126, and 126 % 10 = 6, so the check digit is 10-6 = 4,
        // giving "4901234567894". A remainder of 0 keeps a check digit of 0.
        check = (even * 3 + odd) % 10;
        if(check > 0) {
            check = 10 - check;
        }
        code += check;
        return code;
    }

    /**
     * Set the showImage object with image size based on the screen width
     * @param activity
     * @param showImage
     */
    public static void computeImageSize(Activity activity, Point showImage, String imgWidth, String imgHeight) {

        // A null activity leaves showImage untouched.
        if(activity != null) {
            Point screen = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(screen);
            int resourceId = R.dimen.flipview_dot_padding;
            int padding = activity.getResources().getDimensionPixelSize(resourceId);
            // Each image takes half the screen width minus the dot padding, which fits two images
            // side by side.
            showImage.x = screen.x/2 - padding;
            // Missing dimensions fall back to 247 by 300. A non-numeric string makes
            // Integer.valueOf throw NumberFormatException.
            int width = TextUtils.isEmpty(imgWidth) ? 247 : Integer.valueOf(imgWidth);
            int height = TextUtils.isEmpty(imgHeight) ? 300 : Integer.valueOf(imgHeight);
            // Keeps the source aspect ratio. With a 1080-pixel screen, 20 pixels of padding and a
            // 247x300 source, x = 520 and y = (int)(300 * 520/247) = 631.
            showImage.y = (int) (height * ((float)showImage.x/width));

            String log = "imgWidth=" + imgWidth +
                    " imgHeight=" + imgHeight +
                    "showImage=" + showImage;
        }
    }

    /**
     * Maps the rank codes "10" through "40" (the same codes as MemberRank BRONZE to PLATINUM) to
     * label resources. Any other code, including "00" and "50", returns 0, meaning no resource,
     * and a null rank throws NullPointerException from the switch.
     */
    public static int getRankStringRes(String rank) {
        int ret = 0;
        switch (rank) {
            case "10" :
                ret = R.string.label_nanostamp_rank2;
                break;
            case "20" :
                ret = R.string.label_nanostamp_rank3;
                break;
            case "30" :
                ret = R.string.label_nanostamp_rank4;
                break;
            case "40" :
                ret = R.string.label_nanostamp_rank5;
                break;
        }
        return ret;
    }

    /**
     * Returns 0 for a null, empty or non-numeric string, and also for values outside the int
     * range, since those throw NumberFormatException too.
     */
    public static int parseIntSafe(String size) {
        int ret = 0;
        try {
            if(!TextUtils.isEmpty(size)) {
                ret = Integer.valueOf(size);
            }
        } catch(NumberFormatException ne) {

        }
        return ret;
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS skips hiding when the keyboard was forced open by the user. The EditText
        // only supplies its window token.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Treats an empty string and the sentinel dates "1800/01/01" and "1800/1/1" as meaning no
     * date.
     */
    public static boolean isNullDate(String date) {
        return TextUtils.isEmpty(date) || TextUtils.equals(date, "1800/01/01")
                || TextUtils.equals(date, "1800/1/1");
    }
    public static boolean isLocationEnabled(Context context){
        int locationMode = 0;
        try {
            // If the LOCATION_MODE setting cannot be read, locationMode stays 0, which equals
            // LOCATION_MODE_OFF, so the method reports location as disabled.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }

    public static boolean isRuntimePermissionRequired() {
        // Runtime permission prompts exist from API 23 onward, which is every version newer than
        // LOLLIPOP_MR1 (API 22).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isDeviceIdMissing(Context context) {
        // Reads the stored access token and treats a null or empty value as missing.
        String deviceId = AppPreferences.getAccessToken(context);
        return (deviceId == null || deviceId.equals(""));
    }

    /**
     * Delivers a file chooser result to a WebView file callback. A null callback means nothing is
     * waiting, so the method returns without doing anything.
     */
    public static void handleFileChooserResult(Intent data, int resultCode, ValueCallback<Uri[]> filePathCallback, Uri imgUri) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // -1 is Activity.RESULT_OK. For any other result code the callback receives null, which
        // tells the WebView the selection was cancelled.
        if (-1 == resultCode) {
            // When the result carries no data URI, the photo came from the camera and was written
            // to imgUri, the URI returned by launchImageCapture. Otherwise data.getData() is the
            // document the user picked.
            boolean imageSelected = (data == null || data.getData() == null);
            if (imageSelected) {
                result = new Uri[]{imgUri};
            } else {
                result = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(result);
    }
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        // Only changes opacity (full versus half). The view's enabled state and click handling are
        // left untouched. A null view is ignored.
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }
    public static void setViewVisible(View view, boolean visible) {
        // GONE removes the view from layout entirely, so its space collapses instead of staying
        // blank as it would with INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public static void showMessageDialog(Context context, String message) {
        // A cancelable dialog with an empty title and a single OK button that only dismisses it.
        // The context must be able to show windows, such as an Activity.
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> dialog1.dismiss())
                .show();
    }
    /**
     * Returns false instead of throwing when the VIEW intent cannot be started, for example when
     * no app can handle the URL.
     */
    public static boolean openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //helper function for try catch integer
    public static int parseIntOrDefault(String val, int defaultVal) {

        // Returns defaultVal for null, empty, non-numeric or out-of-range input. Catching
        // Throwable also covers anything else thrown while parsing.
        int parsedInt = defaultVal;
        try{
            parsedInt = Integer.parseInt(val);
        }catch(Throwable t){
        }
        return parsedInt;
    }

    public static boolean isNumeric(String s) {
        // Requires one or more ASCII digits and nothing else. Signs, spaces, decimal points and
        // the empty string all give false.
        return s != null && s.matches("^[0-9]+$");
    }

    //helper function to detach all the images for GC
    public static void releaseImages(View v) {
        // Walks the view tree depth-first and clears every ImageView's drawable, so the views stop
        // holding references to their images.
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        }
        if (v instanceof ViewGroup) {

            ViewGroup v1 = (ViewGroup) v;
            for (int i = 0; i < v1.getChildCount(); i++) {
                releaseImages(v1.getChildAt(i));
            }
        }
    }
    /**
     * whether clicks are currently locked
     */
    public static  boolean clickLocked = false;

    /**
     * Determine whether the current is fast click
     */
    public static boolean isClickThrottled(boolean isCoffee) {
        // Returns true when a previous click is still inside its lock window. Otherwise it takes
        // the lock, schedules its release and returns false, so only the first of a burst of
        // clicks goes through.
        if (clickLocked) {
            return true;
        }

        clickLocked = true;

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. The unlock then runs on that same thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        };
        if(isCoffee) {
            // Calls with isCoffee hold the lock for 500 ms; all other calls hold it for 300 ms.
            // Any call made while the lock is held is rejected, whichever flag it passes.
            handler.postDelayed(runnable, 500);
        } else {
            handler.postDelayed(runnable, 300);
        }
        return false;
    }

    /**
     * Formats an eight-character yyyyMMdd string by inserting separators, for example "12345678"
     * becomes "1234-56-78" with format 1 or "1234/56/78" otherwise. Other lengths are returned
     * unchanged, and a null date throws NullPointerException.
     */
    public static String formatDate(String date, int format) {
        if(date.length() != 8) {
            return date;
        }
        switch (format) {
            case 1:
                return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
            case 0: default:
                return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
        }
    }

    public static String toCompactDate(String date) {
        if(date == null) return "";
        if(date.length() < 10) {
            return date;
        }
        // Drops the separators at positions 4 and 7 of a "yyyy/MM/dd" style string to give
        // yyyyMMdd. Characters after the tenth, such as a time, are discarded, and shorter strings
        // are returned unchanged.
        return date.substring(0, 4) + date.substring(5, 7) + date.substring(8, 10);
    }

    /**
     * The display's logical density: pixels per dp (2.0 on an xhdpi screen).
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 16 dp at density 2.0 gives 32.0 px. The result is not rounded.
        return dp * displayMetrics.density;
    }

    /**
     * Removes one pair of enclosing square brackets, for example "[abc]" becomes "abc". A closing
     * "]" followed by CRLF is also accepted, so "[abc]\r\n" becomes "abc" as well. Anything else,
     * including null or empty text, is returned unchanged.
     */
    public static String stripBrackets(String text) {
        if(TextUtils.isEmpty(text)) return text;
        int len = text.length();
        if(len >= 2 && text.charAt(0) == '['){
            // Checked first so that a trailing CRLF after the closing bracket is dropped together
            // with it. The length > 4 guard keeps the three lookbacks inside the string.
            if(text.length() > 4 && text.charAt(len - 1) == '\n' && text.charAt(len-2) == '\r' && text.charAt(len-3) == ']') {
                return text.substring(1  , len-3);
            }
        }
        if(len >= 2 && text.charAt(0) == '['){
            if(text.charAt(len-1) == ']') {
                return text.substring(1  , len-1);
            }
        }
        return text;
    }

    public static Typeface loadFont(Context context, String path, int style) {
        Typeface tf = null;
        try {
            // createFromAsset throws a RuntimeException when the asset cannot be loaded. The
            // fallback is the default typeface for the requested style, so the method never
            // returns null.
            tf = Typeface.createFromAsset(context.getAssets(), path);

        } catch (RuntimeException ignored) {
            tf = Typeface.defaultFromStyle(style);
        }
        return tf;
    }


    public static void logViewTree(ViewGroup root, String padding) {
        String log = padding + "VIEWGROUP: " + root + " childCount=" + root.getChildCount();
        // Each level of recursion adds two spaces to the padding, so nested groups are indented
        // deeper than their parents.
        padding += "  ";
        for(int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if(child instanceof ViewGroup) {
                logViewTree((ViewGroup) child, padding);

            } else {
                log = padding + "CHILD #" + i + ": " + child;

            }
        }
    }

    public static String formatPrice(String price) {
        // Groups digits by thousands with no currency sign, for example "1234567" becomes
        // "1,234,567". Null, non-numeric or out-of-range input gives "".
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.JAPAN);
        String formattedPrice = "";
        try {
            int priceInt = Integer.parseInt(price);
            formattedPrice = numberFormat.format(priceInt);
        } catch (NumberFormatException ignored){

        }
        return formattedPrice;
    }
    /**
     * Returns the item id that follows a fixed store path prefix. The prefix is adjusted by
     * UrlUtils.toHttpIfNotSecure using destUrl itself. Any URL that does not start with that
     * prefix returns null.
     */
    public static String extractItemId(String destUrl) {
        if(destUrl.startsWith(UrlUtils.toHttpIfNotSecure("https://store.examplestore.example/jp/g/g", destUrl))) {
            String id = destUrl.substring(UrlUtils.toHttpIfNotSecure("https://store.examplestore.example/jp/g/g", destUrl).length());
            // Keeps only the first path segment after the prefix, then cuts at the first
            // underscore, so a tail of "12345_01/detail" gives "12345".
            if(id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            if(id.contains("_")) id = id.substring(0, id.indexOf("_"));
            return id;

        }
        return null;
    }

    public static String toImageUrl(String photoUrl) {
        return toAbsoluteImageUrl(photoUrl, true);

    }
    /**
     * Turns a stored image path into a full URL. Protocol-relative "//host/x" gets "https:",
     * anything already starting with "http" is returned unchanged, and a bare path is prefixed
     * with the image host. Null or empty input gives "".
     */
    public static String toAbsoluteImageUrl(String photoUrl, boolean addHttp) {
        if(!TextUtils.isEmpty(photoUrl)) {
            if(photoUrl.startsWith("//")) {
                photoUrl = "https:" + photoUrl;    //always use https for items
            } else if(photoUrl.startsWith("http")) {
                return photoUrl;
            } else {
                photoUrl = "https://img.store.examplestore.example" + photoUrl;
            }
        } else {
            photoUrl = "";
        }
        return photoUrl;
    }
    public static String getJsonString(JSONObject obj, String key) {
        // org.json's isNull is true both for a missing key and for an explicit JSON null, so
        // either case returns "".
        if(obj.isNull(key)) {
            return "";
        }
        String value = "";
        try {
            // getString converts non-string values such as numbers and booleans to their text. A
            // JSONException leaves value as "".
            value = obj.getString(key);
        } catch (JSONException e) {
            e.toString();
        }
        // Also maps the literal text "null" to "", so callers can display the result directly.
        if(TextUtils.equals(value, "null")) {
            value = "";
        }
        return value;
    }

    public static String getLanguageCode(Context context) {
        // The locale examined is fixed as Locale.JAPAN, so the mapping below runs with language
        // "ja". The mapping keeps "ja" and "en", turns Chinese into "zhTW" or "zhCN" by region,
        // and sends everything else to "en".
        Locale current = Locale.JAPAN;
        String language = current.getLanguage();
        String country = current.getCountry();

        if(language.equals("ja") || language.equals("en")) {
           //do nothing
        } else if(language.equals("zh")) {
            if(country.equals("TW") || country.equals("CN")) {
                language += country;
            } else if(country.equals("HK") || country.equals("MO")) {
                language += "TW";
            } else if(country.equals("SG")) {
                language += "CN";
            } else {
                language = "en";
            }
        } else {
            language = "en";
        }

        return language;

    }
    public static String formatCurrency(int price) {
        // Formats with the Japanese currency pattern, which has no decimal places, so 1500 comes
        // out as the yen symbol followed by "1,500".
        NumberFormat priceFormat = NumberFormat.getCurrencyInstance(Locale.JAPAN);
        String formattedPrice = priceFormat.format(price);
        return formattedPrice;
    }

    public static String formatYenPrice(String price) {
        NumberFormat priceFormat = NumberFormat.getCurrencyInstance(Locale.JAPAN);
        String formattedPrice = "";
        try {
            int priceInt = Integer.parseInt(price);
            String fullPrice = priceFormat.format(priceInt);
            // Replaces the locale's leading currency symbol with "¥". substring(1) assumes that
            // symbol is the first character. Null, non-numeric or out-of-range input gives "".
            formattedPrice = "¥" + fullPrice.substring(1);
        } catch (NumberFormatException ignored){

        }
        return formattedPrice;
    }
    public static boolean hasNonAscii(String str) {
        if(TextUtils.isEmpty(str)) return false;
        // String.getBytes uses the platform default charset (UTF-8 on Android), where any
        // non-ASCII character takes more than one byte. So a byte count larger than the char count
        // means at least one such character is present.
        return str.getBytes().length != str.length();
    }
    /**
     * The code is parsed as a decimal index into the category_code string array. An empty code
     * returns null, an index out of range also returns null, and a non-numeric code throws
     * NumberFormatException from Integer.valueOf.
     */
    public static String getCategoryName(Context context, String code) {
        if(TextUtils.isEmpty(code)) {
            return null;
        }
        String[] codeArray = context.getResources().getStringArray(R.array.category_code);
        ArrayList<String> codeList = new ArrayList<>(Arrays.asList(codeArray));
        String result = null;
        try {
            result = codeList.get(Integer.valueOf(code));
        } catch (IndexOutOfBoundsException ignored) {

        }
        return result;
    }
    /**
     * Returns the index of the first entry in AppConstants.priceSteps equal to range. An unmatched
     * price maps to the lowest index for a start bound and the highest index for an end bound, so
     * the widest range is used.
     */
    public static int findRangeIndex(int range, boolean start) {
        for(int nRange = 0; nRange< AppConstants.priceSteps.length; nRange++) {
            if(range == AppConstants.priceSteps[nRange]) {
                return nRange;
            }
        }
        return start ? 0 : AppConstants.priceSteps.length-1;
    }
    /**
     * Both arguments are indices into priceSteps, as returned by findRangeIndex, and must be in
     * bounds or the array access throws.
     */
    public static String formatPriceRange(int start, int end) {
        String startPrice = formatCurrency(AppConstants.priceSteps[start]);
        String endPrice = formatCurrency(AppConstants.priceSteps[end]);
        String test = endPrice;

        // An end at or past the last step is shown as a fixed Japanese label for no upper limit
        // instead of a price.
        if(end >= AppConstants.priceSteps.length-1) {
            test = "上限なし";
        }

        return join3(startPrice, "\u301c", test);
    }

    public static float getScaleFactor(Context context) {
        float scaleFactor;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics ();

        display.getMetrics(displayMetrics);
        // Truncates scaledDensity to two decimals before matching, for example 2.625 becomes 2.62.
        // Comparing truncated values means 1.333… can match 1.33f exactly.
        float currentDpi = (float)Math.floor(displayMetrics.scaledDensity * 100) / 100f;
        // Known densities map to themselves and 1.33 maps to 1.3. Any other value, such as 2.62 or
        // 2.75, falls back to 1.
        if(currentDpi == 1f) {
            scaleFactor = 1f;
        } else if(currentDpi == 1.5f) {
            scaleFactor = 1.5f;
        } else if(currentDpi == 2f) {
            scaleFactor = 2f;
        } else if(currentDpi == 3f) {
            scaleFactor = 3f;
        } else if(currentDpi == 4f) {
            scaleFactor = 4f;
        } else if(currentDpi == 1.33f) {
            scaleFactor = 1.3f;
        } else {
            scaleFactor = 1f;
        }

        return scaleFactor;
    }
    public static String join3(String prefix, String infix, String suffix) {
        // Plain concatenation of the three parts; a null part comes out as the text "null".
        return String.format("%1$s%2$s%3$s", prefix, infix, suffix);

    }


}
