package org.velreren.basecore.exception.report;

/**
 * The request an error happened in, and the range that its report was sampled with.
 */
public class ErrorRequest {
    private final String url;
    private int min;
    private int max;

    public ErrorRequest(String url) {
        this.url = url;
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "url=" + url + ", range=" + min + "/" + max;
    }
}
