package com.velrelor.core.manager;

/**
 * Marks an object that follows a fragment's lifecycle.
 */
public interface FragmentLifecycle {
}
