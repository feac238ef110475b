package com.iqiyi.gpufilter;

/**
 * Wraps a native filter handle. Every accessor throws when the handle is 0, for example when
 * native creation failed.
 */
public class GpuFilter {
    private long nativePtr = 0;

    public GpuFilter(String name, String configJson) {
        nativePtr = filter(name, configJson);
    }

    public long getPtr() {
        if (nativePtr == 0) {
            throw new RuntimeException("nativePtr null");
        }

        return nativePtr;
    }

    public void addTarget(GpuFilter targetFilter) {
        addtarget(getPtr(), targetFilter.getPtr());
    }

    public void setInt(String paramName, int value) {
        setint(getPtr(), paramName, value);
    }

    public void setFloat(String paramName, float value) {
        setfloat(getPtr(), paramName, value);
    }

    public void setString(String paramName, String value) {
        setstring(getPtr(), paramName, value);
    }

    public int getInt(String paramName) {
        return getint(getPtr(), paramName);
    }

    public float getFloat(String paramName) {
        return getfloat(getPtr(), paramName);
    }

    private native int getint(long ptr, String paramName);
    private native float getfloat(long ptr, String paramName);
    private native void setstring(long ptr, String paramName, String value);

    /**
     * Returns the native handle, or 0 on failure.
     */
    public native long filter(String name, String config);
    public native void setint(long ptr, String name, int value);
    public native void setfloat(long ptr, String name, float value);
    public native void addtarget(long ptr, long target);
}
