package g6;

import h6.CountryItem;

/**
 * A list to choose a country from.
 */
public interface CountryPicker {

    interface CountryPickListener {
        /**
         * The country at itemIndex of group groupIndex (CountryRepository.getGroups()) was
         * chosen.
         */
        void onCountryChosen(CountryPicker picker, CountryItem item, int groupIndex, int itemIndex);
    }

    /** Marks the country of this name as the current one. */
    void setSelectedCountry(String name);

    void setCountryPickListener(CountryPickListener listener);
}
