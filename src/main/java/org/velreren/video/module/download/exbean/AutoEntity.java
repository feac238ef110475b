/*
 * Parcelable record of an album's auto settings: an album id, an on/off flag, a set of episode
 * strings, and date and name strings. Two records count as equal when their albumId matches or
 * their non-empty variNames match, so a lookup can hit on either key. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, with the episode set carried as a list.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoEntity implements Parcelable{
    
    public String albumId = "";
    public boolean isOpen = false;
    /**
     * A set, so duplicate episode strings collapse into one entry; its order is lost across a
     * parcel round trip.
     */
    public Set<String> lastEpisodes = new HashSet<String>();
    public String successDate = "";
    public String variName = "";
    public String updateTime = "1970-01-01";
    
    public AutoEntity(){
        
    }
    
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("AutoEntity->albumid:"+albumId).append(" isOpen:"+isOpen)
          .append(" lastEpisode:").append(lastEpisodes)
          .append("mSuccessDate:").append(successDate)
          .append(" mVariName:").append(variName)
          .append(" mUpdateTime:").append(updateTime);
        return sb.toString();
    }
    
    /**
     * Returns true for the same reference; otherwise true if albumId matches or if both variNames
     * are non-empty and equal. For example, albumId "1" against "2" with both variNames "x" is
     * equal.
     */
    public boolean equals(Object obj){
        boolean result = false;
        if(obj != this){
            result = false;
            AutoEntity entity = (AutoEntity)obj;
            boolean var_name = false;
            // Requiring both names to be non-empty stops two blank names from counting as a match.
            if(!TextUtils.isEmpty(variName) && !TextUtils.isEmpty(entity.variName)){
                var_name = variName.equals(entity.variName);
            }
            
            boolean album_id = entity.albumId.equals(albumId);
            result = album_id || var_name;
        }else{
            result = true;
        }
        return result;
    }
    
    public int hashCode(){
        // equals matches on albumId or on variName, so no single field yields a consistent hash.
        return 0;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing either side alone
     * misaligns every later field.
     */
    protected AutoEntity(Parcel in) {
        albumId = in.readString();
        isOpen = in.readByte() != 0;
        List<String> last = in.readArrayList(String.class.getClassLoader());
        // A list written as null reads back as null, so it is replaced with an empty set to keep
        // lastEpisodes non-null.
        if(last == null){
            lastEpisodes = new HashSet<String>(); 
        }else{
            lastEpisodes = new HashSet<String>(last);
        }
        successDate = in.readString();
        variName = in.readString();
        updateTime = in.readString();
    }

    public static final Creator<AutoEntity> CREATOR = new Creator() {
        public AutoEntity fromParcel(Parcel in) {
            return new AutoEntity(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public AutoEntity[] newTypedArray(int size) {
            return new AutoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        // Parcel writes lists, not sets, so the set is copied into an ArrayList here and rebuilt
        // as a HashSet on read.
        List<String> last = new ArrayList<String>(lastEpisodes);
        dest.writeList(last);
        dest.writeString(successDate);
        dest.writeString(variName);
        dest.writeString(updateTime);
    }
    
}
