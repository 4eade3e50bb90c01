/*
 * Holds option items and tag strings, plus a member level that starts at the BRONZE rank code from
 * CommonUtils.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;

public class MemberTier {

    public ArrayList<ItemOption> items = new ArrayList<ItemOption>();
    public ArrayList<String> tags = new ArrayList<String >();
    public String level = CommonUtils.MemberRank.BRONZE.code;
    public MemberTier() {

    }
}
