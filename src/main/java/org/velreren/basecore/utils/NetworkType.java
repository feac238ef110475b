package org.velreren.basecore.utils;

public enum NetworkType {
    WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, OTHER, OFF
}
