/*
 * Parses a response JSON string into a ShopResponse holding the result code, access token and
 * expiry. parse seeds each part with an empty object, then parseResultData checks result_code,
 * result_message, access_token and expires in that order, replacing the seeded parts. A
 * JSONException anywhere becomes a null return from parse, while a ResultException for an empty
 * value passes through to the caller.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/** 接続のレスポンスをパースするクラス
 *  サーバーのレスポンスをパースします。
 */
public class ResultParser {

    public ShopResponse result;

    /**
     * Returns null for text that is not JSON or lacks a required key; an empty message, token or
     * expiry throws ResultException instead.
     */
    public ParseResult parse(String json) throws ResultException {

        result = new ShopResponse();
        result.header = new ResponseHeader();
        result.detail = new AccessToken();
        result.footer = new ExpiresInfo();

        try {
            parseResultData(json);
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    public void parseAccessToken(JSONObject json) throws ResultException, JSONException {

        try {
            AccessToken record = new AccessToken();

            // アクセストークンを取得
            String value = json.getString("access_token");
            // A present but empty token raises a ResultException, not a JSONException, so it
            // bypasses the catch here and escapes parse.
            if (value.length() == 0) {
                // 取得できない場合、エラー
                throw new ResultException();
            } else {
                record.token = value;
            }

            result.detail = record;
        } catch (JSONException e) {
            e.printStackTrace();

            final String TAG = "onAccessTokenKey";
            // A missing key is rethrown under this tag, and parseResultData rethrows it again as
            // "parse".
            throw new JSONException(TAG);
        }
    }

    public void parseExpires(JSONObject json) throws ResultException, JSONException {

        try {
            ExpiresInfo record = new ExpiresInfo();

            // 有効期限を取得
            String value = json.getString("expires");
            if (value.length() == 0) {
                // 取得できない場合、エラー
                throw new ResultException();
            } else {
                record.expires = value;
            }

            result.footer = record;
        } catch (JSONException e) {
            e.printStackTrace();

            final String TAG = "onExpiresKey";
            throw new JSONException(TAG);
        }
    }

    public final void parseResultData(String json) throws ResultException, JSONException {

        try {
            JSONObject jObject = new JSONObject(json);

            // 成功状態
            try {
                // 結果コードを保存
                ResponseHeader data = new ResponseHeader();
                // result_code is read as a string and parsed to an int; the header is replaced
                // before the later checks, which can still fail.
                data.code = Integer.parseInt(jObject.getString("result_code"));
                result.header = data;
            } catch (JSONException e) {
                e.printStackTrace();

                final String TAG = "onResultKey";
                throw new JSONException(TAG);
            }

            // メッセージ
            try {
                // The message is only checked for emptiness and is not stored.
                String message = jObject.getString("result_message");
                if (message.length() == 0) {
                    // 取得できない場合、エラー
                    throw new ResultException();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                final String TAG = "onResultMessageKey";
                throw new JSONException(TAG);
            }



            // 有効期間とアクセストークン
            parseAccessToken(jObject);

            // Runs only after the token was read, so an empty or missing token stops parsing
            // before the expiry is checked.
            parseExpires(jObject);

        } catch (JSONException e) {
            e.printStackTrace();

            final String TAG = "parse";
            e.getMessage();

            throw new JSONException(TAG);
        }
    }
}
