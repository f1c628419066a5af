package com.velrelor.core.manager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one RequestManagerFragment per FragmentManager, under one tag.
 */
public class FragmentRetriever {
    static final String FRAGMENT_TAG = "com.velrelor.core.manager";
    private static final FragmentRetriever instance = new FragmentRetriever();
    /**
     * Fragments added but not yet attached, which findFragmentByTag does not see yet.
     */
    private final Map<FragmentManager, RequestManagerFragment> pending = new HashMap<>();

    public static FragmentRetriever getInstance() {
        return instance;
    }

    /**
     * The fragment under the tag, added to the manager first when there is none.
     */
    public RequestManagerFragment getFragment(FragmentManager fragmentManager) {
        Fragment found = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (found instanceof RequestManagerFragment) {
            pending.remove(fragmentManager);
            return (RequestManagerFragment) found;
        }
        RequestManagerFragment fragment = pending.get(fragmentManager);
        if (fragment == null) {
            fragment = new RequestManagerFragment();
            pending.put(fragmentManager, fragment);
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }
}
