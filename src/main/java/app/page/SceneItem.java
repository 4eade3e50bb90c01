/*
 * Holds one scene entry of a page layout, read field by field from its JSON object: scene code,
 * two titles, display number, summary, raw image source and the image URL built from that source.
 */
package app.page;

import app.util.CommonUtils;

import org.json.JSONObject;

public class SceneItem {
    public String scene;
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

    public SceneItem(JSONObject jObj) {
        scene = CommonUtils.getJsonString(jObj, "scene");
        title1    = CommonUtils.getJsonString(jObj, "title1");
        title2    = CommonUtils.getJsonString(jObj, "title2");
        number    = CommonUtils.getJsonString(jObj, "no");
        summary   = CommonUtils.getJsonString(jObj, "summary");
        imageSrc  = CommonUtils.getJsonString(jObj, "src");
        imageUrl = CommonUtils.toImageUrl(imageSrc);
    }
}
