package com.facebook.yoga.shadow;

// Stand-in for the Yoga layout engine behind YogaNode (JNI), which does not exist on this JVM:
// each node gets its own handle so React Native's shadow tree can be built; no layout is
// computed (the engine's other natives answer 0, as com.facebook.yoga is instrumented).

import com.facebook.yoga.YogaNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(YogaNode.class)
public class ShadowYogaNode {
    private static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected long jni_YGNodeNew() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected long jni_YGNodeNewWithConfig(long config) {
        return handles.incrementAndGet();
    }
}
