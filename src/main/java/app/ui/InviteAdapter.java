/*
 * Feeds a list of invite channels, where each row shows one channel's icon and name, reusing
 * recycled row views when the list passes one in.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import a6.InviteChannel;

import me.freecall.indiacall.R;

/**
 * The invite channels for InviteActivity's list: icon and name.
 */
public class InviteAdapter extends BaseAdapter {

    protected Context context;
    protected List<InviteChannel> channels;

    public InviteAdapter(Context context, List<InviteChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids stay meaningful only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when no recycled view is given; a recycled row still holds
        // the old channel, so both icon and name are always reset below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_invite_channel, parent, false);
        }
        InviteChannel channel = channels.get(position);
        ImageView icon = view.findViewById(R.id.invite_channel_icon);
        TextView name = view.findViewById(R.id.invite_channel_name);
        icon.setImageDrawable(channel.getIcon());
        name.setText(channel.getName());
        return view;
    }
}
