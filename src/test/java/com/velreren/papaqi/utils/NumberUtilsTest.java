package com.velreren.papaqi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void unparsableTextCountsAsZero() {
        assertEquals(42L, NumberUtils.parseLong("42"));
        assertEquals(0L, NumberUtils.parseLong("4x2"));
        assertEquals(0L, NumberUtils.parseLong(null));
        assertEquals(0, NumberUtils.parseInt("3000000000"));
    }
}
