package app.model;

/** 有効期限情報クラス
 *  有効期限情報を保持する。
 */
public class ExpiresInfo {

    /** 有効期限 */
    public String expires;
}
