package org.velreren.basecore.exception.sampling;

import java.util.Random;

/**
 * Decides which exceptions are reported: hit reports min out of every max, at random.
 */
public class ExceptionSampler {
    private static final Random RANDOM = new Random();

    public static boolean isHit(int min, int max) {
        return max > 0 && RANDOM.nextInt(max) < min;
    }
}
