/*
 * Serves cached copies of remote media to a local player over plain HTTP on the loopback
 * interface. The constructor binds a server socket to a system-chosen port and starts a daemon
 * thread that accepts connections and hands each one to an eight-thread pool. For each request,
 * processSocket reads the header block and decodes the original url from the request path. If the
 * file is not cached yet, it downloads it under a per-file-name lock, then reports the file to the
 * disk-usage policy before serve streams it from the requested offset. getProxyUrl builds the path
 * that processSocket later decodes.
 */
package com.renlaro.android.common.videocache;

import android.content.Context;
import android.util.Log;

import com.renlaro.android.common.videocache.file.DiskUsage;
import com.renlaro.android.common.videocache.file.FileNameGenerator;
import com.renlaro.android.common.videocache.file.Md5FileNameGenerator;
import com.renlaro.android.common.videocache.file.TotalSizeLruDiskUsage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP proxy on the loopback address: a player asks it for a proxy url, the proxy downloads
 * the original once into the cache folder (file named by the name generator) and serves the file,
 * honouring "Range: bytes=N-".
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";
    /**
     * Captures the start offset of a "Range: bytes=N-" header; the digits may be empty, as in
     * "bytes=-500", which processSocket treats as offset 0, and any end position after the dash is
     * ignored.
     */
    private static final Pattern RANGE_HEADER = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");

    private final Builder config;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    /**
     * One lock object per cache file name, created on first use and never removed, so concurrent
     * requests for the same url wait for a single download instead of each writing the file.
     */
    private final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder config) {
        this.config = config;
        try {
            // Port 0 lets the system choose a free port; the backlog is 8 and binding to the
            // loopback address keeps the server reachable from this device only.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        // The accept loop runs on a daemon thread so it does not keep the process alive.
        Thread waitThread = new Thread(this::waitForRequest, "VideoCache-Server");
        waitThread.setDaemon(true);
        waitThread.start();
    }

    public String getProxyUrl(String url) {
        try {
            return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private File getCacheFile(String url) {
        return new File(config.cacheRoot, config.fileNameGenerator.generate(url));
    }

    private void waitForRequest() {
        // Loops until the socket is closed; an accept failure is only logged and the loop tries
        // again.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socketProcessor.submit(() -> processSocket(socket));
            } catch (IOException e) {
                Log.e(TAG, "Error during waiting connection", e);
            }
        }
    }

    private void processSocket(Socket socket) {
        try (Socket s = socket) {
            String request = readRequest(s.getInputStream());
            // The request line looks like "GET /<encoded url> HTTP/1.1", so index 1 is the path; a
            // malformed line throws, is caught below, and the socket is closed without a reply.
            String[] requestLine = request.split("\r\n", 2)[0].split(" ");
            String url = URLDecoder.decode(requestLine[1].substring(1), "utf-8");
            Matcher range = RANGE_HEADER.matcher(request);
            // For "Range: bytes=1000-" the offset is 1000; no header, or empty digits, give 0.
            long offset = range.find() && !range.group(1).isEmpty() ? Long.parseLong(range.group(1)) : 0;
            File file = getCacheFile(url);
            OutputStream out = s.getOutputStream();
            // The existence check and the download happen under the per-name lock, so a second
            // request for the same file waits and then finds it present; serving happens outside
            // the lock so reads run in parallel.
            synchronized (fileLocks.computeIfAbsent(file.getName(), k -> new Object())) {
                if (!file.exists() && !download(url, file)) {
                    // When the source cannot be fetched, the player gets an empty 502 answer.
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
            }
            config.diskUsage.touch(file);
            // The offset is clamped to the file length, so Content-Length in serve never goes
            // negative; an offset at or past the end gives an empty body.
            serve(file, url, Math.min(offset, file.length()), out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Error processing request", e);
        }
    }

    /**
     * Reads one byte at a time up to and including the blank line that ends the headers, or to end
     * of stream; any body is left unread. ISO-8859-1 maps every byte to exactly one char.
     */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString("ISO-8859-1");
    }

    private boolean download(String url, File file) throws IOException {
        // Data goes to a ".download" sibling first and is renamed only after the whole body is
        // copied, so a partial download never appears under the cache name.
        File temp = new File(file.getPath() + ".download");
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status of 400 or above counts as failure and nothing is written.
            if (connection.getResponseCode() >= 400) {
                Log.w(TAG, "Source " + url + " answered " + connection.getResponseCode());
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The rename's result is the download's result; false leads to the 502 answer.
            return temp.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the status line and headers, then the file bytes from offset to the end.
     */
    private static void serve(File file, String url, long offset, OutputStream out) throws IOException {
        long length = file.length();
        // The type is guessed from the url's name, with application/octet-stream as the fallback
        // below.
        String mime = URLConnection.guessContentTypeFromName(url);
        // Any non-zero offset gives 206 with a Content-Range; offset 0 gives 200 with the full
        // length. Example: a 1000-byte file at offset 400 sends Content-Length 600 and "bytes
        // 400-999/1000".
        StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Length: ").append(length - offset).append("\r\n");
        if (offset > 0) {
            headers.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", offset, length - 1, length));
        }
        headers.append("Content-Type: ").append(mime != null ? mime : "application/octet-stream").append("\r\n\r\n");
        out.write(headers.toString().getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.flush();
    }

    public static final class Builder {
        public File cacheRoot;
        public FileNameGenerator fileNameGenerator;
        public DiskUsage diskUsage;

        public Builder(Context context) {
            // Defaults are a video-cache folder in the app cache, MD5 file names and a 512 MiB
            // (536870912-byte) total limit; the public fields can be replaced before build.
            this.cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
            this.fileNameGenerator = new Md5FileNameGenerator();
            this.diskUsage = new TotalSizeLruDiskUsage(512L * 1024 * 1024);
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
