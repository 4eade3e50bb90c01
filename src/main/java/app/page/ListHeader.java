/*
 * Holds the header of a page layout, read from the first entry of its list: two titles, display
 * number, summary and image source, with imageUrl derived from that source through
 * CommonUtils.toImageUrl.
 */
package app.page;

import app.util.CommonUtils;

import org.json.JSONObject;

public class ListHeader {
    // タイトル1
    public String title1;
    // タイトル2
    public String title2;
    // 表示NO
    public String number;
    // 説明
    public String summary;
    // 画像URL
    public String imageUrl;
	public String imageSrc;

    public ListHeader(JSONObject jObj) {
        String scene = CommonUtils.getJsonString(jObj, "scene");
        title1    = CommonUtils.getJsonString(jObj, "title1");
        title2    = CommonUtils.getJsonString(jObj, "title2");
        number    = CommonUtils.getJsonString(jObj, "no");
        summary   = CommonUtils.getJsonString(jObj, "summary");
        imageSrc  = CommonUtils.getJsonString(jObj, "src");
        imageUrl = CommonUtils.toImageUrl(imageSrc);
    }
}
