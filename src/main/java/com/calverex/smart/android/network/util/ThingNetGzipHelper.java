/*
 * Decompresses a gzip response body when its headers say it is compressed, then logs the
 * decompressed size, the gzip size and the share of space saved. unzipDecryptData checks the
 * headers with isGzip, inflates with decompress2 and formats the ratio with
 * formatRoundToTwoDecimal. If inflating fails, decompress2 returns the input unchanged, so callers
 * always get bytes back.
 */
package com.calverex.smart.android.network.util;

import com.renlaro.android.hholove.impl.P2PLogMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ThingNetGzipHelper {
    private static final String TAG = "ThingNetGzipHelper";
    /**
     * 解压缩字节数组
     */
    private static byte[] decompress(byte[] data) {
        if ( data == null || data.length == 0 ) {
            return data;
        }

        try (ByteArrayInputStream bis = new ByteArrayInputStream(data);
             GZIPInputStream gzipInputStream = new GZIPInputStream(bis);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzipInputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            byte[] unzipData = bos.toByteArray();
            return unzipData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads in 1024-byte chunks until the stream reports no more data. Streams are closed in the
     * finally block in reverse order of opening, and the original bytes are returned on any
     * exception.
     */
    private static byte[] decompress2(byte[] data) {
        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream inputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            inputStream = new ByteArrayInputStream(data);
            gzipInputStream = new GZIPInputStream(inputStream);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = gzipInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, n);
            }
            byte[] unzipData = outputStream.toByteArray();
            return unzipData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }


    /**
     * Gives the percentage saved by compression, rounded to two decimals. Sizes of 3 decompressed
     * and 1 compressed give 66.666664, which rounds from 6666.67 to 6667 and returns "66.67%";
     * 1000 and 250 give "75.0%".
     */
    private static String formatRoundToTwoDecimal(int totalSize,int netLengthSize) {
        float percentage = ((float) totalSize - netLengthSize) / totalSize * 100;
        double rounded = Math.round(percentage  * 100.0) / 100.0 ;
        String perResult = ( rounded )+ "%";
        return perResult;
    }

    /**
     * Both the header name and the value are compared without regard to case; a matching header
     * with a different value does not stop the scan.
     */
    private static boolean isGzip(List<Map.Entry<String, String>> headers) {
        if ( headers != null && headers.size() > 0 ) {
            for (Map.Entry<String, String> header : headers) {
                if ("x-content-compress".equalsIgnoreCase(header.getKey())) {
                    String gzipStr = "gzip";
                    if (gzipStr.equalsIgnoreCase(header.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static byte[] unzipDecryptData( byte[] data, List<Map.Entry<String, String>> headers) {
        if (isGzip(headers)) {
            byte[] decryptBytes = data;
            // The compressed length is kept before data is replaced, for the size log.
            int netLength = data.length;
                decryptBytes = decompress2(data);
                P2PLogMapper.logDebug(new StringBuilder("decryptGzipResponse: data size : ")
                        .append(decryptBytes.length)
                        .append(", gzip size : ").append(netLength).append(",")
                        .append("zip percent : "), formatRoundToTwoDecimal(decryptBytes.length,netLength), TAG);
            data = decryptBytes;
        }
        return data;
    }
}
