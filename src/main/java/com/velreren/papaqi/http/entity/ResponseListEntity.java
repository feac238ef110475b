/*
 * One page of a list response: the items, a number and a flag saying whether more remain.
 */
package com.velreren.papaqi.http.entity;

import java.util.Collections;
import java.util.List;

public class ResponseListEntity<T> {

    private boolean remaining;
    private int number;
    /**
     * Starts as the shared immutable empty list, so getDataList is not null by default, but adding
     * to that list throws UnsupportedOperationException. toString calls dataList.toString, so keep
     * the list non-null.
     */
    private List<T> dataList = Collections.emptyList();

    public boolean isRemaining() {
        return remaining;
    }

    public void setRemaining(boolean remaining) {
        this.remaining = remaining;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        return "PPQResponseListEntity{" +
                "remaining=" + remaining +
                ", number=" + number +
                ", dataList=" + dataList.toString() +
                '}';
    }
}
