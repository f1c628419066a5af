/*
 * Checks with Robolectric that beginDelayedTransition waits for the scene root's next pre-draw to
 * run the transition. It also checks that a second call made while the root is still pending is
 * ignored, and that the root leaves pendingTransitions once the transition has played.
 */
package androidx.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionManagerTest {

    /**
     * Builds a 100 ms Fade that appends "<name> start " and "<name> end " to events, so the test
     * can read which transition ran and in what order.
     */
    private static Transition watched(StringBuilder events, String name) {
        return new Fade().setDuration(100).addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                events.append(name).append(" start ");
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                events.append(name).append(" end ");
            }
        });
    }

    /** The transition runs on the next frame; a second call before it is ignored. */
    @Test
    public void runsTheTransitionOnTheNextFrameOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        root.addView(child, 100, 100);
        activity.setContentView(root);
        // One 16 ms frame lets the root lay out, because beginDelayedTransition does nothing for a
        // root that is not yet laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

        StringBuilder events = new StringBuilder();
        DelayedTransitionManager.beginDelayedTransition(root, watched(events, "first"));
        // The root is already in pendingTransitions, so this call is dropped and "second" never
        // plays.
        DelayedTransitionManager.beginDelayedTransition(root, watched(events, "second"));
        child.setVisibility(View.GONE);
        // Nothing may start before the next pre-draw.
        assertEquals("", events.toString());
        assertTrue(DelayedTransitionManager.pendingTransitions.contains(root));

        // Steps frame by frame, at most 30 frames of 16 ms (480 ms), until an end is logged. The
        // 100 ms fade needs about seven frames.
        for (int frame = 0; frame < 30 && !events.toString().contains("end"); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The clone that played still reports to the watched listener. Only "first" appears, and
        // onPreDraw has taken the root out of the pending list.
        assertEquals("first start first end ", events.toString());
        assertFalse(DelayedTransitionManager.pendingTransitions.contains(root));
    }
}
