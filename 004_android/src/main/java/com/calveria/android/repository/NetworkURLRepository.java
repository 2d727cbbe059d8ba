/*
 * Obtains the service endpoint and version by running a service-discovery task on a NetTaskQueue.
 * It saves both to SharedPreferences under the same keys that CachedURLRepository reads, and
 * reports them to the callback. The callback runs asynchronously from the queue's state listener,
 * when the task reports FINISHED.
 */
package com.calveria.android.repository;

import android.content.SharedPreferences;
import android.util.Pair;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.nettask.NetTaskQueue;
import com.calveria.android.nettask.ServiceDiscoveryNetTask;

public class NetworkURLRepository implements URLRepository {

    private final ServiceDiscoveryNetTask serviceDiscoveryNetTask;
    private final NetTaskQueue netTaskQueue;
    private final SharedPreferences sharedPreferences;

    public NetworkURLRepository(final ServiceDiscoveryNetTask serviceDiscoveryNetTask,
                                final NetTaskQueue netTaskQueue,
                                final SharedPreferences sharedPreferences) {
        this.serviceDiscoveryNetTask = serviceDiscoveryNetTask;
        this.netTaskQueue = netTaskQueue;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void getUrl(final ShieldCallback<Pair<String, String>> shieldCallback) {
        netTaskQueue.enqueue(this.serviceDiscoveryNetTask, state -> {

            try {
                // States other than FINISHED are ignored, so no callback is made for them.
                if (state == NetTaskQueue.State.FINISHED) {
                    if (this.serviceDiscoveryNetTask.responseError == null) {
                        // getString throws if "endpoint" is absent, and the catch turns that into
                        // an unexpectedError failure; a missing version defaults to 1, e.g.
                        // {"endpoint":"x"} yields ("x", "1").
                        String endpoint = this.serviceDiscoveryNetTask.result.getString("endpoint");
                        int version = this.serviceDiscoveryNetTask.result.optInt("version", 1);
                        sharedPreferences.edit().putString("endpoint", endpoint).apply();
                        // The version is stored as a string, so both repositories hand back a
                        // Pair<String, String>.
                        sharedPreferences.edit().putString("version", String.valueOf(version)).apply();
                        Pair<String, String> urlPair = new Pair<>(endpoint, String.valueOf(version));
                        shieldCallback.onSuccess(urlPair);
                    } else {
                        shieldCallback.onFailure(this.serviceDiscoveryNetTask.responseError);
                    }
                }
            } catch (Exception ex) {
                shieldCallback.onFailure(ShieldException.unexpectedError(ex));
            }
        });
    }
}
