/*
 * Holds the identity of one business bundle: its id, its bundle file path and an optional main
 * component name, plus init parameters that start out null and can be attached later through
 * setInitParams.
 */
package com.velreren.qyreact.core;

import android.os.Bundle;

public class QYReactBizInfo {
    private String bizId;
    private String filePath;
    private Bundle initParams;
    private String mainComponentName;

    public QYReactBizInfo(String bizId, String filePath) {
        this.bizId = bizId;
        this.filePath = filePath;
        this.initParams = null;
    }

    /**
     * The two-argument constructor leaves mainComponentName null, so callers of
     * getMainComponentName must handle that case.
     */
    public QYReactBizInfo(String bizId, String filePath, String mainComponentName) {
        this.bizId = bizId;
        this.filePath = filePath;
        this.initParams = null;
        this.mainComponentName = mainComponentName;
    }

    public String getBizId() {
        return bizId;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bundle getInitParams() {
        return initParams;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public void setInitParams(Bundle initParams) {
        this.initParams = initParams;
    }

}
