package com.iqiyi.gpufilter.shadow;

// Stand-in for the native GPU filter engine (libgpufilter): creating a filter hands out a fresh
// handle; the engine's drawing is not rebuilt, so the other native calls keep Robolectric's no-ops.

import com.iqiyi.gpufilter.GpuFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(GpuFilter.class)
public class ShadowGpuFilter {
    private static final AtomicLong handles = new AtomicLong();

    @Implementation
    public long filter(String name, String config) {
        return handles.incrementAndGet();
    }
}
