/*
 * Lists the recommended apps from RecommendAppList, showing each app's name and description in one
 * row. The list is loaded once, in the constructor, and row positions index into it. A tap on a
 * row passes its position and that app to the item click listener.
 */
package g6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import b6.RecommendAppList;

import me.freecall.indiacall.R;

/**
 * The recommended apps (RecommendAppList): name, description and a "Get" label; a tap goes to the
 * listener.
 */
public class InstallAppAdapter extends RecyclerView.Adapter<InstallAppAdapter.AppHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, RecommendAppList.AppInfo app);
    }

    protected Context context;
    /**
     * Loaded once, so the rows show the list as it was when the adapter was made.
     */
    protected List<RecommendAppList.AppInfo> apps;
    protected OnItemClickListener listener;

    public InstallAppAdapter(Context context) {
        this.context = context;
        // The list is loaded here, so the adapter has its rows before it is attached.
        this.apps = RecommendAppList.load(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the loaded list.
        return apps.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_install_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        RecommendAppList.AppInfo app = apps.get(position);
        holder.name.setText(app.name);
        // Rows show only the name and description, and the "Get" label comes from the layout.
        holder.desc.setText(app.desc);
    }

    public class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name;
        protected TextView desc;

        public AppHolder(View view) {
            super(view);
            name = view.findViewById(R.id.install_app_name);
            desc = view.findViewById(R.id.install_app_desc);
            // The whole row takes the tap.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The current position is read at tap time so it matches the app bound to this row,
            // and a listener must be set before any tap.
            int position = getAdapterPosition();
            listener.onItemClick(position, apps.get(position));
        }
    }
}
