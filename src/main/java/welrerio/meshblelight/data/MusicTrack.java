/*
 * Holds the details of one audio track read by MediaLibrary, plus a selected flag for the caller
 * to set.
 */
package welrerio.meshblelight.data;

public class MusicTrack {
    private String title;
    private String artist;
    private String album;
    private long   size;
    private long   duration;
    private String path;
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
    public void setSize(long size) {
        this.size = size;
    }
    private int index;
    private boolean enabled;

    private boolean selected;

    /**
     * Strings start empty and numbers at zero, so a track that is never filled still has non-null
     * text fields; MediaLibrary.loadSongs overwrites them with cursor values, which may be null.
     */
    public MusicTrack() {
        index = 0;
        album = "";
        duration = 0;
        artist = "";
        title = "";
        path = "";
        enabled = true;
        selected = false;
        displayName = "";
        size = 0;
    }
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Starts false and is kept only in memory; nothing in MediaLibrary reads or sets it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getArtist() {
        return artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDuration() {
        return duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }
}
