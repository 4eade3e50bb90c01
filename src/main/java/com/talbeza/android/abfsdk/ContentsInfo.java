package com.talbeza.android.abfsdk;

import java.io.Serializable;
import java.util.List;

/**
 * One campaign returned by /campaign: title holds its campaignId, description its push text, url
 * the itemName of its last contents entry and items the modules of all its entries.
 */
public class ContentsInfo implements Serializable {

    public String requestId;
    public ABFTriggerType triggerType;
    public String title;
    public String author;
    public String description;
    public String pushTextId;
    public String url;
    public String groupName;
    public String contentsId;
    public List<ABFContentsItemDetail> items;
    public ABFBeaconData beaconData;

}
