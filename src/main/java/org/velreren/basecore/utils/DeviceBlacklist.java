package org.velreren.basecore.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * MAC addresses that the system hands out as placeholders and that tell no device apart.
 */
public class DeviceBlacklist {
    public static final Set<String> invalidMacs = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("02:00:00:00:00:00", "00:00:00:00:00:00", "ff:ff:ff:ff:ff:ff")));
}
