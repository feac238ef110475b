package com.facebook.imagepipeline.memory.shadow;

// Stand-in for Fresco's native memory (libimagepipeline, JNI) behind NativeMemoryChunk, where the
// image pipeline keeps downloaded and encoded images off the Java heap: here each chunk's bytes
// are a Java array, found by address (the chunk's start, plus an offset into it).

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long sNextAddress = 0x10000;

    /** The chunk holding the address. */
    private static Map.Entry<Long, byte[]> chunkAt(long address) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        if (chunk == null || address - chunk.getKey() > chunk.getValue().length) {
            throw new IllegalStateException("no native memory at " + address);
        }
        return chunk;
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = sNextAddress;
        sNextAddress += size + 16;
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long destination, long source, int count) {
        Map.Entry<Long, byte[]> from = chunkAt(source);
        Map.Entry<Long, byte[]> to = chunkAt(destination);
        System.arraycopy(from.getValue(), (int) (source - from.getKey()), to.getValue(), (int) (destination - to.getKey()), count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = chunkAt(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
