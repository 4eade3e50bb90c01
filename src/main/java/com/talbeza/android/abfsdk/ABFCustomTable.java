/*
 * Serializable record of a custom table's id, name and detail text, filled either field by field
 * or through the three-argument constructor.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;

public class ABFCustomTable implements Serializable {
    public String tableId;
    public String tableName;
    public String detail;

    public ABFCustomTable() {
    }

    public ABFCustomTable(String tableId, String tableName, String detail) {
        this.tableId = tableId;
        this.tableName = tableName;
        this.detail = detail;
    }
}
