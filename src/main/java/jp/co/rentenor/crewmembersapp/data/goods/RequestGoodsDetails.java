package jp.co.rentenor.crewmembersapp.data.goods;

/**
 * Query of one goods detail (app_goodsdetail.aspx).
 */
public class RequestGoodsDetails {
    /** goods: goods code. */
    public String goodsCode;

    /** rank: member rank code (00, 10, ... 50). */
    public String rank;

    /** pointrate: point rate of the member. */
    public String pointRate;

    /** customer2: member code; sent only when not empty. */
    public String customerCode;

    public RequestGoodsDetails() {
    }
}
