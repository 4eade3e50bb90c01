/*
 * Holds one theme's texts, code, sort key, label, image and link URLs, and type, which is NONE
 * until set.
 */
package app.theme;

import java.io.Serializable;

public class ThemeItem implements Comparable, Serializable{
	
	public enum ThemeType {
		NONE, 
		VISIONARY, 
		BDASH,
	}
	
	public String title;
	public String description;
	public String code;
	public String sortKey;
	public String label;
	public String imageUrl;
	public String linkUrl;
	public ThemeType type = ThemeType.NONE;
	
	/**
	 * Reversed comparison, so sorting puts the higher sortKey first: "b" before "a".
	 */
	public int compareTo(Object another) {
		return ((ThemeItem)another).sortKey.compareTo(this.sortKey);
	}
}
