/*
 * Package-constructed subclass that passes the context, the shared location context and the bypass
 * code unchanged to BaseSystemContext.
 */
package com.calveria.android.context;

import android.content.Context;

public class SystemContext extends BaseSystemContext {

    SystemContext(Context context, LocationContext locationContext, String bypass_code) {
        super(context, locationContext, bypass_code);
    }
}
