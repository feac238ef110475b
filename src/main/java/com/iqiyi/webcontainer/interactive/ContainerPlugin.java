package com.iqiyi.webcontainer.interactive;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iqiyi.webcontainer.webview.BridgerBundle;

/**
 * 容器插件的基类 
 */
public class ContainerPlugin {

    /** 插件所处的相关联Context */
    public Context context = null;
    /** 插件所处的相关容器 */
    public QYWebContainer container = null;
    
    /**
     * 构造器
     */
    public ContainerPlugin() {
        super();
    }

    /**
     * 用来创建用于上方导航区域的自定义View
     * @param parentView
     */
    public View createCustomView(LinearLayout parentView) {
        // Returning null, as this base does, leaves type 5 with no nav bar at all.
        return null;
    }

    /**
     * 当导航区域已经生成时
     * @param nav
     */
    public void onNavCreated(QYWebCustomNav nav) {
    }

    /**
     * 当主布局准备好的时候进行回调，留给子类添加自定义的内容
     * @param rootLayout -- 根节点
     * @param mainLayout -- 主要界面内容集装箱
     */
    public void onLayoutCreated(FrameLayout rootLayout, LinearLayout mainLayout) {
    }
    
    /**
     * 当主内容容器已经创建完毕
     * @param bundle
     */
    public void onContentCreated(QYWebContainer container, QYWebContainerConf conf, BridgerBundle bundle) {
        
    }

    /**
     * 标题变化时回调
     * @param title
     */
    void onTitleChanged(QYWebContainer container, String title) {
    }

    /**
     * 进度变化时回调
     * @param percentage
     */
    void onProgressChanged(QYWebContainer container, int percentage) {
    }
    
}
