/*
 * Holds one externally supplied IPluginSystemUtil in a static field so shared code can reach host
 * operations without depending on their implementation. These operations are launching plugins,
 * reporting a finished payment, opening an app store or game center and checking whether a package
 * is installed.
 */
package org.velreren.android.corejar.plugin.system;

import android.content.Context;
import android.content.Intent;

import org.velreren.android.corejar.model.Game;

public class PluginSystemUtil {
	public interface IPluginSystemUtil {
		/*
		 * 根据不同插件里面的action来匹配跳转
		 */
		public void invokePlugin(Context context,
				String pluginClassName, String data);
		
		/*
		 * 根据不同插件里面的action来匹配跳转
		 */
		public void invokePlugin(Context context, Intent data,
				String className);
		
		/*
		 * 根据不同插件里面的action来匹配跳转
		 */
		public void invokePlugin(Context context, Intent data); 
		
		/**
		 * 支付完成后通知
		 */
		public void notifyHostPayRecord(String payorderid,String buysn,String payfrom);
		
		/**
		 * 调用应用市场或游戏中心
		 */
		public void invokeAppSotreOrGameCenter(Context ctx,String url, Game game, int type, Object... args);
		
		/**
		 * 根据包名判断手机是否安装了插件
		 */
		public boolean hasPluginInstall(final Context ctx,String packagename); 		

	}

	/**
	 * This is null until setPluginSystemUtil runs, so getPluginSystemUtil returns null before
	 * then. A later set replaces the instance for every caller.
	 */
	private static IPluginSystemUtil pSystem;

	/**
	 * 设置外部实现的类
	 */
	public static void setPluginSystemUtil(IPluginSystemUtil pSystemUtil) {
		pSystem = pSystemUtil;
	}

	/**
	 * 获得外部实现的对象类
	 */
	public static IPluginSystemUtil getPluginSystemUtil() {
		return pSystem;
	}
}
