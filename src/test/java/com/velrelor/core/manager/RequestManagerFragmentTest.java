/*
 * Tests, under Robolectric, how RequestManagerFragment ties request handling to a host activity's
 * fragment manager. The first test adds a fragment under FragmentRetriever.FRAGMENT_TAG with a
 * recording Lifecycle and RequestManager. It then adds a second fragment and checks, through the
 * private childFragments field, that the second joins the first's children. Driving the activity
 * through low memory, then pause, stop and destroy, checks the exact call order and that the child
 * set empties. The second test checks that adding an untagged fragment leaves a tagged fragment
 * that the retriever returns and that holds the added one as a child.
 */
package com.velrelor.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velrelor.core.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerFragmentTest {

    /** lifecycle and low memory reach the caller; a later fragment links to the first. */
    @Test
    public void forwardsLifecycleAndLinksLaterFragmentsAsChildren() {
        // Each callback appends one word, so the final string records both which callbacks ran and
        // in what order; destroy adds no trailing space, so the expected string ends without one.
        StringBuilder calls = new StringBuilder();
        Lifecycle lifecycle = new Lifecycle() {
            @Override
            public void onStart() {
                calls.append("start ");
            }

            @Override
            public void onStop() {
                calls.append("stop ");
            }

            @Override
            public void onDestroy() {
                calls.append("destroy");
            }
        };
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        RequestManagerFragment first = new RequestManagerFragment(lifecycle);
        first.setRequestManager(new RequestManager() {
            @Override
            public void onLowMemory() {
                calls.append("low-memory ");
            }
        });
        // commitNow attaches the fragment before the retriever lookup, so the lookup sees this
        // instance rather than adding its own.
        fragments.beginTransaction().add(first, FragmentRetriever.FRAGMENT_TAG).commitNow();
        assertSame(first, FragmentRetriever.getInstance().getFragment(fragments));

        RequestManagerFragment second = new RequestManagerFragment();
        fragments.beginTransaction().add(second, "second").commitNow();
        // The reference to the private set is kept so the same set can be checked again after the
        // activity is destroyed.
        Set<?> children = ReflectionHelpers.getField(first, "childFragments");
        assertTrue(children.contains(second));
        assertTrue(((Set<?>) ReflectionHelpers.getField(second, "childFragments")).isEmpty());

        // This must reach the first fragment's RequestManager, putting "low-memory " between start
        // and stop.
        controller.get().onLowMemory();
        controller.pause().stop().destroy();
        assertEquals("start low-memory stop destroy", calls.toString());
        assertTrue(children.isEmpty());
    }

    /** Where no fragment holds the tag yet, the retriever adds one, and it becomes the parent. */
    @Test
    public void retrieverAddsTheTaggedFragmentWhenMissing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        RequestManagerFragment lone = new RequestManagerFragment();
        fragments.beginTransaction().add(lone, "lone").commitNow();
        // Runs any transaction still pending after the commit above, so a fragment added under the
        // tag can be found by tag on the next line.
        fragments.executePendingTransactions();
        RequestManagerFragment root = (RequestManagerFragment) fragments.findFragmentByTag(FragmentRetriever.FRAGMENT_TAG);
        assertSame(root, FragmentRetriever.getInstance().getFragment(fragments));
        assertTrue(((Set<?>) ReflectionHelpers.getField(root, "childFragments")).contains(lone));
    }
}
