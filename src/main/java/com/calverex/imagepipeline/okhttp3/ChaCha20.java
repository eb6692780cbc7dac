package com.calverex.imagepipeline.okhttp3;

import org.bouncycastle.crypto.engines.ChaCha7539Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The ChaCha20 stream cipher of RFC 7539 (256-bit key, 96-bit nonce) over bcprov's engine,
 * starting at the given block counter. Decrypting is the same key stream as encrypting, and it
 * goes on from where the last call stopped.
 */
public class ChaCha20 {
    private final ChaCha7539Engine engine = new ChaCha7539Engine();

    /**
     * A key other than 32 bytes or a nonce other than 12 throws IllegalArgumentException.
     */
    public ChaCha20(byte[] key, byte[] nonce, int counter) {
        // For a stream cipher the direction flag makes no difference; the same key-stream XOR both
        // encrypts and decrypts.
        engine.init(false, new ParametersWithIV(new KeyParameter(key), nonce));
        // Each block is 64 bytes, so counter 2 skips 128 bytes of key stream. The long multiply
        // keeps large counters from overflowing int.
        engine.skip(64L * counter);
    }

    public void decrypt(byte[] dst, byte[] src, int len) {
        // Writes from offset 0 of dst, which needs at least len bytes. Calls continue the key
        // stream, so chunks must be passed in order.
        engine.processBytes(src, 0, len, dst, 0);
    }
}
