/*
 * Callback that receives a chosen country's name, country code and dial code.
 */
package com.galrinia.country_picker;

public interface CountryPickerListener {
    public void onSelectCountry(String name, String countryCode, String dialCode);
}
