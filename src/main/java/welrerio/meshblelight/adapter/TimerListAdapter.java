/*
 * Shows a list of scheduled light timers, one row each with its time, the action it performs and
 * the days it runs. The mode given at construction selects how an action is described: mode 3 uses
 * the IR on/off texts, mode 0 can show a warm-white percentage or a named colour control, and mode
 * 1 can show warm and cool white percentages. Rows are reused through convertView, so the time,
 * action, date and opacity are set again on every call.
 */
package welrerio.meshblelight.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ryan.meshblelight.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import welrerio.meshblelight.Models.TimerDetailItem;
import welrerio.meshblelight.mesh.ControlFactory;
import smb.controls.ControlItem;

/*
	接收多个定时器 显示定时器列表
 */
public class TimerListAdapter extends BaseAdapter {
    private int mode = 255;
    private Context context;
    private List<TimerDetailItem> timers;
    private final LayoutInflater inflater;

    public TimerListAdapter(Context context, List<TimerDetailItem> timers,int mode) {
        super();
        this.context = context;
        this.timers = timers;
        this.mode = mode;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Wraps text in an HTML font tag in light gray, used for days a timer skips; the colour only
     * appears after Html.fromHtml.
     */
    private String wrapGrayFont(String arg){
        return "<font color=\"#eeeeee\">"+arg+"</font>";
    }
    @Override
    public int getCount() {
        return timers.size();
    }

    @Override
    public Object getItem(int position) {
        return timers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_item_timer_list, null);
        } else {
            rowView = convertView;
        }
        TextView tvTime = rowView.findViewById(R.id.tvTime);
        TextView tvMode = rowView.findViewById(R.id.tvMode);
        TextView tvDate = rowView.findViewById(R.id.tvDate);
        TimerDetailItem item = timers.get(position);
        DecimalFormat df = new DecimalFormat("00");
        // DecimalFormat("00") zero-pads, so hour 7 and minute 5 show as 07:05.
        tvTime.setText(df.format(item.getHour()) + ":" + df.format(item.getMinute()));
        // Group 0 means turn off and group 1 turn on in every mode; the other groups are described
        // only for modes 0 and 1, and a timer that no branch describes shows no action.
        tvMode.setText("");
        if (item.getGroup() == 0){
            if(mode == 3){
                tvMode.setText(context.getString(R.string.timer_ir_Turn_OFF));
            }else{
                tvMode.setText(context.getString(R.string.timer_Will_Turn_OFF));
            }
        } else if (item.getGroup() == 1){
            if(mode == 3){
                tvMode.setText(context.getString(R.string.timer_ir_Turn_ON));
            }else{
                tvMode.setText(context.getString(R.string.timer_Will_Turn_ON));
            }
        } else if (mode == 0) {
            if(item.getGroup() == 2){
                // Masking with 0xFF reads the command's low byte as 0 to 255 before scaling to a
                // percentage; 128 gives 50.2, shown as 50% after the int cast truncates.
                float wwVal = ((item.getCommand()&0xFF) / 255.0f) * 100;
                String ww = context.getString(R.string.warm_color)+(int)wwVal + "%";
            	tvMode.setText(ww);
            }else if(item.getGroup() == 3){
                // A null lookup leaves the action text empty.
                ControlItem colorItem = ControlFactory.getControlItem(item.getCommand(), context);
                if (colorItem != null)
                    tvMode.setText(colorItem.name);
            }
        } else {
            if(mode == 1){
            	if(item.getGroup() == 2){
            		String wwcw = context.getString(R.string.TIMER_modeRunMode_CCT);
                    // Here the command byte holds the warm level and the enabled byte the cool
                    // level; both are rounded rather than truncated, so 128 shows as 50% and 255
                    // as 100%, substituted for {WW} and {CW} in the template.
                    float wwval = ((item.getCommand()&0xFF) / 255.0f);
                    float cwval = ((item.getEnabled()&0xFF) / 255.0f);
                    tvMode.setText(
                    		wwcw.replace("{WW}", String.valueOf(Math.round(wwval*100))+"%")
                    		.replace("{CW}", String.valueOf(Math.round(cwval*100))+"%"));
            	}
            }
        }

        //禁用任务应半透明显示（作用于文字）
        if(item.getRepeatMode() == 0){
            tvTime.setAlpha(0.5f);
            tvMode.setAlpha(0.5f);
            tvDate.setAlpha(0.5f);
        }else{
            // Opacity is reset explicitly because a reused row may still be dimmed from a disabled
            // timer.
            tvTime.setAlpha(1.0f);
            tvMode.setAlpha(1.0f);
            tvDate.setAlpha(1.0f);
        }
            // The cast makes the comparison use the byte value of 0xfe, which is -2.
            if(item.getWeekdayMask() == (byte)0xfe){
                tvDate.setText(context.getString(R.string.TIMER_Every_Day));
            }else if(item.getWeekdayMask() ==0){
                // A zero mask is treated as a one-off timer: today's date at the timer's hour and
                // minute, keeping the current seconds, is compared with now. At 14:30, a 09:00
                // timer reads Tomorrow and a 16:00 timer reads Today.
                Calendar now = Calendar.getInstance();
                Calendar timerTime = Calendar.getInstance();
                timerTime.set(Calendar.HOUR_OF_DAY, item.getHour());
                timerTime.set(Calendar.MINUTE, item.getMinute());
                if(timerTime.getTimeInMillis()<=now.getTimeInMillis()){//明天
                    tvDate.setText(context.getString(R.string.TIMER_Tomorrow));
                }else{//今天
                    tvDate.setText(context.getString(R.string.TIMER_Today));
                }
            }else{
                // Flag index 0 is Sunday through 6 for Saturday; each label gets a trailing space,
                // and days whose flag is false are grayed rather than left out, so every indexed
                // day still appears.
                boolean[] weekdayFlags = item.getWeekdayFlags();
                String outText="";
                for(int d=0;d<weekdayFlags.length;d++){
                    boolean isSet = weekdayFlags[d];
                    String day = "";
                    if(d==0){
                        day = context.getString(R.string.TIMER_Su)+" ";
                    }else if(d==1){
                        day = context.getString(R.string.TIMER_Mo)+" ";
                    }else if(d==2){
                        day = context.getString(R.string.TIMER_Tu)+" ";
                    }else if(d==3){
                        day = context.getString(R.string.TIMER_We)+" ";
                    }else if(d==4){
                        day = context.getString(R.string.TIMER_Th)+" ";
                    }else if(d==5){
                        day = context.getString(R.string.TIMER_Fr)+" ";
                    }else if(d==6){
                        day = context.getString(R.string.TIMER_Sa)+" ";
                    }
                    if(isSet)
                        outText += day;
                    else
                        outText += wrapGrayFont(day);
                }
                // Html.fromHtml turns the font tags into styled text for the gray days.
                tvDate.setText(Html.fromHtml(outText));
            }

        return rowView;
    }
}
