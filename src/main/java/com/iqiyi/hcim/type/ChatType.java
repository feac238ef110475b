/*
 * Names chat kinds by their lower-cased constant names; nameOf falls back to SNS for unknown or
 * null input.
 */
package com.iqiyi.hcim.type;

public enum ChatType {
    SNS,
    HOTCHAT,
    TOUTIAO,
    ITALK,
    MIHO;

    public String toString() {
        return super.toString().toLowerCase();
    }

    /**
     * Overloads rather than overrides Object.equals, and the match is case-sensitive:
     * HOTCHAT.equals("hotchat") is true but equals("HOTCHAT") is false.
     */
    public boolean equals(String v) {
        return this.toString().equals(v);
    }

    public static ChatType nameOf(String type) {
        ChatType result;
        try {
            result = ChatType.valueOf(type.toUpperCase());
        } catch (Exception e) {
            result = ChatType.SNS;
        }
        return result;
    }
}
