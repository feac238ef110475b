package com.iqiyi.webcontainer.b;

/**
 * 缓存的引用
 */
public class CacheManager {

	/**
	 * Created lazily on first getInstance call; the synchronized getter keeps two threads from
	 * creating separate instances.
	 */
	private static CacheManager instance = null;
	
	/**
	 * Every query below falls back to false, or to null for readBytes, while no provider is set,
	 * so callers never need their own null check.
	 */
	public CacheProvider delegate = null;
	
	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}
	
	/**
	 * 是否已就绪
	 * @return
	 */
	public  boolean isReady(){
		return (delegate!=null)?delegate.isReady():false;
	}
	
	/**
	 * 是否包含某个缓存
	 * @param url
	 * @return
	 */
	public boolean contains(String url){
	    return (delegate!=null)?delegate.contains(url):false;
	}
	
	/**
	 * 是否可用
	 * @return
	 */
	public boolean isActive(){
	    return (delegate!=null)?delegate.isActive():false;
	}
	
	/**
	 * 是否可以缓存
	 * @param url
	 * @return
	 */
	public boolean isAllowed(String url){
	    return (delegate!=null)?delegate.isAllowed(url):false;
	}
	
	/**
	 * 读取资源内容
	 * @param url
	 * @return
	 */
	public byte[] readBytes(String url){
	    return (delegate!=null)?delegate.readBytes(url):null;
	}
	
	/**
	 * 清除缓存
	 * @param url
	 * @return
	 */
	public boolean remove(String url){
       return (delegate!=null)?delegate.remove(url):false;     
    }
}
