/*
 * Checks a phone number given as a calling code plus national digits, using libphonenumber. The
 * calling code is reduced to digits and mapped to its main region; codes that map to no region or
 * to a non-geographic entity leave country null. Only when a country was found and digits were
 * given is the whole number parsed. The result says whether the number is valid and whether it is
 * a fixed line, and it carries the number's exact region when the library can place it.
 */
package com.cyrevia.mobile.controller.account.validation;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/** Checks a phone number entered as a country calling code and a national number. */
public final class PhoneValidator {

    /** Why the number is entered: to register, or to add a phone to an account. */
    public enum Mode {
        ADD_PHONE,
        REGISTRATION
    }

    public static final class Country {
        public final String regionCode;
        public final int callingCode;

        Country(String regionCode, int callingCode) {
            this.regionCode = regionCode;
            this.callingCode = callingCode;
        }
    }

    public static final class Result {
        /** Null when the calling code names no country. */
        public final Country country;
        public final boolean valid;
        public final boolean fixedLine;

        Result(Country country, boolean valid, boolean fixedLine) {
            this.country = country;
            this.valid = valid;
            this.fixedLine = fixedLine;
        }
    }

    private PhoneValidator() {
    }

    /** countryCode may carry a leading "+"; phone holds the national number. */
    public static Result validate(String countryCode, String phone) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // A null code becomes empty, and "+7" or " 7 " becomes "7", since every character but the
        // digits is stripped.
        String code = countryCode == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(countryCode);
        Country country = null;
        // Limiting the code to three digits keeps parseInt within int range and matches the
        // longest calling codes; a longer code leaves country null.
        if (!code.isEmpty() && code.length() <= 3) {
            int callingCode = Integer.parseInt(code);
            String region = util.getRegionCodeForCountryCode(callingCode);
            // The library answers unknown codes with "ZZ" and codes shared by non-geographic
            // services with its non-geo region, and neither names a country.
            if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) && !"ZZ".equals(region)) {
                country = new Country(region, callingCode);
            }
        }
        // Without a country or digits the number is not parsed, and the result is invalid and not
        // a fixed line.
        if (country == null || phone == null || phone.isEmpty()) {
            return new Result(country, false, false);
        }
        try {
            // The digits are joined into international form, so code "1" and phone "5550100" parse
            // as "+15550100" with no default region.
            Phonenumber.PhoneNumber number = util.parse("+" + code + phone, null);
            String region = util.getRegionCodeForNumber(number);
            if (region != null) {
                // Several regions can share one calling code, so the region found for the number
                // itself replaces the code's main region; it is null for numbers the library
                // cannot place, and then the main region stays.
                country = new Country(region, country.callingCode);
            }
            boolean valid = util.isValidNumber(number);
            // Only a valid number can be a fixed line, and the library's combined
            // fixed-line-or-mobile type does not count as one.
            boolean fixedLine = valid && util.getNumberType(number) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE;
            return new Result(country, valid, fixedLine);
        } catch (NumberParseException e) {
            // A parse failure still returns the country found from the calling code, so the caller
            // can update its region.
            return new Result(country, false, false);
        }
    }
}
