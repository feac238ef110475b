package com.velreren.papaqi.statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pingback without its business or type is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class PingbackRulesTest {

    @Test(expected = IllegalArgumentException.class)
    public void aPingbackWithoutTypeIsRefused() {
        new PingbackV5Sender().setBusiness("act").setRseat("cam").report();
    }
}
