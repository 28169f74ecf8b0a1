/*
 * Builds the fixed, ordered list of invite channels a screen shows: three messaging apps tracked
 * by package name and referrer source, then SMS and the share sheet under localized labels. The
 * list stays empty until init runs.
 */
package a6;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.freecall.indiacall.R;

/**
 * The invite channels in the order shown: the messaging apps (tracked), SMS, then "More" for
 * any other app.
 */
public class InviteChannelList {

    protected List<InviteChannel> channels = new ArrayList<InviteChannel>();

    public void init(Context context) {
        // Clearing first lets a repeated init rebuild the list instead of duplicating entries.
        channels.clear();
        channels.add(new TrackedInviteChannel(context, "WhatsApp", "com.whatsapp", "whatsapp"));
        channels.add(new TrackedInviteChannel(context, "Messenger", "com.facebook.orca", "messenger"));
        channels.add(new TrackedInviteChannel(context, "Telegram", "org.telegram.messenger", "telegram"));
        // A null package name is fine here, since InviteChannel reads packageName only for
        // TYPE_APP.
        channels.add(new InviteChannel(context, context.getString(R.string.invite_channel_sms),
                InviteChannel.TYPE_SMS, null));
        channels.add(new InviteChannel(context, context.getString(R.string.invite_channel_more),
                InviteChannel.TYPE_ANY, null));
    }

    public List<InviteChannel> getChannels() {
        // Returns the live list, so a caller's changes remain until the next init.
        return channels;
    }
}
