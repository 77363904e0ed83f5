/*
 * Runs one DataPullRequest.loadData call on a task pool: the constructor stores every argument,
 * and call() passes them on with the task itself, returning whatever loadData returns.
 */
package com.tormelin.common.image;

class LoadTask extends DataPullRequest.RequestTask {
    final DataPullRequest loader;
    private final DataPullRequest.LoadSource source;
    private final int flags;
    private final String url;
    private final Class dataClass;
    private final DataPullRequest.CacheEntry listener;
    private final String key;
    private final byte[] payload;

    LoadTask(DataPullRequest loader, int requestCode, int priority, LoadCallback callback,
             DataPullRequest.LoadSource source, int flags,
             String url, Class dataClass, DataPullRequest.CacheEntry listener, String key, byte[] payload) {
        super(requestCode, priority, callback);
        this.loader = loader;
        this.source = source;
        this.flags = flags;
        this.url = url;
        this.dataClass = dataClass;
        this.listener = listener;
        this.key = key;
        this.payload = payload;
    }

    @Override
    public Object call() throws Exception {
        // Passing this gives loadData access to the task, including the callback RequestTask
        // holds.
        return this.loader.loadData(source, flags, url, dataClass, listener, key, this, payload);
    }
}
