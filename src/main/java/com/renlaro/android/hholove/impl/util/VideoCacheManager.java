package com.renlaro.android.hholove.impl.util;

import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.renlaro.android.common.videocache.HttpProxyCacheServer;
import com.renlaro.android.common.videocache.file.Md5FileNameGenerator;
import com.renlaro.android.common.videocache.file.TotalSizeLruDiskUsage;

/**
 * Singleton manager for the global video HTTP caching proxy server.
 *
 * <p>Provides lazy initialization of an {@link HttpProxyCacheServer} with:
 * <ul>
 *   <li>Max cache size: 2 GB</li>
 *   <li>MD5-based file naming with URL query parameters stripped for stable cache keys</li>
 * </ul>
 */
public class VideoCacheManager {

  /**
   * Volatile so the double-checked lock publishes a fully built server to other threads.
   */
  public static volatile HttpProxyCacheServer proxyServer;

  /**
   * Gets or creates the global video proxy server singleton.
   *
   * @return the shared HttpProxyCacheServer instance
   */
  public static HttpProxyCacheServer getProxy() {
    if (proxyServer == null) {
      synchronized (VideoCacheManager.class) {
        if (proxyServer == null) {
          HttpProxyCacheServer.Builder builder =
              new HttpProxyCacheServer.Builder(Utils.getApp());
          // Set maximum disk cache size to 2 GB
          builder.diskUsage = new TotalSizeLruDiskUsage(2L * 1024 * 1024 * 1024);
          // Use MD5 of URL (minus query parameters) as the cache file name,
          // so the same video resource maps to the same cache entry
          // regardless of its query parameters
          builder.fileNameGenerator = new Md5FileNameGenerator() {
            @Override
            public String generate(String url) {
              String normalizedUrl = url;
              try {
                  // A null URL leaves uri null; the next line then throws, is caught, and the null
                  // URL is hashed unchanged.
                  Uri uri = url != null ? Uri.parse(url) : null;
                // Remove query parameters for stable cache key
                normalizedUrl = uri.buildUpon().clearQuery().build().toString();
              } catch (Exception ignored) {
                // Fallback to original URL
              }
              return super.generate(normalizedUrl);
            }
          };
          proxyServer = builder.build();
        }
      }
    }
    return proxyServer;
  }
}
