/*
 * Plain holder for one search filter choice: its type, selected value, display name and
 * GenreSelection option.
 */
package jp.co.rentenor.crewmembersapp.widget;

import app.coordinate.model.GenreSelection;
import app.util.AppConstants;

public final class SearchKeyItem {
	/** フィルタ種別 */
	public AppConstants.SearchFilterType type;
	/** 選択値 */
	public String value;
	/** 項目名 */
	public String name;
	/** 選択項目 */
	public GenreSelection option;
}
