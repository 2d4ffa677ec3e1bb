/*
 * Two-level cache keyed by string: an in-memory LRU of any objects, and a directory holding one
 * file per key, named by the key's MD5. The two levels are filled separately: addToMemoryCache and
 * getBitmapFromMemoryCache touch only memory, while addToDiskCache and getImageData touch only
 * disk. Every disk write is followed by a trim that deletes the files least recently written or
 * read until the directory fits diskCacheSize. ImageCacheParams supplies the directory, both
 * limits and whether memory values are held softly.
 */
package com.gallalio.zuoke.wencheka.tools.request.cache.bimap.core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.gallalio.zuoke.wencheka.base.Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Memory (LRU, any object: byte[] or Bitmap) plus disk (one file per key, oldest dropped first)
 * cache.
 */
public class BitmapCache {
    private final ImageCacheParams mParams;
    private final LruCache<String, Entry> mMemoryCache;
    private final File mDiskDir;
    /**
     * Guards every disk write, read, delete and trim, so a trim cannot delete a file while it is
     * being read.
     */
    private final Object mDiskLock = new Object();

    public BitmapCache(ImageCacheParams params) {
        mParams = params;
        mDiskDir = new File(params.diskCacheDir);
        // Capacity is counted in Entry.size units: bytes for byte[] and Bitmap values, and one per
        // other object.
        mMemoryCache = new LruCache<String, Entry>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Entry entry) {
                return entry.size;
            }
        };
    }

    public Object getBitmapFromMemoryCache(String key) {
        Entry entry = mMemoryCache.get(key);
        // A soft entry whose value the system has already freed returns null, the same as a miss.
        return entry == null ? null : entry.get();
    }

    public void addToMemoryCache(String key, Object value) {
        // A null key or value is ignored without error.
        if (key != null && value != null) {
            mMemoryCache.put(key, new Entry(value, mParams.recycleImmediately));
        }
    }

    public void addToDiskCache(String key, byte[] value) {
        synchronized (mDiskLock) {
            mDiskDir.mkdirs();
            FileOutputStream out = null;
            try {
                // Writing to the MD5-named file replaces any earlier entry for the same key.
                out = new FileOutputStream(diskFile(key));
                out.write(value);
            } catch (IOException e) {
                Log.e("BitmapCache", e.toString());
            } finally {
                closeQuietly(out);
            }
            // Trimming right after the write keeps the directory within the limit; a single file
            // larger than the limit is deleted as well.
            trimDisk();
        }
    }

    /**
     * Reads the disk entry into buffer.data (grown when too small). True on a hit.
     */
    public boolean getImageData(String key, BytesBufferPool.BytesBuffer buffer) {
        synchronized (mDiskLock) {
            File file = diskFile(key);
            if (!file.isFile()) {
                return false;
            }
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                int len = (int) raf.length();
                // The buffer is reused when it is big enough and only grows. For example, a
                // 4096-byte buffer and a 10000-byte file give a new 10000-byte array.
                if (buffer.data.length < len) {
                    buffer.data = new byte[len];
                }
                raf.readFully(buffer.data, 0, len);
                buffer.offset = 0;
                buffer.length = len;
                // Touching the file marks it as recently used, so trimDisk deletes it after older
                // files.
                file.setLastModified(System.currentTimeMillis());
                return true;
            } catch (IOException e) {
                Log.e("BitmapCache", e.toString());
                return false;
            } finally {
                closeQuietly(raf);
            }
        }
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearCache(String key) {
        clearMemoryCache(key);
        clearDiskCache(key);
    }

    public void clearDiskCache() {
        synchronized (mDiskLock) {
            File[] files = mDiskDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    public void clearDiskCache(String key) {
        synchronized (mDiskLock) {
            diskFile(key).delete();
        }
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    public void clearMemoryCache(String key) {
        mMemoryCache.remove(key);
    }

    public void close() {
        // Only memory is cleared; the disk files stay for later instances.
        clearMemoryCache();
    }

    private File diskFile(String key) {
        return new File(mDiskDir, Encrypt.MD5(key));
    }

    private void trimDisk() {
        File[] files = mDiskDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= mParams.diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletion runs oldest first. For example, with a 20 MB limit and three 8 MB files (24
        // MB), only the oldest is deleted, leaving 16 MB.
        for (int i = 0; i < files.length && total > mParams.diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * With recycleImmediately the value is held softly, so the system may free it at once.
     */
    private static class Entry {
        final int size;
        final Object value;
        final SoftReference<Object> ref;

        Entry(Object v, boolean soft) {
            // The size is fixed at creation, so a soft value that is freed later still counts
            // against capacity until it is evicted.
            size = v instanceof byte[] ? ((byte[]) v).length
                    : v instanceof Bitmap ? ((Bitmap) v).getByteCount() : 1;
            value = soft ? null : v;
            ref = soft ? new SoftReference<Object>(v) : null;
        }

        Object get() {
            return ref != null ? ref.get() : value;
        }
    }

    public static class ImageCacheParams {
        String diskCacheDir;
        int memCacheSize = 4 * 1024 * 1024;
        int diskCacheSize = 20 * 1024 * 1024;
        /**
         * The defaults are 4 MiB of memory, 20 MiB of disk, and soft references.
         */
        boolean recycleImmediately = true;

        public ImageCacheParams(String diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }

        public void setMemCacheSizePercent(Context context, float percent) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // getMemoryClass is in megabytes. For example, percent 0.125 with a memory class of 64
            // gives 8388608 bytes.
            memCacheSize = Math.round(percent * memoryClass * 1024 * 1024);
        }

        public void setMemCacheSize(int memCacheSize) {
            this.memCacheSize = memCacheSize;
        }

        public void setDiskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
        }

        public void setRecycleImmediately(boolean recycleImmediately) {
            this.recycleImmediately = recycleImmediately;
        }
    }
}
