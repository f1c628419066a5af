/*
 * Checks two input paths under Robolectric. The first is FilePathUtil turning each kind of picker
 * URI into a file path or null. The second is AudioTrimmer refusing files that hold no MP3 frames.
 * The URI test reads MediaRowsProvider's static last-query fields, so each of those checks must
 * follow the call it inspects.
 */
package com.ixdelix.videomaker2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixdelix.videomaker2.audio_changer.soundfile.AudioTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickedFilesTest {

    /** Each kind of URI a picker returns is turned into the file's path, or null. */
    @Test
    public void filePathUtilResolvesEachKindOfUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One provider class is registered under both authorities, so media queries and
        // com.example.files queries both get the single _data row set next.
        Robolectric.setupContentProvider(MediaRowsProvider.class, "media");
        Robolectric.setupContentProvider(MediaRowsProvider.class, "com.example.files");
        MediaRowsProvider.answer(new String[]{"_data"}, new Object[]{"/storage/emulated/0/Movies/holiday.mp4"});

        assertEquals("/sdcard/a b.mp4", FilePathUtil.getPath(context, Uri.fromFile(new File("/sdcard/a b.mp4"))));
        // A document id starting with primary: resolves under the external storage root. The id on
        // another volume, on the next assertion, is expected to give null.
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies/a.mp4", FilePathUtil.getPath(context,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMovies%2Fa.mp4")));
        assertNull(FilePathUtil.getPath(context,
                Uri.parse("content://com.android.externalstorage.documents/document/1A2B-3C4D%3AMovies%2Fa.mp4")));

        // A media document id such as video:12 is expected to become a query on the video
        // collection, with _id=? and 12 as its argument. The audio:7 case below must pick the
        // audio collection instead.
        assertEquals("/storage/emulated/0/Movies/holiday.mp4", FilePathUtil.getPath(context,
                Uri.parse("content://com.android.providers.media.documents/document/video%3A12")));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaRowsProvider.lastUri);
        assertEquals("_id=?", MediaRowsProvider.lastSelection);
        assertArrayEquals(new String[]{"12"}, MediaRowsProvider.lastSelectionArgs);
        FilePathUtil.getPath(context, Uri.parse("content://com.android.providers.media.documents/document/audio%3A7"));
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaRowsProvider.lastUri);

        assertEquals("/storage/emulated/0/Movies/holiday.mp4",
                FilePathUtil.getPath(context, Uri.parse("content://com.example.files/item/3")));
        // No provider is registered for this authority, and the path is expected to be null rather
        // than an exception.
        assertNull(FilePathUtil.getPath(context, Uri.parse("content://com.example.unknown/item/3")));
        try {
            // An id with no type prefix must throw URISyntaxException instead of returning a path.
            FilePathUtil.getPath(context, Uri.parse("content://com.android.providers.media.documents/document/12"));
            fail("a document id without its type was taken");
        } catch (URISyntaxException expected) {
            // the id names no media type
        }
    }

    /** A file without MPEG audio frames is refused rather than cut. */
    @Test
    public void audioTrimmerRefusesFilesWithoutMp3Frames() throws Exception {
        File text = TestSupport.storage("Music/notes.mp3");
        Files.write(text.toPath(), "not a song".getBytes());
        // A valid MP4 clip is refused too, so the trimmer must find MP3 frames, not just readable
        // media.
        File video = TestSupport.clip("Music/clip.mp4", 1);
        for (File file : new File[]{text, video}) {
            try {
                // The progress listener always answers true, so any IOException here counts as the
                // file being refused.
                AudioTrimmer.create(file.getPath(), progress -> true);
                fail(file + " was read as MP3");
            } catch (IOException expected) {
                // no frames
            }
        }
    }
}
