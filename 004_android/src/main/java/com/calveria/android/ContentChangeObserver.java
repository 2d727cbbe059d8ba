/*
 * Forwards content-change notifications to a ContentWatcher, along with the Context and Collector
 * given at construction. Changes that arrive without a Uri are dropped, and any exception from the
 * watcher is swallowed so onChange never throws.
 */
package com.calveria.android;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.calveria.android.signal.Collector;

final class ContentChangeObserver
        extends ContentObserver {
    private Context context;
    private Collector collector;

    private ContentWatcher owner;

    private static long[] keys = new long[3];

    static {
        keys[0] = 1211215636L;
        keys[1] = 38199979L;
        keys[2] = 701602540L;
    }

    /**
     * The Handler goes to ContentObserver, which uses it to choose the thread that delivers
     * onChange.
     */
    ContentChangeObserver(ContentWatcher owner, Handler handler, Context context, Collector collector) {
        super(handler);
        this.owner = owner;
        this.context = context;
        this.collector = collector;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        try {
            if (uri != null) {
                owner.handleChange(context, uri, collector);
            }
        } catch (Exception ignored) {
        }
    }
}
