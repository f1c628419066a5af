/*
 * A fragment that carries a Lifecycle and a RequestManager for its activity. It passes its own
 * start, stop and destroy callbacks to the Lifecycle, and low-memory calls to the RequestManager
 * once one has been set. On attach it asks FragmentRetriever for the fragment tied to the
 * activity's support FragmentManager and, unless that is itself, joins that fragment's child set.
 * On detach it leaves the set again.
 */
package com.velrelor.core.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.velrelor.core.RequestManager;

import java.util.HashSet;

public class RequestManagerFragment extends androidx.fragment.app.Fragment {
   /**
    * EmptyLifecycle declares no members of its own; getFragmentLifecycle returns this same
    * instance every time.
    */
   private final FragmentLifecycle fragmentLifecycle = new RequestManagerFragment.EmptyLifecycle();
   /**
    * Other fragments add themselves here in their onAttach and remove themselves in onDetach; as a
    * set, a repeated add changes nothing.
    */
   private final HashSet<RequestManagerFragment> childFragments = new HashSet<>();
   private final Lifecycle lifecycle;
   private RequestManagerFragment parentFragment;
   private RequestManager requestManager;

   public RequestManagerFragment() {
      // The no-argument form gives each fragment its own new Lifecycle; the other constructor lets
      // a caller supply one.
      this(new Lifecycle());
   }

   @SuppressLint({"ValidFragment"})
   public RequestManagerFragment(Lifecycle lifecycle) {
      this.lifecycle = lifecycle;
   }

   private void addChild(RequestManagerFragment child) {
      this.childFragments.add(child);
   }

   private void removeChild(RequestManagerFragment child) {
      this.childFragments.remove(child);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The super call runs first so getActivity is set before the lookup; the identity check
      // keeps the fragment returned for the manager from listing itself as its own child.
      this.parentFragment = FragmentRetriever.getInstance().getFragment(this.getActivity().getSupportFragmentManager());
      if(this.parentFragment != this) {
         this.parentFragment.addChild(this);
      }

   }

   public void setRequestManager(RequestManager requestManager) {
      this.requestManager = requestManager;
   }

   Lifecycle getRequestLifecycle() {
      return this.lifecycle;
   }

   public RequestManager getRequestManager() {
      return this.requestManager;
   }

   public FragmentLifecycle getFragmentLifecycle() {
      return this.fragmentLifecycle;
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
      // Low-memory calls before setRequestManager are ignored.
      if(this.requestManager != null) {
         this.requestManager.onLowMemory();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      this.lifecycle.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
      this.lifecycle.onStop();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.lifecycle.onDestroy();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // Clearing the reference makes a repeated detach do nothing, and a later attach looks the
      // parent up again.
      if(this.parentFragment != null) {
         this.parentFragment.removeChild(this);
         this.parentFragment = null;
      }

   }

   private class EmptyLifecycle implements FragmentLifecycle {
   }
}
