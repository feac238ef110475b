package org.velreren.basecore.exception.report;

/**
 * Builds the message of an error report, e.g. "tag=feed, module=net, retry=3, url=..., range=10/100".
 */
public class ErrorReportBuilder {
    private int retryCount;
    private String tag;
    private String module;
    private ErrorRequest request;

    public ErrorReportBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ErrorReportBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ErrorReportBuilder setModule(String module) {
        this.module = module;
        return this;
    }

    public ErrorReportBuilder setRequest(ErrorRequest request) {
        this.request = request;
        return this;
    }

    public String build() {
        StringBuilder message = new StringBuilder()
                .append("tag=").append(tag)
                .append(", module=").append(module)
                .append(", retry=").append(retryCount);
        if (request != null) {
            message.append(", ").append(request);
        }
        return message.toString();
    }
}
