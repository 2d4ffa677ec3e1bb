package com.gallalio.zuoke.wencheka.tools.request.cache.bimap.core;

import java.util.ArrayList;

/**
 * A small pool of reusable byte buffers for disk-cache reads.
 */
public class BytesBufferPool {
    private final int mPoolSize;
    private final int mBufferSize;
    private final ArrayList<BytesBuffer> mList;

    public BytesBufferPool(int poolSize, int bufferSize) {
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
        mList = new ArrayList<BytesBuffer>(poolSize);
    }

    public synchronized BytesBuffer get() {
        int n = mList.size();
        return n > 0 ? mList.remove(n - 1) : new BytesBuffer(mBufferSize);
    }

    public synchronized void recycle(BytesBuffer buffer) {
        // A buffer that was grown for a large entry is dropped.
        if (buffer.data.length != mBufferSize || mList.size() >= mPoolSize) {
            return;
        }
        buffer.offset = 0;
        buffer.length = 0;
        mList.add(buffer);
    }

    public static class BytesBuffer {
        public byte[] data;
        public int offset;
        public int length;

        private BytesBuffer(int capacity) {
            data = new byte[capacity];
        }
    }
}
