/*
 * Wraps the output stream given to writeTo in a CountingOutputStream. It keeps a running byte
 * total and calls the ProgressListener after every write, so the caller sees cumulative progress
 * while the multipart body is written.
 */
package com.gallalio.zuoke.wencheka.tools.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import khandroid.ext.apache.http.entity.mime.HttpMultipartMode;
import khandroid.ext.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports the bytes written so far to its listener.
 */
public class MyMultipartEntity extends MultipartEntity {
    private final ProgressListener mListener;

    public MyMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter per writeTo call means each write pass reports from zero again.
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    public interface ProgressListener {
        /**
         * num is the cumulative byte count written so far in this pass, not the size of the last
         * chunk.
         */
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        /**
         * Overriding the array form writes each chunk at once instead of byte by byte, as
         * FilterOutputStream would by default, and reports once per chunk.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            // Called on whatever thread writes the entity; the listener must not be null.
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
