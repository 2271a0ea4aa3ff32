// Stand-in for CountryPicker's Country (com.mukesh.countrypicker), which is not served: a country
// looked up by its ISO 3166 code, named from the JDK's locale data.
package com.mukesh.countrypicker;

import java.util.Arrays;
import java.util.Locale;

public class Country {

    private final String name;

    private Country(String name) {
        this.name = name;
    }

    /** The country with this two-letter code (any case), or null when there is none. */
    public static Country getCountryByISO(String countryIsoCode) {
        String code = countryIsoCode.toUpperCase(Locale.US);
        if (!Arrays.asList(Locale.getISOCountries()).contains(code)) {
            return null;
        }
        return new Country(new Locale("", code).getDisplayCountry());
    }

    public String getName() {
        return name;
    }
}
