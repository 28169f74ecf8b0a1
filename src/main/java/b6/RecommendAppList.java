package b6;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.FileStore;

/**
 * The recommended apps, read from the asset recommend_apps.json: a list of objects with
 * "package", "name" and "desc".
 */
public class RecommendAppList {

    public static final String ASSET = "recommend_apps.json";

    public static class AppInfo {
        public String packageName;
        public String name;
        public String desc;
    }

    /**
     * The apps of the asset; an empty list when it is missing or broken.
     */
    public static List<AppInfo> load(Context context) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            JSONArray list = new JSONArray(new String(new FileStore(context).read(ASSET), "UTF-8"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                AppInfo info = new AppInfo();
                info.packageName = item.getString("package");
                info.name = item.getString("name");
                info.desc = item.optString("desc", "");
                apps.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }
}
