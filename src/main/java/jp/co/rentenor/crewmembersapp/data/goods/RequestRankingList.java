package jp.co.rentenor.crewmembersapp.data.goods;

/**
 * Query of one ranking page (app_rankinglist.aspx). All values are sent as given, empty strings
 * included.
 */
public class RequestRankingList {
    /** ranking_type: "0" total, "1" coordinate, "2" genre. */
    public String rankingType;

    /** category_type: "1010" men, "1020" women. */
    public String categoryType;

    /** rank: member rank code, e.g. "00". */
    public String rank;

    /** p: page number. */
    public String page;

    /** ps: page size. */
    public String pageSize;

    public RequestRankingList(String rankingType, String categoryType, String rank, String page,
                              String pageSize) {
        this.rankingType = rankingType;
        this.categoryType = categoryType;
        this.rank = rank;
        this.page = page;
        this.pageSize = pageSize;
    }
}
