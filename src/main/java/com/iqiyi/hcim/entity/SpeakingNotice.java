package com.iqiyi.hcim.entity;

/**
 * Notice that the other side is speaking.
 */
public class SpeakingNotice extends BaseNotice {

    public SpeakingNotice() {
        super("");
    }
}
