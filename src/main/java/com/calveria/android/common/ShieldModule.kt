package com.calveria.android.common

import android.app.Activity
import android.app.Application
import androidx.annotation.Keep
import java.lang.ref.WeakReference

/**
 * A plug-in that a host app adds to [com.calveria.android.ShieldConfig.modules].
 *
 * The SDK hands each module its parameters ([ParameterKeys]) and starts it with [startTracking];
 * for every started activity it asks the module for its context data, which it sends to [getUrl].
 */
@Keep
abstract class ShieldModule {
    abstract fun getModuleName(): String

    abstract fun getUrl(): String

    /**
     * Called before startTracking. Values may be null.
     */
    abstract fun setModuleParams(params: Map<String, Any?>)

    abstract fun startTracking(application: Application)

    /**
     * The activity is held weakly and may be gone by the time the module uses it. The answer is
     * sent from the service's main executor.
     */
    abstract fun getContext(activityRef: WeakReference<Activity>, handler: ContextResultHandler)

    fun interface ContextResultHandler {
        fun gotContext(contextData: Map<String, String>)
    }

    /** Keys of the map given to [setModuleParams]. */
    object ParameterKeys {
        @JvmStatic val siteId = "site_id"
        @JvmStatic val secretKey = "secret_key"
        @JvmStatic val sessionId = "session_id"
        @JvmStatic val locationTrackingTimeout = "location_tracking_timeout"
        @JvmStatic val locationCollectionInterval = "location_collection_interval"
        @JvmStatic val locationCollectionURL = "location_collection_url"
    }
}
