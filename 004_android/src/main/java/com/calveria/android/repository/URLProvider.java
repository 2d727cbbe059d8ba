/*
 * Picks where a base URL and version come from. A CachedURLRepository is used when shared
 * preferences hold a non-empty "endpoint" entry; otherwise a NetworkURLRepository runs service
 * discovery on the queue. The choice is made anew on each getUrl call, so a value written to
 * "endpoint" between calls changes the source for the next one.
 */
package com.calveria.android.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.CSLogger;
import com.calveria.android.nettask.NetTaskQueue;
import com.calveria.android.nettask.ServiceDiscoveryNetTask;

public class URLProvider {
    private SharedPreferences sharedPreferences;
    private NetTaskQueue netTaskQueue;
    private ServiceDiscoveryNetTask serviceDiscoveryNetTask;
    private URLRepository urlRepository;

    public URLProvider(Context context,
                       NetTaskQueue netTaskQueue,
                       String siteId,
                       String secretKey,
                       CSLogger csLogger) {
        try {
            // If this throws, the fields stay null and getUrl skips the cache check, taking the
            // network branch.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            serviceDiscoveryNetTask = new ServiceDiscoveryNetTask(siteId, secretKey, csLogger);
            this.netTaskQueue = netTaskQueue;
        } catch (Exception ex) {
            //DO NOTHING
        }
    }

    public void getUrl(ShieldCallback<Pair<String, String>> callback) {
        try {
            // The length check means a key stored with an empty string still takes the network
            // path.
            if (sharedPreferences != null &&
                    sharedPreferences.contains("endpoint") &&
                    sharedPreferences.getString("endpoint", "").length() > 0) {
                urlRepository = new CachedURLRepository(sharedPreferences);
            } else {
                urlRepository = new NetworkURLRepository(serviceDiscoveryNetTask, netTaskQueue, sharedPreferences);
            }
            urlRepository.getUrl(callback);
        } catch (Exception ex) {
            // Errors while choosing or starting a repository reach the callback as an unexpected
            // error.
            if (callback != null) {
                callback.onFailure(ShieldException.unexpectedError(ex));
            }
        }
    }
}
