/*
 * Reads the audio entries on external storage from MediaStore, ordered by title. Each row becomes
 * a MusicTrack with title, artist, album, size, duration, file path and a display name without its
 * extension.
 */
package welrerio.meshblelight.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MediaLibrary {
    public static ArrayList<MusicTrack> songs = new ArrayList<MusicTrack>();

    /**
     * Cuts from the last dot onward: "song.mp3" gives "song" and "a.b.mp3" gives "a.b". A name
     * with no dot is returned whole, and null or empty input comes back unchanged.
     */
    public static String stripExtension(String filepath)
    {
        String result = filepath;

        if (filepath != null && filepath.length() > 0) {
            int dotpos = filepath.lastIndexOf('.');
            if (dotpos > -1 && dotpos < filepath.length()) {
                result = filepath.substring(0, dotpos);
            }
        }

        return result;
    }
    public static ArrayList<MusicTrack> loadSongs(Context context) {
        ArrayList<MusicTrack> songList = new ArrayList<MusicTrack>();
        ContentResolver musicResolver = context.getContentResolver();

        // Returns an empty list when either the resolver or the cursor is null.
        if(musicResolver != null) {
            Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null, null, null, MediaStore.Audio.Media.TITLE);
            if(musicCursor != null) {
                int songCount = musicCursor.getCount();

                for(int i = 0; i < songCount; i++) {
                    // Rows are visited by index from 0 up to the cursor's count, so the list keeps
                    // the title order of the query.
                    musicCursor.moveToPosition(i);
                    MusicTrack song = new MusicTrack();

                    String songTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String songArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // MediaStore marks a missing artist with UNKNOWN_STRING, which is replaced
                    // here by readable text.
                    if (MediaStore.UNKNOWN_STRING.equals(songArtist)) {
                        songArtist = "Unknown Artist";
                    }
                    String songAlbum = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long songSize = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    long songDuration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    String songPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // The file name minus its extension, through stripExtension.
                    String displayName = stripExtension(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));

                    song.setTitle(songTitle);
                    song.setArtist(songArtist);
                    song.setAlbum(songAlbum);
                    song.setSize(songSize);
                    song.setDuration(songDuration);
                    song.setPath(songPath);
                    song.setDisplayName(displayName);

                    songList.add(song);
                }
                // The cursor is closed only after all rows are copied.
                musicCursor.close();
            }
        }

        return songList;
    }
}
