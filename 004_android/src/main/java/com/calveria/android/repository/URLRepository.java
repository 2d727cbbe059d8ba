/*
 * Source of a pair delivered through a ShieldCallback, read by callers as base URL first and
 * version second.
 */
package com.calveria.android.repository;

import android.util.Pair;

import com.calveria.android.ShieldCallback;

public interface URLRepository {
    void getUrl(ShieldCallback<Pair<String, String>> callback);
}
