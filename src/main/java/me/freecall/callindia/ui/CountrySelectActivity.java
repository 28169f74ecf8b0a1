/*
 * Shows the country list in a RecyclerView with the saved country preselected, and closes once a
 * country is picked. The chosen country code is saved as the phone country code when the launching
 * intent sets "set_phone", otherwise as the calling country code. A side alphabet bar jumps the
 * list to a letter group; its entries skip the repository's first group, so bar indexes are one
 * less than group indexes.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import g6.CountryAdapter;
import g6.CountryPicker;
import h6.CountryItem;
import account.CountryRepository;
import account.PrefsManager;

import me.freecall.indiacall.R;

public class CountrySelectActivity extends AppCompatActivity
    implements CountryPicker.CountryPickListener, SideAlphabetBar.AlphabetClickListener
{

    protected RecyclerView countryRecycler;

    protected CountryAdapter countryAdapter;

    /**
     * Read from the "set_phone" intent extra and decides which preference a pick writes to.
     */
    protected boolean fromSetPhone = false;

    protected SideAlphabetBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        countryRecycler = findViewById(R.id.country_list);

        LinearLayoutManager lm = new LinearLayoutManager(this);

        countryRecycler.setLayoutManager(lm);
        countryRecycler.setHasFixedSize(true);

        countryAdapter = new CountryAdapter(this);

        PrefsManager prefMan = PrefsManager.getInstance();

        countryAdapter.setSelectedCountry(prefMan.getSelectedCountry());
        countryAdapter.setCountryPickListener(this);

        countryRecycler.setAdapter(countryAdapter);

        fromSetPhone = getIntent().getBooleanExtra("set_phone", false);

        setupSideBar();
    }

    /**
     * A null or empty code saves nothing, but the screen still closes.
     */
    @Override
    public void onCountryChosen(CountryPicker countryPicker, CountryItem countryItem, int groupIndex, int itemIndex) {

        CountryRepository countryRepository = CountryRepository.getInstance();

        String ccode = countryRepository.getCountryCode(groupIndex, itemIndex);

        if(ccode != null && ccode.length() > 0) {

            if(fromSetPhone) {

                PrefsManager preferenceManager = PrefsManager.getInstance();

                preferenceManager.setPhoneCountryCode(ccode).commit();
            }
            else {

                PrefsManager manager = PrefsManager.getInstance();
                manager.setCallCountryCode(ccode).commit();
            }
        }

        finish();
    }

    @Override
    public void onAlphabetClick(int idx, String alphabet) {

        LinearLayoutManager lm = (LinearLayoutManager)countryRecycler.getLayoutManager();

        // Adding one maps the bar index back to the repository group, because the bar has no entry
        // for group 0.
        int itemIdx = countryAdapter.getPositionForGroup(idx + 1);

        lm.scrollToPositionWithOffset(itemIdx, 0);
    }

    protected void setupSideBar() {

        sideBar = findViewById(R.id.side_alphabet_bar);

        CountryRepository repository = CountryRepository.getInstance();

        List<CountryRepository.CountryEntry> entries = repository.getGroups();

        List<String> groups = new ArrayList<String>();

        // the first group has no letter on the side bar
        for (int i = 1; i < entries.size(); ++ i) {

            groups.add(entries.get(i).getLetter());
        }

        // With one group or none, the bar gets no letters and no click listener.
        if (groups.size() > 0) {

            sideBar.setAlphabetList(groups);
            sideBar.setOnAlphabetClickListener(this);
        }
    }
}
