/*
 * Wraps the stream that the multipart body is written to, so every byte sent passes through a
 * counter that reports the running total to a listener. The listener is read again on each write,
 * so one set during an upload takes effect at once.
 */
package cn.com.syrerel.common.service;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart body that reports how many bytes it has written so far.
 */
public class CustomMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        /**
         * num is the total written so far in this writeTo call, not the size of the latest chunk.
         */
        void transferred(long num);
    }

    private ProgressListener listener;

    public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The counter is new for each writeTo call, so a body written a second time counts again
        // from zero.
        super.writeTo(new FilterOutputStream(out) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Sends the whole chunk straight on instead of FilterOutputStream's byte-by-byte
                // default, and counts it once; writes of 4096 then 1000 bytes report 4096 then
                // 5096.
                out.write(b, off, len);
                count(len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count(1);
            }

            private void count(long n) {
                transferred += n;
                if (listener != null) {
                    listener.transferred(transferred);
                }
            }
        });
    }
}
