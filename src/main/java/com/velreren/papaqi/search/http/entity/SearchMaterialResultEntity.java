/*
 * Holds one page of material search results: a more-pages flag, the lastBPage paging value, the
 * submitted and actual query strings, and the item list. It carries these across Parcels with the
 * items nested through SearchMaterialItemEntity.CREATOR, and the read order must mirror the write
 * order.
 */
package com.velreren.papaqi.search.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 素材搜索结果实体
 */

public class SearchMaterialResultEntity implements Parcelable {
    /**
     * Set by the parser to true only when the JSON "remaining" equals 1.
     */
    private boolean hasMore;
    /**
     * Copied from the response's "lastBPage"; the same name is sent as a request parameter by
     * SearchApi.searchMaterial.
     */
    private int lastBPage;
    private String query;
    private String realQuery;
    private List<SearchMaterialItemEntity> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, 1 for true and 0 for false, and read back as true for
        // any nonzero byte.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
        dest.writeInt(this.lastBPage);
        dest.writeString(this.query);
        dest.writeString(this.realQuery);
        // writeTypedList writes the count and then each item through its own writeToParcel; a null
        // list is written as -1.
        dest.writeTypedList(items);
    }

    public SearchMaterialResultEntity() {
    }

    protected SearchMaterialResultEntity(Parcel in) {
        // Mirrors the byte written by writeToParcel; the reads follow the write order: byte, int,
        // two strings, list.
        this.hasMore = in.readByte() != 0;
        this.lastBPage = in.readInt();
        this.query = in.readString();
        this.realQuery = in.readString();
        // A count of -1 yields a null list, so a null items field survives the round trip as null.
        items = in.createTypedArrayList(SearchMaterialItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<SearchMaterialResultEntity> CREATOR = new Parcelable.Creator<SearchMaterialResultEntity>() {
        @Override
        public SearchMaterialResultEntity createFromParcel(Parcel source) {
            return createResult(source);
        }

        @Override
        public SearchMaterialResultEntity[] newArray(int size) {
            return createResultArray(size);
        }

        public SearchMaterialResultEntity createResult(Parcel source) {
            return new SearchMaterialResultEntity(source);
        }

        public SearchMaterialResultEntity[] createResultArray(int size) {
            return new SearchMaterialResultEntity[size];
        }
    };

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getLastBPage() {
        return lastBPage;
    }

    public void setLastBPage(int lastBPage) {
        this.lastBPage = lastBPage;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRealQuery() {
        return realQuery;
    }

    public void setRealQuery(String realQuery) {
        this.realQuery = realQuery;
    }

    public List<SearchMaterialItemEntity> getItems() {
        return items;
    }

    public void setItems(List<SearchMaterialItemEntity> items) {
        this.items = items;
    }
}
