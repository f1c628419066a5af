package com.velrelor.core;

/**
 * What a RequestManagerFragment tells of the system's memory: the caller hands one in with
 * setRequestManager and frees its caches when asked.
 */
public interface RequestManager {
    void onLowMemory();
}
