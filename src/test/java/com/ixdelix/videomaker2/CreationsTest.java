/*
 * Robolectric checks of the screen that lists made videos (MyCreations) and of the Recyclerview1
 * widget's empty view. created puts a file with a chosen modification time in the muteVideo folder
 * before the screen opens. open builds the activity and waits until its list has an adapter. tap
 * lays the list out so its rows exist, clicks one row, and hands back the start request the click
 * recorded.
 */
package com.ixdelix.videomaker2;

import static com.ixdelix.videomaker2.TestSupport.clip;
import static com.ixdelix.videomaker2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelix.videomaker2.mycrop.Recyclerview1;
import com.ixdelix.videomaker2.mycrop.ThumbnailAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    private static File created(String name, long modified) {
        File video = clip(AppUtils.folderName + "/muteVideo/" + name, 1);
        // The modification time sets the order: a larger value must come earlier in the list.
        video.setLastModified(modified);
        TestSupport.reportLikeDevice(video);
        return video;
    }

    private static MyCreations open() {
        MyCreations creations = Robolectric.buildActivity(MyCreations.class).setup().get();
        // The adapter may not be attached when setup returns, so the main looper is idled until it
        // is.
        idleUntil(() -> ((RecyclerView) creations.findViewById(R.id.recyclerView)).getAdapter() != null);
        return creations;
    }

    /** Opens the row's video as a tap does and returns what was started. */
    private static ShadowActivity.IntentForResult tap(MyCreations creations, int row) {
        RecyclerView list = creations.findViewById(R.id.recyclerView);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.list_item_video_clicker).performClick();
        // Reading the next started request also removes it, so each tap returns only the request
        // its own click made.
        return shadowOf(creations).getNextStartedActivityForResult();
    }

    /** the created videos, newest first; a tap plays one; coming back with OK reloads. */
    @Test
    public void listsCreatedVideosNewestFirstAndReloads() throws Exception {
        File older = created("muteVideo_1.mp4", 1_000_000L);
        // With times of 1,000,000 and 2,000,000 ms, muteVideo_2 is newer and should be row 0.
        File newer = created("muteVideo_2.mp4", 2_000_000L);
        // A file the device cannot read is left out; the others are still listed.
        File broken = TestSupport.storage(AppUtils.folderName + "/muteVideo/muteVideo_0.mp4");
        broken.createNewFile();
        // Reading this path's metadata now throws. So three files exist but only two rows are
        // expected.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException("corrupt"));
        MyCreations creations = open();
        assertFalse(creations.isFinishing());
        RecyclerView list = creations.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list has rows, so the no-videos text stays hidden.
        assertEquals(View.INVISIBLE, creations.findViewById(R.id.text_no_images).getVisibility());

        ShadowActivity.IntentForResult played = tap(creations, 0);
        assertEquals(PlayVideo.class.getName(), played.intent.getComponent().getClassName());
        assertEquals(newer.getPath(), played.intent.getStringExtra("path"));
        assertEquals(older.getPath(), tap(creations, 1).intent.getStringExtra("path"));

        // This file is added after the list was loaded, so it is not shown until the reload below.
        File newest = created("muteVideo_3.mp4", 3_000_000L);
        // Returning RESULT_OK for the play request is what makes the screen read the folder again:
        // the count goes from 2 to 3, and the 3,000,000 ms file becomes row 0.
        shadowOf(creations).receiveResult(played.intent, Activity.RESULT_OK, null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(newest.getPath(), tap(creations, 0).intent.getStringExtra("path"));
    }

    /** with no videos the "no videos" text shows in place of the list. */
    @Test
    public void emptyFolderShowsTheNoVideosText() {
        MyCreations creations = open();
        TextView empty = creations.findViewById(R.id.text_no_images);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // MyCreations hides the list with INVISIBLE here, while the widget test below expects
        // GONE.
        assertEquals(View.INVISIBLE, creations.findViewById(R.id.recyclerView).getVisibility());
    }

    /** Recyclerview1 shows its empty view in its place while the adapter has no rows. */
    @Test
    public void recyclerviewShowsItsEmptyViewWhileEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recyclerview1 list = new Recyclerview1(activity);
        TextView empty = new TextView(activity);
        list.setEmptyView(empty);
        ArrayList<String> paths = new ArrayList<>();
        // An empty path list, a click listener that does nothing and default DisplayMetrics are
        // enough to build the adapter.
        ThumbnailAdapter adapter = new ThumbnailAdapter(activity, position -> { }, paths, new DisplayMetrics());
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // One path is enough to swap the two: the empty view is hidden and the list is shown.
        adapter.setVideoPaths(new ArrayList<>(Arrays.asList("/sdcard/a.mp4")));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Set again, then replaced: only the adapter in place moves the empty view.
        list.setAdapter(adapter);
        list.setAdapter(new ThumbnailAdapter(activity, position -> { }, new ArrayList<>(), new DisplayMetrics()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        adapter.setVideoPaths(new ArrayList<>(Arrays.asList("/sdcard/b.mp4")));
        // The earlier adapter now has a row, but its change no longer reaches the list, so the
        // empty view stays visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
