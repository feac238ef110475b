/*
 * Wraps one int set at construction; the class gives no way to read or change it.
 */
package com.velreren.papaqi.ui.view;

/**
 * int holder
 */
public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
