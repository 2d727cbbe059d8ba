/*
 * Holds one process-wide java.net.CookieManager, created lazily by initialize or getInstance and
 * installed as the default CookieHandler so that connections using the default handler share its
 * cookie store. The store accepts cookies only from the server that set them. Callers can add
 * cookies for a URL, clear the store, test whether it is empty, or render its contents as one text
 * line.
 */
package com.calveria.android.nettask;

import com.calveria.android.internal.InternalLogger;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public final class ShieldCookieManager {

    public static void initialize(){
        if(sharedInstance == null) {
            sharedInstance = new ShieldCookieManager();
        }
    }

    public static ShieldCookieManager getInstance(){
        if(sharedInstance == null) {
            sharedInstance = new ShieldCookieManager();
        }

        return sharedInstance;
    }

    private CookieManager mCookieManager = null;
    private static ShieldCookieManager sharedInstance = null;

    private ShieldCookieManager() {
        mCookieManager = new CookieManager();
        // Cookies whose domain does not match the host that sent them are rejected.
        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(mCookieManager);
    }

    private List<HttpCookie> getCookies(){
        return mCookieManager == null ? null : mCookieManager.getCookieStore().getCookies();
    }

    public List<HttpCookie> getCookies(String url){
        return mCookieManager == null ? null : mCookieManager.getCookieStore().getCookies();
    }

    public void storeCookies(String url, List<HttpCookie> cookies){
        for(HttpCookie eachCookie : cookies){
            if(mCookieManager != null) {
                try {
                    // A malformed url makes URI.create throw; the error is logged and the loop
                    // moves on to the next cookie.
                    mCookieManager.getCookieStore().add(URI.create(url), eachCookie);
                } catch (Exception e) {
                    InternalLogger.getInstance().error(e);
                }
            }
        }
    }

    public void clearCookies(){
        if(mCookieManager != null) {
            mCookieManager.getCookieStore().removeAll();
        }
    }

    public boolean isCookieManagerEmpty(){
        return mCookieManager == null ? true : mCookieManager.getCookieStore().getCookies().isEmpty();
    }

    public String getCookieValue(){
        String cookieValue = new String();

        if(!isCookieManagerEmpty()){
            for(HttpCookie eachCookie : getCookies()){
                // Each cookie appends one segment ending in a semicolon, e.g. name a and value b
                // give "a=b, host: ..., path: ...;" with no separator between segments; an empty
                // store yields an empty string.
                cookieValue += String.format("%s=%s, host: %s, path: %s;",eachCookie.getName(), eachCookie.getValue(),eachCookie.getDomain(),eachCookie.getPath());
            }
        }
        return cookieValue;
    }
}
