/*
 * Binds call records to rows of the item_call_record layout, each a SwipeItemLayout. The adapter
 * holds the list the caller gives it. RecordHolder finds the row's text views once and sends taps
 * and long taps to the one ItemClickListener with the row's adapter position. Taps come from the
 * content area and the redial button; long taps come only from the content area. Binding sets each
 * row's swipe offset back to 0, because recycled holders may still be slid open from an earlier
 * item.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

    /**
     * Both callbacks get the tapped view, so a receiver tells the content area from the redial
     * button by the view's id.
     */
    public interface ItemClickListener {
        void onItemClick(CallRecordAdapter adapter, View view, int position);

        void onItemLongClick(CallRecordAdapter adapter, View view, int position);
    }

    protected Context context;
    /**
     * Starts empty, so getItemCount is 0 before any records are set.
     */
    protected List<CallRecord> records = new ArrayList<CallRecord>();
    protected ItemClickListener itemClickListener;
    /**
     * Formats startTime, taken as epoch milliseconds by Date, in the default locale read at
     * construction.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public CallRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the records (newest first, as the store gives them) without redrawing, for a list not
     * shown yet.
     */
    public void setRecords(List<CallRecord> list) {
        // Keeps the caller's list itself, not a copy, so later changes to that list reach the rows
        // only after a notify, as updateRecords does.
        records = list;
    }

    public void updateRecords(List<CallRecord> list) {
        setRecords(list);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public String getNumber(int position) {
        return records.get(position).phoneNumber;
    }

    /**
     * The country name of the call.
     */
    public String getCountryName(int position) {
        return records.get(position).countryName;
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
        // A country code 91 and number 12345 show as "+91 12345".
        holder.number.setText("+" + record.countryCode + " " + record.phoneNumber);
        holder.country.setText(record.countryName);
        holder.time.setText(timeFormat.format(new Date(record.startTime)));
        // duration is in milliseconds and integer division drops the remainder: 125400 ms gives
        // 125 s, shown as 2:05. Minutes are not capped at 59, so 3725 s shows as 62:05.
        int seconds = record.duration / 1000;
        holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        ((SwipeItemLayout) holder.itemView).setOffset(0);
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
            // Clicks go to the content area, not the whole row, so while it is slid open only the
            // redial button behind it takes taps.
            content.setOnClickListener(this);
            content.setOnLongClickListener(this);
            view.findViewById(R.id.call_record_redial).setOnClickListener(this);
        }

        /**
         * Shared by the content area and the redial button; it closes a swiped-open row before the
         * listener acts.
         */
        @Override
        public void onClick(View view) {
            ((SwipeItemLayout) itemView).close();
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while a row is being removed,
            // and the listener gets that value as is. There is no null check, so
            // setItemClickListener must be called before the first tap.
            itemClickListener.onItemClick(CallRecordAdapter.this, view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            itemClickListener.onItemLongClick(CallRecordAdapter.this, view, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
