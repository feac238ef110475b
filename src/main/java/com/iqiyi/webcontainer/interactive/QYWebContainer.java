/*
 * Activity that shows a web page in a vertical layout, with an optional navigation bar above a
 * QYWebviewCorePanel. onCreate reads a QYWebContainerConf from the launching Intent. initViews
 * then builds the layout, creates the optional plugin, builds the navigation bar chosen by
 * config.type, creates and loads the panel, and finally notifies the plugin and applies the
 * configuration. As the panel's PanelListener, it receives title, progress and error events and
 * passes them on to the built-in bar, to a custom bar that implements ContainerListener, and to
 * the plugin. Back presses step back through web history before finishing.
 */
package com.iqiyi.webcontainer.interactive;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iqiyi.webcontainer.webview.BridgerBundle;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;

import java.lang.ref.WeakReference;

/** 用于显示网页的容器。
 */
public class QYWebContainer extends Activity implements QYWebviewCorePanel.PanelListener {
	
	/** 当前显示在前台的webview容器 */
	private static WeakReference<QYWebContainer> activeInstance = null;
	
	/** 本WebContainer对应的配置项 */
	private QYWebContainerConf config = null;

	/** 根据需要可以为本WebContainer设置插件对象 */
	private ContainerPlugin plugin = null;

	/** 最外层容器 */
	private FrameLayout rootLayout = null;
	/** 内容容器 */
	private LinearLayout contentLayout = null;
	/** 导航栏 */
	private QYWebCustomNav navBar = null;
	/** 导航栏的另一种用法 */
	private View customNavigationBar = null;
	/** 自定义导航栏的回调接口 */
	private ContainerListener listener = null;
	/** 中间内容容器 */
	private QYWebviewCorePanel webPanel = null;
	
	/** 是否隐藏标题 */
	private boolean titleHidden = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request below must come before the setContentView call that initViews
		// makes.
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 从Intent里读取参数
		Parcelable parcel = getIntent().getParcelableExtra("_$$_navigation");
	    // A missing extra, or one of another type, falls back to a default configuration, so
	    // config is non-null for the rest of the Activity.
	    if (parcel instanceof QYWebContainerConf) {
            config = (QYWebContainerConf)parcel;
        } else {
            config = new QYWebContainerConf();
        }
	    
	    // Kept in a field because onPageUpdated checks it on every title change.
	    titleHidden = config.titleHidden;
	    
