// Stand-in for androidx.ads:ads-identifier, which no package registry serves: only the members
// that the SDK calls. It has no advertising id provider to talk to, so it answers that none is
// available.
package androidx.ads.identifier;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * Always false, ignoring context; the library checks installed providers.
     */
    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        return false;
    }

    public static ListenableFuture<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        return Futures.immediateFailedFuture(
                new IllegalStateException("No compatible AndroidX Advertising ID Provider available."));
    }
}
