/*
 * Builds and checks binary frames made of a 24-byte little-endian header followed by the payload.
 * encodeFrame fills the header, writes the payload CRC, then computes a CRC over the first 16
 * header bytes and patches it in. decodeFrame checks the same fields and returns a Frame.
 * frameTotalLength lets a reader that is assembling a frame from pieces learn its full size once
 * 24 bytes have arrived. statusName and commandName turn numeric codes into labels.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import androidx.annotation.NonNull;

import app.mapper.ResultMapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.zip.CRC32;

final class BleDiagFrameCodec {
    public BleDiagFrameCodec() {
    }

    @NonNull
    public static byte[] encodeFrame(long sequence, @NonNull byte[] payload, int command) {
        // The header is always 24 bytes, so a 10-byte payload gives a 34-byte frame; little-endian
        // order applies to every multi-byte field.
        ByteBuffer buffer = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        // Header offsets: 0 magic, 4 version 1, 5 header length 24, 6 command, 7 flags 0, 8
        // sequence, 12 payload length, 16 header CRC, 20 payload CRC.
        buffer.putInt(1195657288);
        buffer.put((byte) 1);
        buffer.put((byte) 24);
        buffer.put((byte) command);
        buffer.put((byte) 0);
        // Only the low 32 bits of sequence are written; decodeFrame reads them back as an unsigned
        // value.
        buffer.putInt((int) sequence);
        buffer.putInt(payload.length);
        // Offset 16 holds zero for now and is overwritten below, once the fields that the header
        // CRC covers are all in place.
        buffer.putInt(0);
        buffer.putInt(crc32(payload, payload.length));
        byte[] wire = buffer.array();
        // The header CRC covers bytes 0 to 15 only, so it excludes itself and the payload CRC. It
        // is stored low byte first to match the rest of the header.
        int headerCrc = crc32(wire, 16);
        wire[16] = (byte) (headerCrc & 0xFF);
        wire[17] = (byte) ((headerCrc >> 8) & 0xFF);
        wire[18] = (byte) ((headerCrc >> 16) & 0xFF);
        wire[19] = (byte) ((headerCrc >> 24) & 0xFF);
        System.arraycopy(payload, 0, wire, 24, payload.length);
        return wire;
    }

    @NonNull
    public static Frame decodeFrame(@NonNull byte[] wire) throws ProtocolException {
        // Checks run in this order: minimum length, magic, version, header length, exact total
        // length, header CRC, payload CRC. The first failure's code is thrown.
        if (wire.length < 24) {
            throw new ProtocolException("bad_length");
        }
        ByteBuffer buffer = ByteBuffer.wrap(wire).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getInt(0) != 1195657288) {
            throw new ProtocolException("bad_magic");
        }
        if ((buffer.get(4) & 0xFF) != 1) {
            throw new ProtocolException("unsupported_version");
        }
        if ((buffer.get(5) & 0xFF) != 24) {
            throw new ProtocolException("bad_header_length");
        }
        int payloadLength = buffer.getInt(12);
        // The total must match exactly, so both trailing bytes and a partial frame give
        // bad_length. A length field of 2^31 or more reads as negative and is rejected here too.
        if (payloadLength < 0 || wire.length != 24 + payloadLength) {
            throw new ProtocolException("bad_length");
        }
        if (buffer.getInt(16) != crc32(wire, 16)) {
            throw new ProtocolException("bad_header_crc");
        }
        byte[] payload = new byte[payloadLength];
        System.arraycopy(wire, 24, payload, 0, payloadLength);
        if (buffer.getInt(20) != crc32(payload, payloadLength)) {
            throw new ProtocolException("bad_payload_crc");
        }
        return new Frame(
                buffer.get(6) & 0xFF,
                buffer.get(7) & 0xFF,
                buffer.getInt(8) & 0xFFFFFFFFL,
                payload
        );
    }

    /**
     * Returns -1 while fewer than 24 bytes are available, so the caller keeps buffering. With a
     * full header it checks magic, version and header length, but not the CRCs, and returns 24
     * plus the payload length.
     */
    public static int frameTotalLength(@NonNull byte[] prefix) throws ProtocolException {
        if (prefix.length < 24) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(prefix).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getInt(0) != 1195657288) {
            throw new ProtocolException("bad_magic");
        }
        if ((buffer.get(4) & 0xFF) != 1) {
            throw new ProtocolException("unsupported_version");
        }
        if ((buffer.get(5) & 0xFF) != 24) {
            throw new ProtocolException("bad_header_length");
        }
        int payloadLength = buffer.getInt(12);
        if (payloadLength < 0) {
            throw new ProtocolException("bad_length");
        }
        return 24 + payloadLength;
    }

    /**
     * Returns the CRC-32 of the first length bytes as a signed int, the same 32 bits that getInt
     * reads from a frame, so the two compare directly.
     */
    public static int crc32(@NonNull byte[] data, int length) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, length);
        return (int) crc32.getValue();
    }

    @NonNull
    public static String statusName(int status) {
        switch (status) {
            case 0:
                return "OK";
            case 9:
                return "CACHE_EMPTY";
            case 12:
                return "NO_PAYLOAD";
            default:
                Locale locale = Locale.US;
                return ResultMapper.concatInt(status, "STATUS_");
        }
    }

    @NonNull
    public static String commandName(int command) {
        switch (command) {
            case 1:
                return "HELLO";
            case 5:
                return "PREPARE_EXPORT";
            case 6:
                return "GET_CHUNK";
            case 8:
                return "END";
            case 7:
                return "STATUS";
            case 4:
                return "LIST";
            case 127:
                return "ERROR";
            case 2:
                return "AUTH_CHALLENGE";
            case 3:
                return "AUTH_VERIFY";
            default:
                Locale locale = Locale.US;
                return ResultMapper.concatInt(command, "CMD_");
        }
    }

    /**
     * When decoded, type is the command byte at offset 6 and flags the byte at offset 7, each 0 to
     * 255; sequence is unsigned.
     */
    public static final class Frame {
        public final int type;
        public final int flags;
        public final long sequence;
        @NonNull
        public final byte[] payload;

        public Frame(int type, int flags, long sequence, @NonNull byte[] payload) {
            this.type = type;
            this.flags = flags;
            this.sequence = sequence;
            this.payload = payload;
        }
    }

    public static final class ProtocolException extends Exception {
        public ProtocolException(@NonNull String message) {
            super(message);
        }
    }
}
