/*
 * Groups the callback interfaces of this package. None has a default implementation here;
 * UrlMapperRegistry supplies the identity mapper.
 */
package org.velreren.basecore.widget.commonwebview;

public class WebViewCallbacks {
    public interface EnabledCheck {
        boolean isEnabled();
    }

    public interface FlagCallback {
        boolean onToggle(boolean on);
    }

    /**
     * url映射接口
     */
    public interface UrlMapper {
        String mapUrl(String url);
    }

    /**
     * 分享回调
     */
    public interface ShareItemCallback {
        void onShare(WebViewShareItem item, String channel);
    }
}
