package com.talbeza.android.abfsdk;

import java.io.Serializable;
import java.util.List;

public class ContentsInfo implements Serializable {

    public ABFTriggerType triggerType;
    public String title;
    public String author;
    public String description;
    public String thumbnailUrl;
    public String url;
    public String groupId;
    public String contentsId;
    public List<ABFContentsItemDetail> items;
    public ABFBeaconData beaconData;

}
