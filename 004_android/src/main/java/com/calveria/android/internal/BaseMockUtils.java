/*
 * Abstract source of a JSON object that subclasses build as mock data.
 */
package com.calveria.android.internal;

import org.json.JSONObject;

public abstract class BaseMockUtils {

    public abstract JSONObject getMockObject();
}
