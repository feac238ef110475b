/*
 * Holds static product settings. The device type defaults to GPHONE and the product type to
 * BASE_LINE_PHONE, while appKey starts null and wxAppId holds a fixed literal.
 */
package org.velreren.context.product;

public final class ProductConfig {
    /*微信开发者账号*/
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static String appKey;
    /**
     * Both type fields are private and have no accessor in this class.
     */
    private static DeviceType deviceType = DeviceType.GPHONE;
    private static ProductType productType = ProductType.BASE_LINE_PHONE;

    public enum DeviceType {
        GPHONE,
        GPAD
        ;
    }

    public enum ProductType {
        BASE_LINE_PHONE,
        BASE_LINE_PAD,
        MUSIC,
        DOCUMENTAEY,
        SELECTION,
        BAIDU_PLAYER_SDK,
        CARTOON,;
    }
}
