package me.freecall.callindia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.freecall.callindia.ui.recyclerview.SwipeItemLayout;
import me.freecall.indiacall.R;

import z5.CallRecord;

/**
 * The call history, newest first: number, country, start time and duration. Swiping an item
 * reveals a call button that acts like a tap.
 */
public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.RecordHolder> {

    public interface ItemClickListener {
        void onItemClick(CallRecordAdapter adapter, View view, int position);

        void onItemLongClick(CallRecordAdapter adapter, View view, int position);
    }

    protected Context context;
    protected List<CallRecord> records = new ArrayList<CallRecord>();
    protected ItemClickListener itemClickListener;
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public CallRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the records without redrawing, for a list not shown yet.
     */
    public void setRecords(List<CallRecord> list) {
        records = new ArrayList<CallRecord>();
        if (list != null) {
            records.addAll(list);
        }
        Collections.sort(records, new Comparator<CallRecord>() {
            @Override
            public int compare(CallRecord a, CallRecord b) {
                return Long.compare(b.startTime, a.startTime);
            }
        });
    }

    public void updateRecords(List<CallRecord> list) {
        setRecords(list);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public String getNumber(int position) {
        String number = records.get(position).phoneNumber;
        return number == null ? "" : number;
    }

    /**
     * The country name of the call.
     */
    public String getName(int position) {
        String name = records.get(position).countryName;
        return name == null ? "" : name;
    }

    /** Records carry no recording path (recordings are kept apart, see Settings): always "". */
    public String getRecordPath(int position) {
        return "";
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        CallRecord record = records.get(position);
        String number = getNumber(position);
        if (record.countryCode != null && record.countryCode.length() > 0) {
            number = "+" + record.countryCode + " " + number;
        }
        holder.number.setText(number);
        holder.country.setText(getName(position));
        holder.time.setText(timeFormat.format(new Date(record.startTime)));
        holder.duration.setText(formatDuration(record.duration));
        if (holder.itemView instanceof SwipeItemLayout) {
            ((SwipeItemLayout) holder.itemView).setOffset(0);
        }
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on.
     */
    protected static String formatDuration(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public class RecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView number;
        protected TextView country;
        protected TextView time;
        protected TextView duration;

        public RecordHolder(View view) {
            super(view);
            number = view.findViewById(R.id.call_record_number);
            country = view.findViewById(R.id.call_record_country);
            time = view.findViewById(R.id.call_record_time);
            duration = view.findViewById(R.id.call_record_duration);
            View content = view.findViewById(R.id.call_record_content);
            content.setOnClickListener(this);
            content.setOnLongClickListener(this);
            view.findViewById(R.id.call_record_redial).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (itemView instanceof SwipeItemLayout) {
                ((SwipeItemLayout) itemView).close();
            }
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                itemClickListener.onItemClick(CallRecordAdapter.this, view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                itemClickListener.onItemLongClick(CallRecordAdapter.this, view, position);
            }
            return true;
        }
    }
}
