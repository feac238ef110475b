/*
 * One page of plaza results: a total count, page number, page size and a list of PlazaItemEntity.
 * Each item nests its own FeedDetailEntity list, so parceling a page also parcels every feed it
 * contains. Both constructors create the item list up front.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlazaEntity implements Parcelable{

    private int totalCount;
    private int pageNo;
    private int pageSize;
    private List<PlazaItemEntity> items;

    public PlazaEntity() {
        items = new ArrayList<PlazaItemEntity>();
    }

    /**
     * The list is created before reading because readTypedList only appends into an existing list.
     * The three ints are read first, in the order writeToParcel writes them.
     */
    protected PlazaEntity(Parcel in) {
        items = new ArrayList<PlazaItemEntity>();
        totalCount = in.readInt();
        pageNo = in.readInt();
        pageSize = in.readInt();
        in.readTypedList(items, PlazaItemEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalCount);
        dest.writeInt(pageNo);
        dest.writeInt(pageSize);
        // The list goes last; the Parcel constructor reads it after the three ints.
        dest.writeTypedList(items);
    }



    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }


    /**
     * Returns the live list. There is no setter, so callers fill a page by adding to it.
     */
    public List<PlazaItemEntity> getItems() {
        return items;
    }

    public static final Creator<PlazaEntity> CREATOR = new Creator<PlazaEntity>() {
        @Override
        public PlazaEntity createFromParcel(Parcel in) {
            return new PlazaEntity(in);
        }

        @Override
        public PlazaEntity[] newArray(int size) {
            return new PlazaEntity[size];
        }
    };
}
