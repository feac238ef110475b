/*
 * Declares the visibility, destroy, activity-result, back-press and new-intent callbacks a React
 * view receives from its host, whatever the container.
 */
package com.velreren.qyreact.container.view;

import android.content.Intent;

/**
 * 该接口定义了与Activity生命周期相关但与容器无关的声明
 */
public interface IReactView {

    void onHidden();

    void onShown();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();

    boolean onNewIntent(Intent intent);
}
