/*
 * Holds an area code and name copied from the area_cd and area_name keys of one JSON object,
 * printed by toString as a brace-wrapped pair.
 */
package app.stock;

import app.util.CommonUtils;

import org.json.JSONObject;

public class AreaInfo {

	public String areaCode, areaName;

	public AreaInfo(JSONObject obj) {

		areaCode = CommonUtils.getJsonString(obj, "area_cd");
		areaName = CommonUtils.getJsonString(obj, "area_name");
	}

	public String toString() {

		StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("areaCd = ").append(areaCode);
		str.append(", areaName = ").append(areaName);
		str.append("}");
		return str.toString();
	}

}
