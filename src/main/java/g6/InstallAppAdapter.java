package g6;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import b6.RecommendAppList;

import me.freecall.indiacall.R;

/**
 * The recommended apps (RecommendAppList): name, description and a label that says "Installed" for
 * an installed app and "Get" otherwise; a tap anywhere goes to the listener.
 */
public class InstallAppAdapter extends RecyclerView.Adapter<InstallAppAdapter.AppHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, RecommendAppList.AppInfo app);
    }

    protected Context context;
    protected List<RecommendAppList.AppInfo> apps;
    protected OnItemClickListener listener;

    public InstallAppAdapter(Context context) {
        this.context = context;
        this.apps = RecommendAppList.load(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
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
        holder.desc.setText(app.desc);
        holder.action.setText(isInstalled(app.packageName) ? R.string.install_app_installed : R.string.install_app_get);
    }

    protected boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name;
        protected TextView desc;
        protected TextView action;

        public AppHolder(View view) {
            super(view);
            name = view.findViewById(R.id.install_app_name);
            desc = view.findViewById(R.id.install_app_desc);
            action = view.findViewById(R.id.install_app_action);
            view.setOnClickListener(this);
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(position, apps.get(position));
            }
        }
    }
}
