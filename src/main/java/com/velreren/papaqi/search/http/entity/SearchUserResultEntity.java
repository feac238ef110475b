/*
 * Holds one page of user search results: the page number, a count, a remaining value and the item
 * list. It carries these across Parcels with the items nested through
 * SearchUserItemEntity.CREATOR, writing and reading in the same order.
 */
package com.velreren.papaqi.search.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 用户搜索结果实体
 */

public class SearchUserResultEntity implements Parcelable {
    private int page;
    /**
     * num has a setter but no getter, so after parsing it leaves this object only through
     * parceling.
     */
    private int num;
    private int remaining;
    private List<SearchUserItemEntity> items;

    public SearchUserResultEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three ints and then the typed list; the Parcel constructor reads the same sequence.
        dest.writeInt(this.page);
        dest.writeInt(this.num);
        dest.writeInt(this.remaining);
        // A null list is written as -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(items);
    }

    protected SearchUserResultEntity(Parcel in) {
        this.page = in.readInt();
        this.num = in.readInt();
        this.remaining = in.readInt();
        // Rebuilds each item through SearchUserItemEntity.CREATOR in the order the items were
        // written.
        items = in.createTypedArrayList(SearchUserItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<SearchUserResultEntity> CREATOR = new Parcelable.Creator<SearchUserResultEntity>() {
        @Override
        public SearchUserResultEntity createFromParcel(Parcel source) {
            return createResult(source);
        }

        @Override
        public SearchUserResultEntity[] newArray(int size) {
            return createResultArray(size);
        }

        public SearchUserResultEntity createResult(Parcel source) {
            return new SearchUserResultEntity(source);
        }

        public SearchUserResultEntity[] createResultArray(int size) {
            return new SearchUserResultEntity[size];
        }
    };

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public List<SearchUserItemEntity> getItems() {
        return items;
    }

    public void setItems(List<SearchUserItemEntity> items) {
        this.items = items;
    }
}
