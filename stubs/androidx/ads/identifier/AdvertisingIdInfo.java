// Stand-in for androidx.ads:ads-identifier (see AdvertisingIdClient): the advertising id result.
package androidx.ads.identifier;

public final class AdvertisingIdInfo {

    private final String id;

    AdvertisingIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
