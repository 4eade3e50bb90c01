/*
 * Groups a custom item's name with its detail entries and the beacon data linked to it.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;
import java.util.List;

public class ABFCustomItem implements Serializable {
    public String itemName;
    public List<ABFCustomItemDetail> itemDetailList;
    public List<ABFBeaconData> beaconDataList;
}
