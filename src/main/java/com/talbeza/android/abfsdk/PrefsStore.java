/*
 * Reads and writes values in one private SharedPreferences file, either plainly (int, boolean,
 * String, Gson JSON) or encrypted. putEncryptedObject turns an object into Gson JSON and the JSON
 * into bytes. encrypt then applies an AES key that buildAesKey derives from ENCRYPT_KEY and stores
 * the result as Base64 text, and getEncryptedObject reverses each step. Writes go through apply(),
 * and failures show up as null after an AbfLog.error entry rather than as exceptions. A key
 * written encrypted holds Base64 cipher text, so it must be read with the matching encrypted
 * getter.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferencesを保存するクラスです。
 */
public class PrefsStore {

    /**
     * Every method opens this same file, so plain and encrypted values share one key namespace.
     */
    private static final String STORE_NAME = "abfsdk_pref";
    /**
     * Used by both encrypt and decrypt, so changing it makes every stored encrypted value fail to
     * decrypt and read back as null.
     */
    private static final String ENCRYPT_KEY = "YOUR_AES_KEY_16B";

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        SharedPreferences.Editor editor
                = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * オブジェクトを暗号化して保存する。
     *
     * @param context コンテキスト
     * @param key     キー
     * @param object  オブジェクト
     */
    public static void putEncryptedObject(Context context, String key, Object object) {
        // Null is ignored, so any earlier stored value stays in place.
        if (object == null) {
            return;
        }
        String jsonText = new Gson().toJson(object);
        putEncryptedString(context, key, jsonText);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getPrefString(Context context, String key) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public static void putPrefString(Context context, String key, String value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static <T> T getPrefObject(Context context, String key, Class<T> clazz) {
        String jsonString = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
        // An absent key returns null before any parsing.
        if (jsonString == null) {
            return null;
        }
        Gson jsonConverter = new Gson();
        T object = null;
        // Malformed JSON is logged and gives null, the same result as a missing key.
        try {
            object = jsonConverter.fromJson(jsonString, clazz);
        } catch (JsonSyntaxException e) {
            AbfLog.error("SharedPreferences error", e);
        }
        return object;
    }

    /**
     * Null does not clear the key; removePref does that.
     */
    public static void putPrefObject(Context context, String key, Object object) {
        if (object == null) {
            return;
        }
        Gson jsonConverter = new Gson();
        String jsonString = jsonConverter.toJson(object);

        SharedPreferences.Editor editor =
                context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, jsonString);
        editor.apply();
    }

    /**
     * 暗号化されたオブジェクトを取得する。
     *
     * @param context コンテキスト
     * @param key     キー
     * @param clazz   オブジェクトのクラス
     * @param <T>     ジェネリックス
     * @return オブジェクト
     */
    public static <T> T getEncryptedObject(Context context, String key, Class<T> clazz) {
        // Null here covers both a missing key and a failed decryption.
        String jsonText = getEncryptedString(context, key);
        if (jsonText == null) {
            return null;
        }
        Gson jsonConverter = new Gson();
        T object = null;
        try {
            object = jsonConverter.fromJson(jsonText, clazz);
        } catch (JsonSyntaxException e) {
            AbfLog.error("SharedPreferences error", e);
        }
        return object;
    }

    public static void removePref(Context context, String key) {
        SharedPreferences.Editor editor
                = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /* 暗号化したStringを保存する */
    public static void putEncryptedString(Context context, String key, String value) {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String encryptText = null;
        // A null value, or a null from a failed encrypt, reaches putString as null, which
        // SharedPreferences treats as removing the key.
        if (value != null) {
            // getBytes uses the platform default charset, matching the new String call in decrypt.
            encryptText = encrypt(value.getBytes());
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, encryptText);
        editor.apply();
    }

    /* 暗号化したStringを複合化して取得する */
    public static String getEncryptedString(Context context, String key) {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String encryptedValue = sharedPreferences.getString(key, null);
        String decryptText = encryptedValue;
        // Only stored text is decrypted, and text that fails to decrypt comes back as null.
        if (encryptedValue != null) {
            decryptText = decrypt(encryptedValue);
        }
        return decryptText;
    }

    /* 16バイトに切り詰め、足りない分を0で埋めたAESキーをつくる */
    public static Key buildAesKey(byte[] keyString) {
        // Always yields 16 bytes, an AES-128 key length. A 20-byte input keeps its first 16 bytes,
        // and a 10-byte input is followed by 6 zero bytes.
        byte[] subString = new byte[16];
        for (int index = 0; index < 16; index++) {
            subString[index] = index < keyString.length ? keyString[index] : 0;
        }
        return new SecretKeySpec(subString, "AES");
    }

    /* 暗号化する */
    public static String encrypt(byte[] target) {
        Key key = buildAesKey(ENCRYPT_KEY.getBytes());
        try {
            // decrypt uses the same transformation string, so both sides get the same provider
            // defaults for mode and padding.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedValue = cipher.doFinal(target);
            // Base64.DEFAULT may insert line breaks, and decrypt decodes with the same flag, which
            // accepts them.
            return Base64.encodeToString(encryptedValue, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            AbfLog.error(new StringBuilder("encryptWithBase64 : ").append(e.toString())
                    .toString());
        }
        return null;
    }

    /* 復号する */
    public static String decrypt(String target) {
        Key key = buildAesKey(ENCRYPT_KEY.getBytes());
        // Base64.decode throws IllegalArgumentException on malformed input, which the
        // GeneralSecurityException catch below does not cover.
        byte[] decodeValue = Base64.decode(target, Base64.DEFAULT);
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptBytes = cipher.doFinal(decodeValue);
            return new String(decryptBytes);
        } catch (GeneralSecurityException e) {
            AbfLog.error(new StringBuilder("decryptWithBase64 : ").append(e.toString())
                    .toString());
        }
        // Reached after a logged GeneralSecurityException, e.g. from a wrong key or corrupted
        // cipher text.
        return null;
    }
}
