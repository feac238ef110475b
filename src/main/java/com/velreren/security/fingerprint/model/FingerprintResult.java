package com.velreren.security.fingerprint.model;

public class FingerprintResult extends BaseResult {
    private final String dfp;
    private final String expTime;
    private final String ttl;

    public FingerprintResult(String dfp, String expTime, String ttl) {
        this.dfp = dfp;
        this.expTime = expTime;
        this.ttl = ttl;
    }

    public String getDfp() {
        return dfp;
    }

    /** The fingerprint, under the name DfpRequester hands it on by. */
    public String getIpAddress() {
        return dfp;
    }

    public String getExpTime() {
        return expTime;
    }

    public String getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "FingerprintResult{dfp=" + dfp + ", expTime=" + expTime + ", ttl=" + ttl + "}";
    }
}
