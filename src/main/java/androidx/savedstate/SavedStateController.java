/*
 * Creates one SavedStateRegistry per owner and drives it: performRestore, allowed only while the
 * owner's lifecycle is still INITIALIZED, adds a Recreator observer to that lifecycle and then
 * hands the lifecycle and bundle to the registry, while performSave passes the bundle straight to
 * the registry.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.lifecycle.Lifecycle;

public final class SavedStateController {
   private final SavedStateRegistryOwner owner;
   private final SavedStateRegistry registry;

   private SavedStateController(SavedStateRegistryOwner owner) {
      this.owner = owner;
      this.registry = new SavedStateRegistry();
   }

   public static SavedStateController create(SavedStateRegistryOwner owner) {
      return new SavedStateController(owner);
   }

   public SavedStateRegistry getSavedStateRegistry() {
      return this.registry;
   }

   @MainThread
   public void performRestore(Bundle bundle) {
      Lifecycle lifecycle = this.owner.getLifecycle();
      if(lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
         throw new IllegalStateException("Restarter must be created only during owner\'s initialization stage");
      }
      // The observer is registered before the registry's restore runs.
      lifecycle.addObserver(new Recreator(this.owner));
      this.registry.performRestore(lifecycle, bundle);
   }

   @MainThread
   public void performSave(Bundle bundle) {
      this.registry.performSave(bundle);
   }
}
