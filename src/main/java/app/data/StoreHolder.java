/*
 * Gives static access to a held MemberInfo and returns null whenever no instance has been
 * assigned, since no code here creates one.
 */
package app.data;

import app.member.MemberInfo;

/**
 * 店舗情報を保持するシングルトン
 */
public class StoreHolder {

    public static StoreHolder instance;

    public MemberInfo store;

    /**
     * 保持している情報を取得する
     * @return インスタンスが無い場合はnull
     */
    public static MemberInfo getStore() {
        if (null == instance) {
            return null;
        }
        return instance.store;
    }

}
