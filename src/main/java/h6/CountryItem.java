package h6;

import account.CountryRepository;

/**
 * One row of the country list: a group header (letter) or a country of a group.
 */
public class CountryItem {

    /** The group in CountryRepository.getGroups(). */
    public final int group;
    /** The country's index in its group; -1 for the header. */
    public final int index;
    public final String letter;
    /** Null for the header. */
    public final CountryRepository.CountryInfo country;

    public CountryItem(int group, int index, String letter, CountryRepository.CountryInfo country) {
        this.group = group;
        this.index = index;
        this.letter = letter;
        this.country = country;
    }

    public boolean isHeader() {
        return country == null;
    }
}
