package account;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import me.freecall.callindia.CallIndiaApplication;
import util.FileStore;

/**
 * The countries that can be called, read from the asset countries.json. Group 0 holds the common
 * countries and has no letter; the other groups hold every country under its first letter.
 */
public class CountryRepository {

    public static class CountryInfo {
        public String name;
        public String code;
        public String iso;

        /**
         * A plain placeholder flag: one solid colour made from the country's ISO code.
         */
        public Bitmap getFlag() {
            Bitmap flag = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
            flag.eraseColor(Color.HSVToColor(new float[] { (iso.hashCode() & 0xff) * 360f / 256f, 0.6f, 0.8f }));
            return flag;
        }
    }

    public static class CountryEntry {
        protected String letter;
        protected List<CountryInfo> countries = new ArrayList<CountryInfo>();

        public String getLetter() {
            return letter;
        }

        public List<CountryInfo> getCountries() {
            return countries;
        }
    }

    private static CountryRepository instance;

    protected List<CountryEntry> groups = new ArrayList<CountryEntry>();

    public static synchronized CountryRepository getInstance() {
        if (instance == null) {
            instance = new CountryRepository();
            instance.load();
        }
        return instance;
    }

    protected void load() {
        CountryEntry common = new CountryEntry();
        common.letter = "";
        groups.add(common);
        try {
            byte[] data = new FileStore(CallIndiaApplication.getContext()).read("countries.json");
            JSONArray list = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                CountryInfo info = new CountryInfo();
                info.name = item.getString("name");
                info.code = item.getString("code");
                info.iso = item.getString("iso");
                if (item.optBoolean("common")) {
                    common.countries.add(info);
                }
                // the list is sorted by name, so a new letter starts a new group
                String letter = info.name.substring(0, 1);
                CountryEntry last = groups.get(groups.size() - 1);
                if (groups.size() == 1 || !letter.equals(last.letter)) {
                    last = new CountryEntry();
                    last.letter = letter;
                    groups.add(last);
                }
                last.countries.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CountryEntry> getGroups() {
        return groups;
    }

    public String getCountryCode(int group, int index) {
        return groups.get(group).countries.get(index).code;
    }

    public CountryInfo getCountry(String name) {
        for (CountryEntry entry : groups) {
            for (CountryInfo info : entry.countries) {
                if (info.name.equals(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    public String getCountryCode(String name) {
        return getCountry(name).code;
    }

    /**
     * The common group is searched first, so a code shared by several countries gives the common one.
     */
    public CountryInfo getCountryByCode(String code) {
        for (CountryEntry entry : groups) {
            for (CountryInfo info : entry.countries) {
                if (info.code.equals(code)) {
                    return info;
                }
            }
        }
        return null;
    }
}
