/*
 * Animates a scene root from its current layout to the layout it has at its next draw.
 * beginDelayedTransition captures start values, pauses transitions already running on the root,
 * exits the current scene and registers a MultiListener. At the next pre-draw the listener
 * captures end values, records the transition in the per-thread running map, resumes the paused
 * ones and plays it. If the root is detached first, the listener drops the request, resumes the
 * paused transitions and clears the captured start values.
 */
package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DelayedTransitionManager {
   /**
    * The shared default never runs itself, because beginDelayedTransition clones it for each use.
    */
   private static Transition defaultTransition = new AutoTransition();
   private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions = new ThreadLocal<>();
   /**
    * Scene roots waiting for their next draw; while a root is listed, further
    * beginDelayedTransition calls on it do nothing.
    */
   static ArrayList<ViewGroup> pendingTransitions = new ArrayList<>();

   // Per-thread map of the transitions running on each scene root, recreated once it has been collected.
   static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
      WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> reference = runningTransitions.get();
      if(reference != null) {
         ArrayMap<ViewGroup, ArrayList<Transition>> running = reference.get();
         if(running != null) {
            return running;
         }
      }

      ArrayMap<ViewGroup, ArrayList<Transition>> running = new ArrayMap<>();
      WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> newReference = new WeakReference<>(running);
      runningTransitions.set(newReference);
      return running;
   }

   public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
      // A root that is not laid out yet, or that already has a pending transition, is skipped
      // entirely, so the first request wins until the root draws.
      if(!pendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
         pendingTransitions.add(sceneRoot);
         // The transition that runs is a clone of either the given transition or the default.
         Transition copy = (transition == null ? defaultTransition : transition).clone();
         // sceneChangeSetup must run before the current scene is cleared so running transitions
         // and the old scene are handled first.
         sceneChangeSetup(sceneRoot, copy);
         Scene.setCurrentScene(sceneRoot, null);
         sceneChangeRunTransition(sceneRoot, copy);
      }

   }

   private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
      if(transition != null && sceneRoot != null) {
         MultiListener listener = new MultiListener(transition, sceneRoot);
         // Both events are watched, and whichever comes first removes both listeners, so the
         // transition either plays at the next draw or is dropped on detach.
         sceneRoot.addOnAttachStateChangeListener(listener);
         sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
      }

   }

   private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
      // Every transition already running on this root is paused before the new one takes over.
      ArrayList<Transition> transitions = getRunningTransitions().get(sceneRoot);
      if(transitions != null && transitions.size() > 0) {
         for(Transition running : transitions) {
            running.pause(sceneRoot);
         }
      }

      if(transition != null) {
         // true captures start values, and onPreDraw later captures end values with false.
         transition.captureValues(sceneRoot, true);
      }

      Scene scene = Scene.getCurrentScene(sceneRoot);
      if(scene != null) {
         scene.exit();
      }

   }

   private static class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
      Transition transition;
      ViewGroup sceneRoot;

      MultiListener(Transition transition, ViewGroup sceneRoot) {
         this.transition = transition;
         this.sceneRoot = sceneRoot;
      }

      private void removeListeners() {
         sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
         sceneRoot.removeOnAttachStateChangeListener(this);
      }

      @Override
      public boolean onPreDraw() {
         removeListeners();
         // The root is no longer pending if a detach already cancelled it, so the frame draws
         // without animating.
         if(!pendingTransitions.remove(sceneRoot)) {
            return true;
         }
         final ArrayMap<ViewGroup, ArrayList<Transition>> running = getRunningTransitions();
         ArrayList<Transition> transitions = running.get(sceneRoot);
         // The copy is taken before this transition is added, so only the transitions paused in
         // sceneChangeSetup are resumed, not the new one.
         ArrayList<Transition> previous = null;
         if(transitions == null) {
            transitions = new ArrayList<>();
            running.put(sceneRoot, transitions);
         } else if(transitions.size() > 0) {
            previous = new ArrayList<>(transitions);
         }

         transitions.add(this.transition);
         // Drop the transition from the running list once it has ended.
         this.transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition ended) {
               // The list is looked up in the map captured at pre-draw, not in whatever map the
               // ending thread holds.
               running.get(sceneRoot).remove(ended);
            }
         });
         // End values are captured after layout but before drawing, so the transition sees the new
         // layout.
         this.transition.captureValues(sceneRoot, false);
         if(previous != null) {
            for(Transition other : previous) {
               other.resume(sceneRoot);
            }
         }

         this.transition.playTransition(sceneRoot);
         return true;
      }

      @Override
      public void onViewAttachedToWindow(View view) {
      }

      @Override
      public void onViewDetachedFromWindow(View view) {
         // This runs only when detach comes before the pre-draw, since onPreDraw unregisters this
         // listener.
         removeListeners();
         pendingTransitions.remove(sceneRoot);
         ArrayList<Transition> transitions = getRunningTransitions().get(sceneRoot);
         if(transitions != null && transitions.size() > 0) {
            for(Transition running : transitions) {
               running.resume(sceneRoot);
            }
         }

         transition.clearValues(true);
      }
   }
}
