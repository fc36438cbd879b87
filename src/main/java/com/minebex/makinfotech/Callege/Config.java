/*
 * Holds the lower and upper bound on how many photos the picker accepts; both are plain ints that
 * stay zero until set, and ImagePickerActivity reads them only when Done is pressed.
 */
package com.minebex.makinfotech.Callege;

/**
 * How many photos ImagePickerActivity lets the user return.
 */
public class Config {

    private int selectionMin;
    private int selectionLimit;

    public int getSelectionMin() {
        return selectionMin;
    }

    public void setSelectionMin(int selectionMin) {
        this.selectionMin = selectionMin;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }
}
