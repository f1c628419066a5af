package androidx.savedstate;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.lifecycle.Lifecycle;

public final class b {
   private final SavedStateRegistryOwner a;
   private final SavedStateRegistry b;

   private b(SavedStateRegistryOwner owner) {
      this.a = owner;
      this.b = new SavedStateRegistry();
   }

   public static b a(SavedStateRegistryOwner owner) {
      return new b(owner);
   }

   public SavedStateRegistry a() {
      return this.b;
   }

   @MainThread
   public void a(Bundle bundle) {
      Lifecycle lifecycle = this.a.getLifecycle();
      // Only valid while the owner is still INITIALIZED; any later state throws.
      if(lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
         throw new IllegalStateException("Restarter must be created only during owner\'s initialization stage");
      }
      // The Recreator is added before the saved bundle is handed to the registry.
      lifecycle.addObserver(new Recreator(this.a));
      this.b.performRestore(lifecycle, bundle);
   }

   @MainThread
   public void b(Bundle bundle) {
      this.b.performSave(bundle);
   }
}
