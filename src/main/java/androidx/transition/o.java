package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class o {
   /**
    * Default transition, used when the caller passes null.
    */
   private static Transition b = new AutoTransition();
   private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> c = new ThreadLocal<>();
   /**
    * Scene roots that have a delayed transition waiting for their next pre-draw; a root appears at
    * most once.
    */
   static ArrayList<ViewGroup> a = new ArrayList<>();

   // Per-thread map of the transitions running on each scene root, recreated once it has been collected.
   static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
      WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> reference = c.get();
      if(reference != null) {
         ArrayMap<ViewGroup, ArrayList<Transition>> running = reference.get();
         if(running != null) {
            return running;
         }
      }

      ArrayMap running = new ArrayMap<>();
      WeakReference newReference = new WeakReference<>(running);
      c.set(newReference);
      return running;
   }

   public static void a(ViewGroup sceneRoot, Transition transition) {
      // A root already waiting is left alone, so a second call before the next frame is ignored.
      if(!a.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
         a.add(sceneRoot);
         // The transition that runs is the result of o(), called on either the given transition or
         // the default.
         Transition copy = (transition == null ? b : transition).clone();
         // c() must run before the current scene is cleared so running transitions and the old
         // scene are handled first.
         c(sceneRoot, copy);
         Scene.setCurrentScene(sceneRoot, null);
         b(sceneRoot, copy);
      }

   }

   /**
    * Nothing is registered when either argument is null.
    */
   private static void b(ViewGroup sceneRoot, Transition transition) {
      if(transition != null && sceneRoot != null) {
         a listener = new a(transition, sceneRoot);
         sceneRoot.addOnAttachStateChangeListener(listener);
         sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
      }

   }

   private static void c(ViewGroup sceneRoot, Transition transition) {
      // Every transition already running on this root gets d(sceneRoot) before the new one takes
      // over.
      ArrayList<Transition> transitions = (ArrayList) a().get(sceneRoot);
      if(transitions != null && transitions.size() > 0) {
         for(Transition running : transitions) {
            running.pause(sceneRoot);
         }
      }

      if(transition != null) {
         transition.captureValues(sceneRoot, true);
      }

      Scene scene = Scene.getCurrentScene(sceneRoot);
      if(scene != null) {
         scene.exit();
      }

   }

   private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
      Transition a;
      ViewGroup b;

      a(Transition transition, ViewGroup sceneRoot) {
         a = transition;
         b = sceneRoot;
      }

      private void a() {
         b.getViewTreeObserver().removeOnPreDrawListener(this);
         b.removeOnAttachStateChangeListener(this);
      }

      @Override
      public boolean onPreDraw() {
         a();
         // Detaching may already have removed the root; then this pass only drops the listeners
         // and lets the frame draw.
         if(!o.a.remove(b)) {
            return true;
         }
         ArrayMap running = o.a();
         ArrayList transitions = (ArrayList) running.get(b);
         ArrayList previous = null;
         if(transitions == null) {
            transitions = new ArrayList<>();
            running.put(b, transitions);
         } else if(transitions.size() > 0) {
            // Snapshot of the transitions that ran before this one, taken before this one is added
            // to the list.
            previous = new ArrayList<>(transitions);
         }

         transitions.add(this.a);
         // Drop the transition from the running list once it has ended.
         this.a.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition ended) {
               ((ArrayList) running.get(a.this.b)).remove(ended);
            }
         });
         // Runs only after the transition is in the running list, so its end listener always finds
         // the list to remove it from.
         this.a.captureValues(b, false);
         if(previous != null) {
            for(Transition other : (ArrayList<Transition>) previous) {
               other.resume(b);
            }
         }

         this.a.playTransition(b);
         return true;
      }

      @Override
      public void onViewAttachedToWindow(View view) {
      }

      @Override
      public void onViewDetachedFromWindow(View view) {
         // Removes both listeners so neither callback fires again for this root.
         a();
         o.a.remove(b);
         ArrayList<Transition> transitions = (ArrayList) o.a().get(b);
         if(transitions != null && transitions.size() > 0) {
            for(Transition running : transitions) {
               running.resume(b);
            }
         }

         a.clearValues(true);
      }
   }
}
