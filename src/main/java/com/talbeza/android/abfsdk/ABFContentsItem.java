/*
 * Serializable record for one contents item: its detail list, its request, campaign and contents
 * ids, group and item names, trigger type and beacon data.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;
import java.util.List;

public class ABFContentsItem implements Serializable {
    public List<ABFContentsItemDetail> itemDetailList;
    public String requestId;
    public String campaignId;
    public String groupName;
    public String itemName;
    public ABFTriggerType triggerType;
    public ABFBeaconData beaconData;
    public String contentsId;
}
