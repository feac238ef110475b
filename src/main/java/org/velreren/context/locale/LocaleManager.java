/*
 * Exposes one shared LocaleInfo through static accessors and derives a language code from its
 * region.
 */
package org.velreren.context.locale;

public class LocaleManager {
    /**
     * 整个程序只维护一个系统语言对象
     */
    private static LocaleInfo state = new LocaleInfo();

    /**
     * 当前状态是否为台湾模式
     */
    public static boolean isTaiwanMode() {
        return state.isTaiwanMode();
    }

    public static LocaleInfo.Region getRegion() {
        return state.getRegion();
    }

    /**
     * 获取国际化多语言场景所需的当前语言代码
     */
    public static String getLanguageCode() {
        String code;

        // TW and HK map to "zh_TW". CN, MO and any other region fall to the default "zh_CN", so MO
        // gets the simplified code.
        switch (getRegion()) {
            case CN:
            default:
                code = "zh_CN";
                break;
            case TW:
            case HK:
                code = "zh_TW";
                break;
        }

        return code;
    }

    public static LocaleInfo getState() {
        return state;
    }
}