		// 初始化控件
		this.initViews();
	}
	
    @Override
    protected void onResume() {
        // Held weakly so that this static field does not keep a finished Activity from being
        // garbage collected. onPause clears it, so it points to a container only while one is in
        // the foreground.
        activeInstance = new WeakReference<QYWebContainer>(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        activeInstance = null;
        super.onPause();
    }

    /**
     * 初始化控件
     */
	private void initViews() {
		// 创建根布局，设置params，并将根布局set到activity上，此时所有控件添加到根布局上，不再添加到Activity
        rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        setContentView(rootLayout);
		
        // 创建垂直内容容器，设置params，添加
        contentLayout = new LinearLayout(this);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        
        rootLayout.addView(contentLayout);
        
        // 初始化插件
	    Class plginCls = PluginRegistry.getInstance().findPluginClass(config.pluginName);
	    // The plugin is created before initNavBar because nav types 3 to 5 call into it. A
	    // registry match on pluginName takes precedence, and pluginClassName is loaded by
	    // reflection only when the registry finds nothing.
	    if (plginCls != null) {
	        try {
	            // newInstance needs an accessible no-argument constructor. Any failure is
	            // swallowed and leaves plugin null, and the rest of the setup then runs without a
	            // plugin.
	            Object obj = plginCls.newInstance();
	            if (obj != null && obj instanceof ContainerPlugin) {
	                plugin = (ContainerPlugin)obj;
	                plugin.context = this;
	                plugin.container = this;
	            }
	        } catch (Exception ex) {
	            // 不处理
	        }
	    } else {
    	    try {
                // Passing false defers static initialization until newInstance. An unknown class
                // name throws, the exception is caught below, and plugin stays null.
                Class<?> cls = Class.forName(config.pluginClassName, false, QYWebContainer.class.getClassLoader());
                // The assignability check rejects classes that are not ContainerPlugin subclasses
                // before any instance is created.
                if (ContainerPlugin.class.isAssignableFrom(cls)) {
                    Object obj = cls.newInstance();
                    if (obj != null && obj instanceof ContainerPlugin) {
                        plugin = (ContainerPlugin)obj;
                        plugin.context = this;
                        plugin.container = this;
                    }
                }
            } catch (Exception ex) {
                // 不处理
            }
	    }
	    
	    // 初始化导航栏
	    this.initNavBar();
	    
	    // 创建网页面板并添加到内容容器
	    webPanel = new QYWebviewCorePanel(this);
        // Weight 1 lets the panel take the height left below the navigation bar, which initNavBar
        // added to the vertical layout first.
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        webPanel.setLayoutParams(panelParams);
        // The panel reports page events back through this Activity, which implements
        // PanelListener.
        webPanel.listener = this;
        webPanel.activity = this;
        contentLayout.addView(webPanel);
        
        // 如果提供URL地址则自动进行装载
        if (config != null && config.url != null) {
            // Loading starts before the plugin's layout callback and before applyConfig run below.
            this.webPanel.loadUrl(config.url);
        }
        
        // 触发布局事件
        this.notifyLayoutCreated(this.rootLayout, this.contentLayout);
        
        // 应用配置项
        if (navBar != null) {
            // applyConfig runs after notifyLayoutCreated and after onNavCreated, so the configured
            // title text, colors and background replace any values a plugin set on the bar in
            // those callbacks.
            navBar.applyConfig(config);
        }
        if (webPanel != null) {
            webPanel.applyConfig(config);
            this.notifyContentCreated(this, config, webPanel.bridgerBundle);
        }
	}
	
    /**
     * 代理网页按下Back按钮的操作
     */
    @Override
    public void onBackPressed() {
        // The hardware back key goes through handleBack, so it steps back in web history instead
        // of always finishing.
        this.handleBack(true);
    }
    
    /**
     * 初始化导航栏区域
     */
    protected void initNavBar() {
        // Types 1 to 4 build a QYWebCustomNav whose finish button goes back the way the system
        // back key does. Types 2 and 4 draw a downward arrow, and types 3 and 4 also hand the bar
        // to the plugin. Type 5 asks the plugin for a custom view. Any other value, or type 5
        // without a plugin, shows no bar.
        if (config.type == 1) {
            // 标准导航栏
            QYWebCustomNav nav = new QYWebCustomNav(this);
            if (nav.finishButton != null) {
                nav.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击退出按钮
                        handleBack(false);
                    }
                });
            }
            navBar = nav;
            contentLayout.addView(navBar);
        } else if (config.type == 2) {
            // 退出按钮使用另一种箭头样式的导航栏
            QYWebCustomNav nav = new QYWebCustomNav(this);
            if (nav.finishButton != null) {
                nav.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击退出按钮
                        handleBack(false);
                    }
                });
                // arrowStyle 1 makes QYWebCustomFinishButton draw a downward chevron instead of a
                // leftward one.
                nav.finishButton.arrowStyle = 1;
            }
            navBar = nav;
            contentLayout.addView(navBar);
            
        } else if (config.type == 3) {
            // 标准导航栏，并交给插件处理
            QYWebCustomNav nav = new QYWebCustomNav(this);
            if (nav.finishButton != null) {
                nav.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击退出按钮
                        handleBack(false);
                    }
                });
            }
            navBar = nav;
            contentLayout.addView(navBar);
            // 触发布局事件
            if (plugin != null) {
                plugin.onNavCreated(navBar);
            }
        } else if (config.type == 4) {
            // 另一种箭头样式的导航栏，并交给插件处理
            QYWebCustomNav nav = new QYWebCustomNav(this);
            if (nav.finishButton != null) {
                nav.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击退出按钮
                        handleBack(false);
                    }
                });
                nav.finishButton.arrowStyle = 1;
            }
            navBar = nav;
            contentLayout.addView(navBar);
            // 触发布局事件
            if (plugin != null) {
                plugin.onNavCreated(navBar);
            }
            
        } else if (plugin != null && config.type == 5){
             // 支持使用插件提供的自定义内容布置导航栏
             View navBar = plugin.createCustomView(contentLayout);
             // The local navBar here shadows the field, so the field stays null for type 5, and
             // the close-button wiring and title updates skip the built-in bar. This method does
             // not add the returned view to contentLayout; that is left to the plugin, which
             // receives contentLayout as the parent.
             customNavigationBar = navBar;
             if (navBar instanceof ContainerListener) {
                 listener = (ContainerListener)navBar;
             }
        }
        
        // The close button finishes the Activity outright, whatever the web history holds. It
        // starts hidden, and onPageError is what reveals it.
        if (navBar != null && navBar.closeButton != null) {
            navBar.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击退出按钮
                    closeContainer();
                }
            });
        }
    }

    /**
     * 弹出当前界面或者后退网页
     */
    public void handleBack(Boolean isOverrideBack) {
        // Delegates to goBack; both the back key and the finish button arrive here.
        this.goBack();
    }

    /**
     * 实现真正的回退功能：网页能后退时后退，否则关闭界面
     */
    protected void goBack() {
        if (webPanel != null) {
            // With no history to go back through, or with no panel, the Activity finishes.
            if (webPanel.canGoBack()) {
                webPanel.goBack();
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }
    
    /**
     * 关闭整个容器
     */
    protected void closeContainer() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.webPanel != null) {
            // Releases the panel's webview before the Activity finishes its own destruction.
            this.webPanel.destroyWebview();
        }
        super.onDestroy();
    }

    /**
     * 当主布局准备好的时候进行回调，留给子类添加自定义的内容
     * @param root 根节点
     * @param content 主要界面内容集装箱
     */
    protected void notifyLayoutCreated(FrameLayout root, LinearLayout content) {
        if (this.plugin != null) {
            this.plugin.onLayoutCreated(root, content);
        }
    }
    
    /**
     * 激活具体内容的初始化 
     * @param conf
     * @param bundle
     */
    protected void notifyContentCreated(QYWebContainer container, QYWebContainerConf conf, BridgerBundle bundle) {
        // Only types 3 and 4 reach the plugin here. The plugin is never handed a null bundle,
        // because a new BridgerBundle takes its place.
        if (this.plugin != null && 
                (conf.type == 3
                 || conf.type == 4)) {
            if (bundle == null) {
                bundle = new BridgerBundle();
            }
            this.plugin.onContentCreated(container, conf, bundle);
        }
    }
	
	/**
	 * 返回网页面板对象
	 * @return
	 */
	public QYWebviewCorePanel getWebPanel() {
		return this.webPanel;
	}
	
	/**
	 * 返回webview对象
	 * @return
	 */
	public QYWebviewCore getWebview() {
	    return (this.webPanel != null)?this.webPanel.getWebview():null;
	}

    /**
     * 设置自定义的导航栏视图 
     * @param navBar
     */
    public void setCustomNavigationBar(View navBar) {
        this.customNavigationBar = navBar;
    }

    @Override
    public void onPageUpdated(QYWebviewCorePanel panel, String title) {
        // titleHidden suppresses only the text on the built-in bar; the custom bar and the plugin
        // are still told about the new title.
        if (navBar != null && !titleHidden) {
          navBar.titleView.setText(title);  
        }
        if (this.customNavigationBar != null
                && this.customNavigationBar instanceof ContainerListener) {
            ContainerListener listener = (ContainerListener)this.customNavigationBar;
            listener.onTitleChanged(this, title);
        }
        if (this.plugin != null) {
            // ContainerPlugin.onTitleChanged and onProgressChanged are package-private, so a
            // plugin subclass outside this package cannot override them, and this call runs the
            // empty base method for such plugins.
            this.plugin.onTitleChanged(this, title);
        }
    }

    @Override
    public void onProgressChanged(QYWebviewCorePanel panel, int percentage) {
        if (this.customNavigationBar != null
                && this.customNavigationBar instanceof ContainerListener) {
            ContainerListener listener = (ContainerListener)this.customNavigationBar;
            listener.onProgressChanged(this, percentage);
        }
        if (this.plugin != null) {
            this.plugin.onProgressChanged(this, percentage);
        }
    }

    @Override
    public void onPageStarted(QYWebviewCorePanel panel, String url) {
        
    }

    @Override
    public void onPageFinished(QYWebviewCorePanel panel, String url) {
        
    }

    @Override
    public void onPageError(QYWebviewCorePanel panel, String url) {
        if (this.webPanel != null) {
            if (this.navBar != null) {
                // The close button is shown only when the panel has history to go back through, so
                // the user can leave the container without stepping back page by page. With no
                // built-in bar, as for type 5, nothing changes.
                if (this.webPanel.canGoBack()) {
                    this.navBar.setCloseVisible(true);
                } else {
                    this.navBar.setCloseVisible(false);
                }
            }
        }
    }
    
    /**
     * 根据URL地址更新页头的内容 
     * @param url 当前的地址
     */
    public void updateTitleFromUrl(String url) {
        // Uri.parse does not validate its input, so a string without a host, such as a relative
        // path, gives an empty header. Otherwise the host is formatted into the header text.
        Uri uri = Uri.parse(url);
        String host = null;
        if (uri != null) {
            host = uri.getHost();
        }
        if (TextUtils.isEmpty(host)) {
            host = "";
        } else {
            host = String.format("网页由%1$s提供", host);
        }
        this.getWebPanel().getHeadView().setText(host);
    }
    
    /**
     * 是否重载Back按钮的处理代码。
     */
    public boolean isOverrideBack() {
        // Returns false in this class; subclasses may override it.
        return false;
    }
}
