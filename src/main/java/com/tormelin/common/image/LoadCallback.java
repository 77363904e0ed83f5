/*
 * Gets a request's data or error status, keyed by request code.
 */
package com.tormelin.common.image;

public interface LoadCallback<T> {
    void onPulled(int requestCode, T data, DataPullRequest.CacheEntry cache);

    void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry);
}
