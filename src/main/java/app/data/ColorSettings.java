/*
 * Holds an eagerly created shared instance whose member rank colour starts as WHITE. buildFilter
 * returns a new goods-list request carrying that colour as loadingMode and leaves the filter field
 * untouched.
 */
package app.data;

import app.coordinate.model.GoodsListRequest;
import app.util.CommonUtils;

public class ColorSettings {

  public static ColorSettings instance = new ColorSettings();
  public CommonUtils.MemberRank color = CommonUtils.MemberRank.WHITE;

  public GoodsListRequest filter;


  //------------------------------------------------------------------------------------------------
  public GoodsListRequest buildFilter() {
    GoodsListRequest filter = new GoodsListRequest();
    filter.loadingMode = this.color;
    return filter;
  }
}
