/*
 * Parcelable pair of strings that extends the empty PaopaoBaseExBean. writeToParcel writes
 * pageName and then pageParams, and the Parcel constructor reads them back in that same order.
 */
package org.velreren.video.module.paopao.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 传pageName和pageParams到paopao组件，用于跳转到paopao的页面
 */
public class PaopaoJumpPageDataBase extends PaopaoBaseExBean implements Parcelable {

    //跳转到paopao的pageName
    private String pageName;
    //跳转到paopao的pageParams, 页面需要的参数
    private String pageParams;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageName);
        dest.writeString(this.pageParams);
    }


    /**
     * Leaves both pageName and pageParams null.
     */
    public PaopaoJumpPageDataBase() {
    }

    /**
     * Reads the two strings in the order writeToParcel wrote them. Either one comes back null if
     * it was null when written.
     */
    protected PaopaoJumpPageDataBase(Parcel in) {
        this.pageName = in.readString();
        this.pageParams = in.readString();
    }

    public static final Creator<PaopaoJumpPageDataBase> CREATOR = new Creator<PaopaoJumpPageDataBase>() {
        @Override
        public PaopaoJumpPageDataBase createFromParcel(Parcel source) {
            return new PaopaoJumpPageDataBase(source);
        }

        @Override
        public PaopaoJumpPageDataBase[] newArray(int size) {
            return new PaopaoJumpPageDataBase[size];
        }
    };
}
