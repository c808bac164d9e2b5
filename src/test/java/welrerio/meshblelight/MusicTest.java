/*
 * Checks MediaLibrary.loadSongs and MusicListAdapter against a content provider registered under
 * the authority media, which returns two audio rows. The test loads the songs and renders each row
 * with getView. It then reads the name, singer and time views, ticks a row's checkbox and checks
 * that getSelected follows it.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ryan.meshblelight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import welrerio.meshblelight.Common.App;
import welrerio.meshblelight.adapter.MusicListAdapter;
import welrerio.meshblelight.data.MediaLibrary;
import welrerio.meshblelight.data.MusicTrack;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * A MediaStore with two audio files.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns the same two rows, whatever its uri, projection or selection.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME});
            // The display name has a dot inside it, so the shown name "alpha.song" checks that
            // only the last extension is cut off.
            cursor.addRow(new Object[]{"Alpha", "Ann", "First", 1000L, 125000L, "/music/alpha.song.mp3", "alpha.song.mp3"});
            // The artist is MediaStore's unknown-artist marker and the album is empty.
            cursor.addRow(new Object[]{"Beta", MediaStore.UNKNOWN_STRING, "", 2000L, 3725000L, "/music/beta.ogg", "beta.ogg"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the text of one view of a rendered row by its id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void songsAreLoadedListedAndTicked() {
        // media is MediaStore's authority, so the audio queries made by loadSongs reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        ArrayList<MusicTrack> songs = MediaLibrary.loadSongs(App.getInstance());
        MusicListAdapter adapter = new MusicListAdapter(App.getInstance(), songs);
        // Each row is asked for with no view to reuse.
        View first = adapter.getView(0, null, null);
        View second = adapter.getView(1, null, null);

        assertEquals("/music/alpha.song.mp3", songs.get(0).getPath());
        assertEquals("alpha.song", text(first, R.id.uc_music_item_tvMusic_item_name));
        assertEquals("Ann", text(first, R.id.uc_music_item_tvMmusic_item_singer));
        // 125000 ms is 2 minutes 5 seconds, shown as 02:05.
        assertEquals("02:05", text(first, R.id.uc_music_item_tvMusic_item_time));
        // The unknown-artist marker is shown as Unknown Artist.
        assertEquals("Unknown Artist", text(second, R.id.uc_music_item_tvMmusic_item_singer));
        assertEquals("02:05", text(second, R.id.uc_music_item_tvMusic_item_time));
        // Nothing is ticked at first.
        assertEquals(List.of(), adapter.getSelected());

        ((CheckBox) second.findViewById(R.id.uc_music_item_checkBox1)).setChecked(true);

        // Ticking the second row's checkbox puts exactly that song in the selection.
        assertEquals(List.of(songs.get(1)), adapter.getSelected());
    }
}
