/*
 * Parses a page response into one header, its content blocks and its scene items, all taken from
 * the first element of the list array; later elements are not read.
 */
package app.page;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageLayout {
	public ListHeader header = null;
	public ArrayList<DetailBlock> blocks = new ArrayList<DetailBlock>();
	public ArrayList<SceneItem> scenes = new ArrayList<SceneItem>();
	
	/**
	 * Empty layout: header stays null and both lists stay empty.
	 */
	public PageLayout() {
		
	}
	
	public PageLayout(JSONObject jsonObj) throws JSONException {
    	// A missing list key throws JSONException; an empty list leaves header null and no blocks
    	// or scenes.
    	JSONArray jsonArray = jsonObj.getJSONArray("list");
        if (jsonArray.length() > 0) {
	        JSONObject jObj = jsonArray.getJSONObject(0);
	        header = new ListHeader(jObj);
	        
	        JSONArray blockArray = jObj.getJSONArray("block");
	        for (int i = 0; i < blockArray.length(); i ++) {
	        	JSONObject blkObj = blockArray.getJSONObject(i);
				DetailBlock block = new DetailBlock(blkObj);
				blocks.add(block);
	        }
	        
	        JSONArray sceneArray = jObj.getJSONArray("scene_list");
	        for (int i = 0; i < sceneArray.length(); i ++) {
	        	JSONObject sceneObj = sceneArray.getJSONObject(i);
	        	SceneItem scene = new SceneItem(sceneObj);
				scenes.add(scene);
	        }
        }
    }
}
