/*
 * Collects small static helpers and acts as an OkHttp Authenticator and Dns that defer to the
 * library defaults. The helpers combine hashes, join a path onto a prefix, and log an exception's
 * message through one of two loggers. Both logging helpers append to the caller's builder, so the
 * caller owns the message prefix and sees the builder grow.
 */
package app.network;

import com.huawei.secure.android.common.encrypt.utils.b_2;
import com.calverex.smart.android.common.utils.L;

import java.util.List;
import java.util.concurrent.Flow;

import okhttp3.Authenticator;
import okhttp3.Dns;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import okio.Path;

public final class NetworkUtils2 implements Authenticator, Dns {
    /**
     * Integer.hashCode returns the value itself, so value 3, seed 1 and multiplier 31 give (3 + 1)
     * * 31 = 124; large inputs wrap on int overflow.
     */
    public static int hashCombine(int value, int seed, int multiplier) {
        return (Integer.hashCode(value) + seed) * multiplier;
    }

    public static String appendPath(Path path, String prefix) {
        return new StringBuilder(prefix).append(path).toString();
    }

    public static void logSecureError(Exception e, StringBuilder builder, String tag) {
        // An exception with no message appends the text "null".
        builder.append(e.getMessage());
        b_2.b(tag, builder.toString());
    }

    public static void rejectSubscriber(Flow.Subscriber subscriber) {
        throw null;
    }

    public static void logError(Exception e, StringBuilder builder, String tag) {
        builder.append(e.getMessage());
        L.e(tag, builder.toString());
    }

	@Override
	public Request authenticate(Route route, Response response) throws java.io.IOException {
		// Hands the challenge straight to Authenticator.NONE with no local retry logic.
		return Authenticator.NONE.authenticate(route, response);
	}

	@Override
	public List lookup(String hostname) throws java.net.UnknownHostException {
		// Resolution goes entirely through Dns.SYSTEM; this class adds no caching or filtering.
		return Dns.SYSTEM.lookup(hostname);
	}
}
