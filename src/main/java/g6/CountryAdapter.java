/*
 * Flattens the country groups of CountryRepository into one list for a RecyclerView. Each group
 * adds a header item, followed by one item per country. The header positions are remembered so
 * that a caller can scroll to a group. Items become header or country rows by their view type. A
 * tap on a country row passes the item, its group index and its index in the group to the pick
 * listener.
 */
package g6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import account.CountryRepository;
import h6.CountryItem;

import me.freecall.indiacall.R;

/**
 * The countries of CountryRepository in their groups: a header per group (the common group
 * first), then its countries with flag, name and dial code. The selected country is marked.
 */
public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CountryPicker {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_COUNTRY = 1;

    protected Context context;
    /**
     * Headers and countries in display order: a header is made with index -1 and no country.
     */
    protected List<CountryItem> items = new ArrayList<CountryItem>();
    /** Adapter position of each group's header. */
    protected List<Integer> groupPositions = new ArrayList<Integer>();
    /**
     * Compared with each country's name when a row is bound.
     */
    protected String selectedCountry = "";
    protected CountryPickListener listener;

    public CountryAdapter(Context context) {
        this.context = context;
        List<CountryRepository.CountryEntry> groups = CountryRepository.getInstance().getGroups();
        for (int g = 0; g < groups.size(); g++) {
            CountryRepository.CountryEntry entry = groups.get(g);
            // The first group is labelled with the common-group string, and the other groups with
            // their entry's letter.
            String letter = g == 0 ? context.getString(R.string.country_group_common) : entry.getLetter();
            // The header's position is recorded before the header is added, so it equals the list
            // size at that moment.
            groupPositions.add(items.size());
            // The header and its countries carry the same label and group number.
            items.add(new CountryItem(g, -1, letter, null));
            List<CountryRepository.CountryInfo> countries = entry.getCountries();
            for (int i = 0; i < countries.size(); i++) {
                items.add(new CountryItem(g, i, letter, countries.get(i)));
            }
        }
    }

    @Override
    public void setSelectedCountry(String name) {
        // Only rows bound after this call show the new mark, because nothing here asks the list to
        // rebind.
        selectedCountry = name;
    }

    @Override
    public void setCountryPickListener(CountryPickListener listener) {
        this.listener = listener;
    }

    /**
     * The position of a group's header, for scrolling to it.
     */
    public int getPositionForGroup(int group) {
        // The group index must be below the number of groups, or the list lookup throws.
        return groupPositions.get(group);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the item's isHeader, so onCreateViewHolder and onBindViewHolder
        // pick the holder from it.
        return items.get(position).isHeader() ? TYPE_HEADER : TYPE_COUNTRY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_country_group, parent, false));
        }
        return new CountryHolder(inflater.inflate(R.layout.item_country_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).letter.setText(item.letter);
            // A header shows only its label, and the country fields below would be null for it.
            return;
        }
        CountryHolder countryHolder = (CountryHolder) holder;
        countryHolder.flag.setImageBitmap(item.country.getFlag());
        countryHolder.name.setText(item.country.name);
        // The dial code is shown with a plus sign, as in "+91".
        countryHolder.code.setText("+" + item.country.code);
        // INVISIBLE rather than GONE keeps the check's space, so all rows line up.
        countryHolder.check.setVisibility(item.country.name.equals(selectedCountry) ? View.VISIBLE : View.INVISIBLE);
    }

    protected class HeaderHolder extends RecyclerView.ViewHolder {
        protected TextView letter;

        protected HeaderHolder(View view) {
            super(view);
            letter = view.findViewById(R.id.country_group_letter);
        }
    }

    protected class CountryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView flag;
        protected TextView name;
        protected TextView code;
        protected View check;

        protected CountryHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.country_entry_flag);
            name = view.findViewById(R.id.country_entry_name);
            code = view.findViewById(R.id.country_entry_code);
            check = view.findViewById(R.id.country_entry_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The item is looked up at the holder's current position, and a pick listener must be
            // set before any tap.
            CountryItem item = items.get(getAdapterPosition());
            listener.onCountryChosen(CountryAdapter.this, item, item.group, item.index);
        }
    }
}
