/*
 * Plain holder for locale flags, with read-only accessors and a toString for logging. Its fields
 * start at region CN, language ZH, mainlandIp true and the other flags false, and this class has
 * no setters.
 */
package org.velreren.context.locale;

public class LocaleInfo {
    public enum Language {
        ZH,//中文
        TW//繁体
    }

    public enum Region {
        CN,//中国大陆
        TW,//台湾
        HK,//香港
        MO//澳门
    }

    private boolean taiwanMode = false;

    private boolean taiwanIp = false;    //当前 Taiwan or not

    private boolean mainlandIp = true;  //当前 mainland or not

    private Region region = Region.CN;

    /**
     * language has no getter. toString reports region, not language, under the label sysLang.
     */
    private Language language = Language.ZH;
    //是否使用繁体中文
    private boolean traditional = false;

    public boolean isTaiwanMode() {
        return taiwanMode;
    }

    public Region getRegion() {
        return region;
    }

    public boolean isTaiwanIp() {
        return taiwanIp;
    }

    public boolean isMainlandIp() {
        return mainlandIp;
    }

    public boolean isTraditional() {
        return traditional;
    }

    @Override
    public String toString() {
        return "{isTaiwanMode:" + taiwanMode + ", isTaiwanIP:" + taiwanIp + ", isMainlandIP:" + mainlandIp
                + ", isTraditional:" + traditional + ", sysLang:" + region.name() + "}";
    }
}
