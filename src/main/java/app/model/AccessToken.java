package app.model;

/** アクセストークンクラス
 *  取得したアクセストークンを保持します。
 */
public class AccessToken {

    /** アクセストークン */
	public String token;
}
