/*
 * Holds the service hosts and URLs as static strings. Only the two iface hosts have getters here,
 * and the non-final public fields can be reassigned at run time.
 */
package org.velreren.context.product;

public class HostConfig {

    private static String ifaceHost = "iface.videoapp.example";
    private static String ifaceLogHost = "ifacelog.videoapp.example";

    public static String msgHost = "msg.shortdomain.example";

    public static String iface2Host = "iface2.videoapp.example";
    public static String walletHost = "wallet.videoapp.example";

    private static String cardsHost = "cards.videoapp.example";
    private static String noticeHost = "notice.videoapp.example";
    /**
     * Unlike most entries, this value and liveCheckUrl include a path, and cupidMixerUrl also
     * includes a scheme, so not every field here is a bare host.
     */
    private static String cacheHost = "cache.m.videoapp.example/tmts";
    private static String liveHost = "live.video.videoapp.example";
    private static String liveCheckUrl = "api.vip.videoapp.example/services/ckLiveN.action";
    /**
     * Holds the same value as iface2Host.
     */
    private static String iface2BackupHost = "iface2.videoapp.example";
    private static String mobileHost = "m.videoapp.example";
    private static String passportHost = "passport.videoapp.example";
    private static String cupidMixerUrl = "http://api.cupid.videoapp.example/mixer";
    private static String subscriptionHost = "subscription.videoapp.example";
    private static String scoreHost = "score.video.videoapp.example";
    private static String vipHost = "i.vip.videoapp.example";
    /**
     * Concatenated once at class initialization, so a later change to iface2Host does not alter
     * these final URLs.
     */
    public static final String mySubscriptionUrl = "http://" + iface2Host + "/views/3.0/my_subscription";
    public static final String vipTheatreUrl = "http://" + iface2Host + "/aggregate/3.0/vip_theatre";

    public static String hostOverride = "";

    public static String getIfaceHost() {
        return ifaceHost;
    }


    public static String getIface2Host() {
        return iface2Host;
    }

}
