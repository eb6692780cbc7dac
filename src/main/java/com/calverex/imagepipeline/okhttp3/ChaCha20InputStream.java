/*
 * Decrypts a wrapped input stream on the fly with a ChaCha20 cipher built from the given key and
 * IV. Each refill reads up to 512 bytes from the source into ibuffer and decrypts them into
 * obuffer. The read methods then serve bytes from obuffer between ostart and ofinish, refilling
 * only once that window is empty.
 */
package com.calverex.imagepipeline.okhttp3;

import com.calverex.smart.android.common.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class ChaCha20InputStream extends InputStream {
    private static final int DEFAULT_SIZE = 512;
    private static final String TAG = "ChaCha20InputStream";
    private ChaCha20 cipher;
    private boolean closed = false;
    private boolean done = false;
    private final InputStream input;
    private byte[] ibuffer = new byte[DEFAULT_SIZE];
    private byte[] obuffer = new byte[DEFAULT_SIZE];
    private int ostart = 0;
    private int ofinish = 0;

    public ChaCha20InputStream(InputStream inputStream, byte[] iv, byte[] key) {
        this.input = inputStream;
        try {
            // If building the cipher throws, cipher stays null and every later read reports end of
            // stream instead of failing.
            this.cipher = new ChaCha20(key, iv, 0);
        } catch (Exception e) {
            L.e(TAG, "key or iv error");
        }
    }

    private int getMoreData() throws IOException {
        if (this.done) {
            return -1;
        }
        this.ofinish = 0;
        this.ostart = 0;
        if (this.cipher == null) {
            L.e(TAG, "cipher is null");
            return -1;
        }
        int read = this.input.read(this.ibuffer);
        // Reaching the end of the source sets done, so later refills return -1 without touching
        // the input again.
        if (read == -1) {
            this.done = true;
            this.ofinish = 0;
        } else {
            this.cipher.decrypt(this.obuffer, this.ibuffer, read);
            this.ofinish = read;
        }
        return this.ofinish;
    }

    @Override
    public int read() throws IOException {
        while (this.ostart >= this.ofinish) {
            int moreData = 0;
            // A refill yields zero bytes when the source read returns 0, so the loop keeps
            // refilling until it gets data or -1.
            while (moreData == 0) {
                moreData = getMoreData();
            }
            if (moreData == -1) {
                return -1;
            }
        }
        byte[] buffer = this.obuffer;
        int position = this.ostart;
        this.ostart = position + 1;
        // Masking turns a signed byte such as -1 into 255, keeping -1 reserved for end of stream.
        return buffer[position] & 255;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        while (this.ostart >= this.ofinish) {
            int moreData = 0;
            while (moreData == 0) {
                moreData = getMoreData();
            }
            if (moreData == -1) {
                return -1;
            }
        }
        if (length <= 0) {
            return 0;
        }
        // Returns at most what is buffered: with 512 bytes buffered and a length of 100, 100 are
        // copied, and the remaining 412 serve the next call without reading the source.
        int available = this.ofinish - this.ostart;
        if (length < available) {
            available = length;
        }
        if (buffer != null) {
            System.arraycopy(this.obuffer, this.ostart, buffer, offset, available);
        }
        this.ostart += available;
        return available;
    }

    @Override
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.input.close();
    }
}
