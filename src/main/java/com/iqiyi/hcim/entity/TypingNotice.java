package com.iqiyi.hcim.entity;

/**
 * Notice that the other side is typing.
 */
public class TypingNotice extends BaseNotice {

    public TypingNotice() {
        super("");
    }
}
