/*
 * Lists the account's call records in a swipeable vertical list, or shows an empty-state view when
 * there are none. A tap redials the number and a long press sends the row's details to the host.
 * Records are taken from AccountManager when the view is created and again on each refresh. A tap
 * dials through CallRecordStore and then refreshes, so any change from the dial appears in the
 * list. The adapter outlives view recreation, and the host gets long-press details only after it
 * sets a listener.
 */
package me.freecall.callindia.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SpacingItemDecoration;

import me.freecall.callindia.ui.recyclerview.SwipeItemLayout;
import me.freecall.indiacall.R;

import account.AccountManager;

import z5.CallRecordStore;

public class CallListFragment extends Fragment implements CallRecordAdapter.ItemClickListener {

    public interface OnCallRecordListener {
        public void onCallRecordAction(String number, String countryName, String recordPath);
    }

    protected RecyclerView recyclerView;
    /**
     * Created once per fragment instance and reused when the view is rebuilt, so the records are
     * loaded and the click listener is attached only the first time.
     */
    protected CallRecordAdapter adapter;
    protected View rootView;
    protected ViewGroup emptyContainer;
    protected OnCallRecordListener listener;

    @Override
    public void onItemClick(CallRecordAdapter adapter, View view, int position) {
        String number = adapter.getNumber(position);
        String countryName = adapter.getCountryName(position);

        // Rows whose number is empty are not dialled and cause no refresh.
        if (number.length() > 0) {
            CallRecordStore.getInstance().dial(number, countryName);
            // Reloads the records from AccountManager after dialling so the list shows the current
            // state.
            refresh();
        }
    }

    @Override
    public void onItemLongClick(CallRecordAdapter adapter, View view, int position) {
        String number = adapter.getNumber(position);
        String countryName = adapter.getCountryName(position);
        String recordPath = adapter.getRecordPath(position);
        // A long press is forwarded only when a host listener is set and the row has a non-empty
        // number. The record path is passed on exactly as the adapter returns it.
        if (listener != null && number != null && number.length() > 0) {
            listener.onCallRecordAction(number, countryName, recordPath);
        }
    }

    /**
     * Pulls the current records into the adapter and switches between the list and the empty view.
     * It depends on onCreateView having run, because it uses the adapter and the views set up
     * there.
     */
    public void refresh() {
        adapter.updateRecords(AccountManager.getInstance().getCallRecords());
        if (adapter.getItemCount() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (recyclerView.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnCallRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_list, container, false);
        if (adapter == null) {
            adapter = new CallRecordAdapter(getActivity());
            adapter.setRecords(AccountManager.getInstance().getCallRecords());
            adapter.setItemClickListener(this);
        }

        recyclerView = rootView.findViewById(R.id.call_record_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.SwipeDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        emptyContainer = rootView.findViewById(R.id.call_empty_container);
        // Chooses the first view from the adapter's current count, using the same rule that
        // refresh applies later.
        if (adapter.getItemCount() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
