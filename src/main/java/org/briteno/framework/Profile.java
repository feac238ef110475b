/*
 * Wraps a native profile, held as a long handle, in a Java object whose getters and setters each
 * forward that handle to a matching private native method. The handle is either created by the
 * no-argument constructor or adopted from a caller such as Service.profile(). destroy() releases
 * the handle and zeroes the field. Only destroy checks the handle; the accessors pass whatever
 * value the field holds.
 */
package org.briteno.framework;

/**
 * Profile manager.
 */
public class Profile {


	/**
	 * Native handle, where 0 means destroyed. Service.setProfile and the Tractor and Transition
	 * constructors read this field directly rather than through a method.
	 */
	protected long nativePtr;

	public Profile() {
		// Asks native code for a fresh profile and keeps its handle.
		this.nativePtr = newProfile();
	}

	/**
	 * Adopts an existing handle without creating one. Service.profile() uses this to wrap the
	 * profile that belongs to a service.
	 */
	public Profile(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	public synchronized void destroy() {
		// The first call leaves the handle at 0, so a second call throws here instead of deleting
		// the same native object twice.
		isValid();
		delete(nativePtr);
		// Zeroing comes after the delete, and the method is synchronized, so two threads cannot
		// both pass the check for one handle.
		this.nativePtr = 0;
	}

	private void isValid() {
		if (nativePtr == 0)
			throw new RuntimeException("object already destroyed");
	}

	public String Description() {
		return description(nativePtr);
	}

	/**
	 * The numerator and denominator are read with two separate native calls; fps() gives the
	 * single value.
	 */
	public int Frame_rate_num() {
		return frameratenum(nativePtr);
	}

	public int Frame_rate_den() {
		return framerateden(nativePtr);
	}

	public float fps() {
		return fps(nativePtr);
	}

	public int bestFps() {
		return bestfps(nativePtr);
	}

	public int width() {
		return width(nativePtr);
	}

	public int height() {
		return height(nativePtr);
	}

	public boolean progressive() {
		return progressive(nativePtr);
	}

	public int isExplicit() {
		return isexplicit(nativePtr);
	}

	public int colorspace() {
		return colorspace(nativePtr);
	}

	public void fromProducer(Producer producer) {
		fromproducer(nativePtr, producer.nativePtr);
	}

	public void setWidth(int width) {
		setwidth(nativePtr, width);
	}

	public void setHeight(int height) {
		setheight(nativePtr, height);
	}

	/**
	 * Sends the sample aspect as a numerator and denominator pair.
	 */
	public void setSampleAspect(int num, int den) {
		setsampleaspect(nativePtr, num, den);
	}

	public void setProgressive(int progressive) {
		setprogressive(nativePtr, progressive);
	}

	public void setColorspace(int colorspace) {
		setcolorspace(nativePtr, colorspace);
	}

	public void setFramerate(int num, int den) {
		setframerate(nativePtr, num, den);
	}

	public void setStandardFrameRate(int width, int height) {
		setstandardframerate(nativePtr, width, height);
	}

	public void setExplicit(int explicit) {
		setexplicit(nativePtr, explicit);
	}

	private native long newProfile();

	private native String description(long nativeRef);

	private native int frameratenum(long nativeRef);

	private native int framerateden(long nativeRef);

	private native float fps(long nativeRef);

	private native int bestfps(long nativeRef);

	private native int width(long nativeRef);

	private native int height(long nativeRef);

	private native boolean progressive(long nativeRef);

	private native int isexplicit(long nativeRef);

	private native int colorspace(long nativeRef);

	private native void delete(long nativePtr);

	private native void fromproducer(long nativePtr, long p);

	private native void setwidth(long nativePtr, int width);

	private native void setheight(long nativePtr, int height);

	private native void setsampleaspect(long nativePtr, int width, int height);

	private native void setprogressive(long nativePtr, int progressive);

	private native void setcolorspace(long nativePtr, int colorspace);

	private native void setframerate(long nativePtr, int width, int height);

	private native void setstandardframerate(long nativePtr, int isStandard,
			int width);

	private native void setexplicit(long nativePtr, int explicit);

}
