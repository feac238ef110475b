/*
 * Parcelable bundle of settings for QYWebContainer: page type, URL, navigation bar colors and
 * title styling, progress colors, plugin lookup names and two free-form strings. The public
 * constructor fills in defaults. The Parcel constructor sets defaults and then overwrites every
 * field in exactly the order writeToParcel writes them, so those two methods must change together.
 * QYWebContainer reads an instance from an Intent extra and passes it to the nav bar and the web
 * panel.
 */
package com.iqiyi.webcontainer.interactive;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本类用于QYWebContainer的配置参数包
 */
public class QYWebContainerConf implements Parcelable {
    
    /** 界面的类型 */
    public int type;
    /** 跳转链接 */
    public String url;
    /** 返回按钮普通状态的颜色 */
    public int normalColor;
    /** 返回按钮按下状态的颜色 */
    public int pressedColor;
    /** 标题是否隐藏 */
    public boolean titleHidden;
    /** 中间标题文字 */
    public String title;
    /** 中间标题颜色 */
    public int titleColor;
    /** 字体大小 */
    public float titleSize;
    /** 是否显示状态栏 */
    public boolean statusBarVisible;
    /** 导航栏背景颜色 */
    public int backgroundColor;
    /** 是否需要导航栏 */
    public boolean navEnabled;
    /** 进度条正在运行的区域的颜色 */
    public int progressColor;
    /** 进度条还没运行到的区域的颜色 */
    public int progressBarColor;
    /** 插件名 */
    public String pluginName;
    /** 插件类名 */
    public String pluginClassName;
    /** 附加数据 */
    public String extraData;
    /** 附加信息 */
    public String extraInfo;

    
    /**
     * 构造器
     */
    public QYWebContainerConf() {
        super();
        // 设定一些缺省值，仅供参考。
        this.type = 1;
        this.url = "";
        
        // These zeros are replaced further down; the effective defaults are the rgb values
        // assigned at the end of the constructor.
        this.normalColor = 0;
        this.pressedColor = 0;
        this.titleHidden = false;
        
        this.title = "";
        this.titleColor = Color.WHITE;
        this.titleSize = 18.0f;
        
        this.statusBarVisible = false;
        this.backgroundColor = Color.BLACK;
        
        this.navEnabled = true;
        
        this.progressColor = 0;
        this.progressBarColor = 0;
        
        this.pluginName = "";
        this.pluginClassName = "";
        this.extraData = "";
        this.extraInfo = "";
        
        this.normalColor = Color.rgb(176, 176, 176);
        this.pressedColor = Color.rgb(100, 100, 100);
        this.backgroundColor = Color.BLACK;
        
        this.progressColor = Color.rgb(204, 255, 255);
        this.progressBarColor = Color.rgb(48, 204, 0);
    }
    
    /** 用于构建Parcel对象的构造器 */
    public static final Parcelable.Creator<QYWebContainerConf> CREATOR =
            new Parcelable.Creator<QYWebContainerConf>()
    {
        @Override
        public QYWebContainerConf createFromParcel(Parcel in) {
            // Android needs the public static CREATOR field to rebuild instances from a Parcel,
            // for example when the container reads its Intent extra.
            return new QYWebContainerConf(in);
        }

        @Override
        public QYWebContainerConf[] newArray(int size) {
            return new QYWebContainerConf[size];
        }
    };
    
    /** 用一个Parcel对象来初始化一个实例。
     * @param in
     */
    protected QYWebContainerConf(Parcel in) {
        // These defaults match the public constructor except for the button and progress colors,
        // and the reads below overwrite every one of them.
        this.type = 1;
        this.url = "";
        
        this.normalColor = 0;
        this.pressedColor = 0;
        this.titleHidden = false;
        
        this.title = "";
        this.titleColor = Color.WHITE;
        this.titleSize = 18.0f;
        
        this.statusBarVisible = false;
        this.backgroundColor = Color.BLACK;
        
        this.navEnabled = true;
        
        this.progressColor = 0;
        this.progressBarColor = 0;
        
        this.pluginName = "";
        this.pluginClassName = "";
        this.extraData = "";
        this.extraInfo = "";
        
        // 重新设定
        this.type = in.readInt();
        // readString returns null when null was written, so string fields can be null after
        // unparceling even though neither constructor assigns null.
        this.url = in.readString();
        this.normalColor = in.readInt();
        this.pressedColor = in.readInt();
        // Booleans travel as a single byte, and any nonzero value reads back as true.
        this.titleHidden = in.readByte() != 0x00;
        
        this.title = in.readString();
        this.titleColor = in.readInt();
        this.titleSize = in.readFloat();
        
        this.statusBarVisible = in.readByte() != 0x00;
        this.backgroundColor = in.readInt();
        
        this.navEnabled = in.readByte() != 0x00;
        
        this.progressColor = in.readInt();
        this.progressBarColor = in.readInt();
        
        this.pluginName = in.readString();
        this.pluginClassName = in.readString();
        this.extraData = in.readString();
        this.extraInfo = in.readString();
    }
    
    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, string, two ints, byte, string, int, float, byte, int, byte, two
        // ints and four strings, and the Parcel constructor reads in the same order.
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeInt(this.normalColor);
        dest.writeInt(this.pressedColor);
        dest.writeByte((byte)(this.titleHidden ?0x01:0x00));
        
        dest.writeString(this.title);
        dest.writeInt(this.titleColor);
        dest.writeFloat(this.titleSize);
        
        dest.writeByte((byte)(this.statusBarVisible?0x01:0x00));
        dest.writeInt(this.backgroundColor);
        
        dest.writeByte((byte)(this.navEnabled?0x01:0x00));
        
        dest.writeInt(this.progressColor);
        dest.writeInt(this.progressBarColor);
        
        dest.writeString(this.pluginName);
        dest.writeString(this.pluginClassName);
        dest.writeString(this.extraData);
        dest.writeString(this.extraInfo);
    }
}
