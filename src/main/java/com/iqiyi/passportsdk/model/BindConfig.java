/*
 * A serializable holder for one binding configuration: a config name with its bind and login type
 * codes, plus the SnsPlatform enum listing social platforms.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * [功能]绑定配置
 */
public class BindConfig implements Serializable {

	private static final long serialVersionUID = 1559865917059201129L;

	public enum SnsPlatform {
		QIYI, SINA, QZONE, QWEIBO, RENREN, KAIXIN, BAIDU
	}

	// 配置项名
	public String config_name;
	// 绑定类型
	public int bind_type;
	// 登录类型
	public int login_type;

	
}
