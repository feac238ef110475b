/*
 * Wraps a native property set behind a long handle and forwards every accessor to a private native
 * method. Every public accessor gets its handle from get_properties(). Subclasses such as Service
 * override that method to derive the property handle from their own handle, so the same get, set
 * and reference-count calls work on them. Handles come from a fresh native object, from parsed
 * YAML text, or from a caller. The YAML and adopting constructors also raise the native reference
 * count, while the no-argument and boolean constructors do not.
 */
package org.briteno.framework;

/**
 * Property manager.
 */
public class Properties {

	/**
	 * This class's own handle. Subclasses declare a field with the same name that hides this one,
	 * so for them this field stays 0.
	 */
	protected long nativePtr;

	public Properties() {
		this.nativePtr = newProperties();
	}

	/**
	 * Parses the YAML text into a new native object and then takes a reference on it.
	 */
	public Properties(String yaml) {
		this.nativePtr = parseYaml(yaml);
		incref(nativePtr);
	}

	public Properties(long nativePtr) {
		// Takes a reference on the adopted handle so that the native count includes this wrapper.
		this.nativePtr = nativePtr;
		incref(this.nativePtr);
	}
	
	/**
	 * Creates nothing and leaves the handle at 0; the parameter value is ignored. Subclass
	 * constructors call this one so they can supply their own handle.
	 */
	public Properties(boolean dontCreate)
	{
		this.nativePtr = 0;
	}

	public synchronized void destroy() {
		// Checks this class's own field, so a second destroy throws instead of deleting twice.
		isValid();
		delete(nativePtr);
		this.nativePtr = 0;
	}
	
	/**
	 * Asks get_properties(), which subclasses resolve through their own handle, so a live Service
	 * or Tractor is valid although the handle here stays 0.
	 */
	public boolean valid()
	{
		try {
			return get_properties() != 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void isValid() {
		if (nativePtr == 0)
			throw new RuntimeException("object already destroyed");
	}

	/**
	 * Throws for a zero handle, so a destroyed or never-created set fails here before any native
	 * call. Every public accessor below goes through this method or through a subclass override of
	 * it.
	 */
	public long get_properties() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	public int IncRef() {
		// The reference-count methods return the int result of the native call unchanged.
		return incref(get_properties());
	}

	public int DecRef() {
		return decref(get_properties());
	}

	public int RefCount() {
		return refcount(get_properties());
	}

	public void lock() {
		lock(get_properties());
	}

	public void unlock() {
		unlock(get_properties());
	}

	public void block(long object) {
		block(get_properties(), object);
	}

	public void unblock(long object) {
		unblock(get_properties(), object);
	}

	public void FireEvent(String event) {
		fireevent(get_properties(), event);
	}

	public int count() {
		return count(get_properties());
	}

	public String get(String name) {
		return get(get_properties(), name);
	}

	public String getName(int index) {
		return getname(get_properties(), index);
	}

	public int getInt(String name) {
		return getint(get_properties(), name);
	}

	public long getInt64(String name) {
		return getint64(get_properties(), name);
	}

	public double getDouble(String name) {
		return getdouble(get_properties(), name);
	}

	public long getData(String name) {
		return getdata(get_properties(), name);
	}

	public long getDataAt(int index) {
		return getdataat(get_properties(), index);
	}

	public String getRect(String name) {
		return getrect(get_properties(), name);
	}

	public int set(String name, String value) {
		return set(get_properties(), name, value);
	}

	public int setobj(String name, long value) {
		return setobj(get_properties(), name, value);
	}

	public int setInt(String name, int value) {
		return setint(get_properties(), name, value);
	}

	public int setInt64(String name, long value) {
		return setint64(get_properties(), name, value);
	}

	public int setDouble(String name, double value) {
		return setdouble(get_properties(), name, value);
	}

	public int setGlobalProperties(String name, int value) {
		return setglobalprop(get_properties(), name, value);
	}

	/**
	 * Returns the set as YAML text, the same format the String constructor parses.
	 */
	public String serialise() {
		return serialiseYaml(get_properties());
	}

	public void passProperty(long src, String name) {
		pass(get_properties(), src, name);
	}

	private native long newProperties();

	private native long parseYaml(String yaml);

	private native boolean isvalid(long nativeRef);

	private native void delete(long nativePtr);

	private native int incref(long nativePtr);

	private native int decref(long nativePtr);

	private native int refcount(long nativePtr);

	private native void lock(long nativePtr);

	private native void unlock(long nativePtr);

	private native void block(long nativePtr, long object);

	private native void unblock(long nativePtr, long object);

	private native void fireevent(long nativePtr, String name);

	private native int count(long nativePtr);

	private native String get(long nativePtr, String name);

	private native String getname(long nativePtr, int index);

	private native int getint(long nativePtr, String name);

	private native long getint64(long nativePtr, String name);

	private native double getdouble(long nativePtr, String name);

	private native long getdata(long nativePtr, String name);

	private native long getdataat(long nativePtr, int index);

	private native String getrect(long nativePtr, String name);

	private native int set(long nativePtr, String name, String value);

	private native int setobj(long nativePtr, String name, long value);

	private native int setint(long nativePtr, String name, int value);

	private native int setint64(long nativePtr, String name, long value);

	private native int setdouble(long nativePtr, String name, double value);

	private native int setglobalprop(long nativePtr, String name, int value);

	private native String serialiseYaml(long nativePtr);

	private native void pass(long nativePtr, long src, String name);

}
