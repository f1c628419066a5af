package com.velrelor.core.manager;

/**
 * The start, stop and destroy of a RequestManagerFragment, forwarded to the caller, who
 * overrides the steps it acts on; the others do nothing.
 */
public class Lifecycle {
    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
