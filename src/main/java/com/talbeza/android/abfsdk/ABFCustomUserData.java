/*
 * Serializable record of custom user data tied to a beacon: a table id, an item name, a readable
 * string and a list of module values.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;
import java.util.ArrayList;

public class ABFCustomUserData implements Serializable {

    public String dataType;
    public ABFBeaconData beacon;
    public String tableId;
    public String itemName;
    public String readable;
    public ArrayList<ABFCustomUserDataModule> modules;

    public ABFCustomUserData() {
    }

    /**
     * This constructor always sets dataType to "beacon", while the no-argument constructor leaves
     * every field null.
     */
    public ABFCustomUserData(ABFBeaconData beacon, String tableId, String itemName, String readable, ArrayList<ABFCustomUserDataModule> modules) {
        dataType = "beacon";
        this.beacon = beacon;
        this.tableId = tableId;
        this.itemName = itemName;
        this.readable = readable;
        this.modules = modules;
    }
}
