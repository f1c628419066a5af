/*
 * Checks with Robolectric how SavedStateController restores state. One owner saves a provider's
 * bundle, a fresh owner restores that bundle while still INITIALIZED and reads the value back, and
 * a second restore after the owner has reached CREATED must throw with the controller's message.
 */
package androidx.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateControllerTest {

    /** An owner that creates its controller as a component does. */
    private static final class Owner implements SavedStateRegistryOwner {
        /**
         * Both fields are set up in the constructor, so the lifecycle is still INITIALIZED when
         * the test first calls performRestore on the controller.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateController controller = SavedStateController.create(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return controller.getSavedStateRegistry();
        }
    }

    /** a saved Bundle is restored while the owner is INITIALIZED, and refused after. */
    @Test
    public void restoresWhileInitializedAndRefusesLater() {
        Owner before = new Owner();
        // A null bundle stands for a first start with nothing saved. It must be restored before
        // the state leaves INITIALIZED.
        before.controller.performRestore(null);
        before.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        before.getSavedStateRegistry().registerSavedStateProvider("counter", () -> {
            Bundle state = new Bundle();
            state.putInt("count", 7);
            return state;
        });
        Bundle saved = new Bundle();
        // performSave puts the provider's bundle, with count 7, into saved, and the second owner
        // restores from it.
        before.controller.performSave(saved);

        Owner after = new Owner();
        after.controller.performRestore(saved);
        after.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        // The bundle restored under "counter" must give back the 7 that the first owner's provider
        // wrote.
        assertEquals(7, after.getSavedStateRegistry().consumeRestoredStateForKey("counter").getInt("count"));

        try {
            // The lifecycle is CREATED by now, so the state check throws before any Recreator is
            // added or the registry is touched.
            after.controller.performRestore(saved);
            fail("restored after the owner was created");
        } catch (IllegalStateException expected) {
            assertEquals("Restarter must be created only during owner's initialization stage", expected.getMessage());
        }
    }
}
