/*
 * Serves a data request from the cache instead of the network: call() reads the cached object for
 * the source, class and url, judges whether it is overdue, and posts one MSG_LOAD_SUCCESS or
 * MSG_LOAD_FAILED message with a LoadResult through the loader's handler. forceLoad lets overdue
 * data still count as success.
 */
package com.tormelin.common.image;

import com.tormelin.netprotocol.SuperByteNdData;

class CacheLoadTask extends DataPullRequest.RequestTask {
    final DataPullRequest loader;
    private final DataPullRequest.LoadSource source;
    private final Class dataClass;
    private final String url;
    private final boolean forceLoad;
    private final DataPullRequest.CacheEntry listener;
    /**
     * Filled from the constructor's callbackId, not its requestCode; the superclass gets
     * requestCode, while each posted LoadResult carries this value.
     */
    private final int requestCode;

    CacheLoadTask(DataPullRequest loader, int requestCode, int priority, LoadCallback callback,
                  DataPullRequest.LoadSource source, Class dataClass,
                  String url, DataPullRequest.CacheEntry listener, boolean forceLoad, int callbackId) {
        super(requestCode, priority, callback);
        this.loader = loader;
        this.source = source;
        this.dataClass = dataClass;
        this.url = url;
        this.listener = listener;
        this.forceLoad = forceLoad;
        this.requestCode = callbackId;
    }

    @Override
    public Object call() throws Exception {
        Object data = loader.readCache(this.source, this.dataClass, this.url);
        boolean isCacheTimeout = false;
        if (data != null) {
            // Expiry window in milliseconds, chosen by source: ACT uses the payload's
            // nextUpdateTimeSpan seconds (30 gives 30000), QT a fixed 600000, any other source 0.
            long expire = 0;
            if (source == DataPullRequest.LoadSource.ACT) {
                @SuppressWarnings("rawtypes")
                SuperByteNdData result = (SuperByteNdData)data;
                expire = result.nextUpdateTimeSpan > 0 ? result.nextUpdateTimeSpan*1000 : 0;
            }
            else if (source == DataPullRequest.LoadSource.QT) {
                expire = 10*60*1000;
            }
            isCacheTimeout = loader.isCacheOverdue(this.url, expire);

            // The entry's overdue flag is set only when something was cached; on a miss it keeps
            // its old value.
            if (this.listener != null) {
                this.listener.isOverdue = isCacheTimeout;
            }

            // Overdue data without forceLoad is reported as a failure with null data, the same
            // result a miss gives.
            if (isCacheTimeout && !forceLoad) {
                loader.obtainMessage(
                        LoadConstants.MSG_LOAD_FAILED,
                        new DataPullRequest.LoadResult(source, requestCode, null, this.listener, this.getCallback())
                ).sendToTarget();
            } else {
                loader.obtainMessage(
                        LoadConstants.MSG_LOAD_SUCCESS,
                        new DataPullRequest.LoadResult(
                                source,
                                requestCode,
                                data,
                                this.listener,
                                this.getCallback()
                        )
                ).sendToTarget();
            }
        }
        else {
            loader.obtainMessage(
                    LoadConstants.MSG_LOAD_FAILED,
                    new DataPullRequest.LoadResult(source, requestCode, null, this.listener, this.getCallback())
            ).sendToTarget();
        }
        // Mirrors the message posted: null for a miss or an unforced overdue entry, otherwise the
        // cached object.
        return isCacheTimeout && !forceLoad ? null : data;
    }
}
