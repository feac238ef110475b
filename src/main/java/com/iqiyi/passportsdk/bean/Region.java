package com.iqiyi.passportsdk.bean;

/** A country or area calling code: shown name, code (without "+") and pinyin for the index. */
public class Region {
    public String name;
    public String code;
    public String pinyin;

    public Region(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public Region(String name, String code, String pinyin) {
        this(name, code);
        this.pinyin = pinyin;
    }
}
