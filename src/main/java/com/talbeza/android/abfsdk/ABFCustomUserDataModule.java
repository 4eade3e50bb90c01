/*
 * Serializable pair of a module id and a value, reusing the item detail type enum to label what
 * the value holds.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;

public class ABFCustomUserDataModule implements Serializable {

    public String moduleId;
    public ABFContentsItemDetail.ABFItemDetailType type;
    public Object value;

    public ABFCustomUserDataModule() {
    }

    public ABFCustomUserDataModule(String moduleId, ABFContentsItemDetail.ABFItemDetailType type, Object value) {
        this.moduleId = moduleId;
        this.type = type;
        this.value = value;
    }

}
