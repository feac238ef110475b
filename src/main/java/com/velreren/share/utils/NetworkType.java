package com.velreren.share.utils;

public enum NetworkType {
    OFF, WIFI, MOBILE
}
