/*
 * Robolectric checks of the home screen, MainActivity. They cover the drawer and its menu items,
 * the labelled controls, the fallback when no store app is present, and the rate-or-exit question
 * asked on back. Each test starts from a fresh activity built after storage permissions are
 * granted. select fires a menu item as a tap would and returns the intent that item started. The
 * back test builds three activities in a row, so the "rate" flag saved in default shared
 * preferences by the second affects the third.
 */
package com.ixdelix.videomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixdelix.videomaker2.mycrop.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity home;

    @Before
    public void openHome() {
        // Permissions are granted before the activity is built, so they are already held when it
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent select(int itemId) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Reading the next started intent also removes it, so each select sees only its own item's
        // intent.
        return shadowOf(home).getNextStartedActivity();
    }

    /** the navigation icon opens the drawer, and each item starts what it names. */
    @Test
    public void drawerOpensAndItsItemsStartTheirScreens() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.navigation_icon).performClick();
        // Nothing draws the screen here, so the slide is driven by hand. The loop runs at most 100
        // frames of 16 ms, about 1.6 s, and calls computeScroll after each frame until the drawer
        // reports open.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        assertEquals(MyCreations.class.getName(), select(R.id.menu_Creations).getComponent().getClassName());
        // Picking an item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Intent chooser = select(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser; the actual send intent is carried in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is a fixed prefix followed by the share_text_content string.
        assertEquals("Change the sound of your videos: " + home.getString(R.string.share_text_content),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Activities are not checked in this test, so the store-app intent starts without any
        // fallback.
        assertEquals("market://details?id=com.ixdelix.videomaker2", select(R.id.menu_rate).getDataString());
        assertTrue(select(R.id.menu_more).getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    /** Each of the home screen's picture controls shows its word on the screen. */
    @Test
    public void controlsShowTheirWords() {
        // Child 0 of the DrawerLayout is the main content, so the search leaves out the navigation
        // drawer.
        ViewGroup screen = ((ViewGroup) home.findViewById(R.id.drawer_layout));
        for (String word : new String[]{"Menu", "Change audio", "My Creations"}) {
            ArrayList<View> found = new ArrayList<>();
            screen.getChildAt(0).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            // The text search ignores case and matches part of a word, so each word must appear in
            // exactly one view, and that view must be visible.
            assertTrue(word, found.size() == 1 && found.get(0).isShown());
        }
    }

    /** Without a store app the rate item falls back to the store's web page. */
    @Test
    public void rateOpensTheWebPageWhenNoStoreAppTakesIt() {
        // With checking on, an intent that no activity resolves fails to start. Here only the web
        // intent registered below resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixdelix.videomaker2"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        // The store-app attempt does not resolve, so the recorded start is the web page for the
        // same package id.
        assertEquals(web.getDataString(), select(R.id.menu_rate).getDataString());
    }

    /** back asks to rate or exit; exit leaves, rate opens the store and is remembered. */
    @Test
    public void backAsksToRateOrExitUntilRated() {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cancel button is the exit choice: it closes the dialog and finishes the activity.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        // The delete button is the rate choice: it opens the store, keeps the activity open and
        // saves "rate" as true.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals("market://details?id=com.ixdelix.videomaker2", shadowOf(second).getNextStartedActivity().getDataString());
        assertFalse(second.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(second).getBoolean("rate", false));

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Earlier dialogs are cleared, so the null check below proves this back press showed no
        // dialog.
        ShadowDialog.reset();
        third.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // Once rated, back finishes straight away.
        assertTrue(third.isFinishing());
    }
}
