/*
 * Carries share data from a page, and exposes setters only for the title, image, link and result
 * listener. Platform, desc, shareType and the last-platform list have no setters in this class, so
 * they keep their initial values unless set elsewhere. The object serves mostly as a container
 * read elsewhere and as a loggable record.
 */
package org.velreren.basecore.widget.commonwebview;

import java.util.ArrayList;

import org.velreren.android.corejar.deliver.share.ShareBean;

public class WebViewShareItem {
    private String platform;
    private String title;
    private String desc;
    private String imgUrl;
    private String link;
    /**
     * Defaults to 1, and nothing in this class changes it.
     */
    private int shareType = 1;
    private ArrayList<String> lastSharePlatformList;

    private ShareBean.IonShareResultListener shareResultListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setShareResultListener(ShareBean.IonShareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }

    /**
     * Builds a one-line debug string of every field. Null fields print as "null", and the listener
     * prints through its own toString.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebViewShareItem = platform:")
                .append(platform)
                .append(";title:")
                .append(title)
                .append(";desc:")
                .append(desc)
                .append(";imgUrl:")
                .append(imgUrl)
                .append(";link:")
                .append(link)
                .append(";shareType:")
                .append(shareType)
                .append(";lastSharePlatformList:")
                .append(lastSharePlatformList)
                .append(";ionShareResultListener")
                .append(shareResultListener);
        return sb.toString();
    }
}
