package com.calveria.android.http;

/**
 * Receives the state reached by a ConfigFetcher fetch.
 */
public interface ResponseHandler {

    void handle(ConfigFetcher.FetchState state);
}
