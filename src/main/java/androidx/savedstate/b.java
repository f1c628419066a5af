package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.e;

public final class b {
   private final c a;
   private final a b;

   private b(c owner) {
      this.a = owner;
      this.b = new a();
   }

   public static b a(c owner) {
      return new b(owner);
   }

   public a a() {
      return this.b;
   }

   @androidx.annotation.a
   public void a(Bundle bundle) {
      e lifecycle = this.a.b();
      // Only valid while the owner is still INITIALIZED; any later state throws.
      if(lifecycle.a() != e.b.INITIALIZED) {
         throw new IllegalStateException("Restarter must be created only during owner\'s initialization stage");
      }
      // The Recreator is added before the saved bundle is handed to the registry.
      lifecycle.a(new Recreator(this.a));
      this.b.a(lifecycle, bundle);
   }

   @androidx.annotation.a
   public void b(Bundle bundle) {
      this.b.a(bundle);
   }
}
