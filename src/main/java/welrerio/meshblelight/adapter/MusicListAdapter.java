/*
 * Backs a list of music tracks with checkable rows and collects the ticked ones. getView fills
 * each row from the track at that position and wires its check box straight to that track's
 * selected flag. The list of track objects passed in is therefore the shared state: getSelected
 * later reads those same flags back, in list order, to return what the user picked.
 */
package welrerio.meshblelight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ryan.meshblelight.R;

import java.util.ArrayList;

import welrerio.meshblelight.data.MusicTrack;

public class MusicListAdapter extends BaseAdapter {

    ArrayList<MusicTrack> items;
    Context context;
    LayoutInflater inflater;

    public MusicListAdapter(Context context, ArrayList<MusicTrack> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Turns milliseconds into mm:ss using integer division: 185000 ms is 185 s, giving 03:05.
     * Sub-second remainders are dropped.
     */
    public String formatTime(int duration){
        int second = duration/1000;
        int mm = second / 60;
        int ss = second % 60;
        return String.format("%02d:%02d", mm % 60, ss);
    }

    /**
     * Returns a new list, which is empty when nothing is ticked or the source list is empty.
     */
    public ArrayList<MusicTrack> getSelected() {
        ArrayList<MusicTrack> list = new ArrayList<>();
        for (MusicTrack t : items) {
            if (t.isSelected()) list.add(t);
        }
        return list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = inflater.inflate(R.layout.list_item_music, null);

        TextView tvName = rowView
                .findViewById(R.id.uc_music_item_tvMusic_item_name);
        TextView tvSinger = rowView
                .findViewById(R.id.uc_music_item_tvMmusic_item_singer);
        TextView tvTime = rowView
                .findViewById(R.id.uc_music_item_tvMusic_item_time);
        final CheckBox checkBox = rowView
                .findViewById(R.id.uc_music_item_checkBox1);
        MusicTrack music = items.get(position);
        tvName.setText(music.getDisplayName());
        tvSinger.setText(music.getArtist());
        tvTime.setText(formatTime((int)music.getDuration()));

        // The check state is set before the listener is attached, so filling the row does not
        // write back into the track.
        if (music.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the box updates the track object itself, which is what getSelected
                // reads.
                music.setSelected(isChecked);
            }
        });

        return rowView;
    }
}
