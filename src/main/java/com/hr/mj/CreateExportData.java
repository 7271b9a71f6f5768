/*
 * Base type for export sources. Each subclass builds its rows in getDataArray.
 */
package com.hr.mj;

public abstract class CreateExportData{
    public CreateExportData() {
    }
    public abstract String[][] getDataArray();
}
