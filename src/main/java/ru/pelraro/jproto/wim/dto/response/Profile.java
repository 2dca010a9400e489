/*
 * User profile record with public name, gender, birth date, address and email fields and many
 * private attribute fields. Helpers convert the epoch-seconds birth date to a Date, parse gender
 * into the Gender enum, pick a display name from the friendly, first and last names, and return
 * the first home address. copyOf builds a new Profile whose string fields pass through
 * Util.encode, while aimId, numbers and booleans are copied as they are. The nested enums give
 * named value sets for gender and other attributes.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.jproto.wim.annotation.FieldMapping;
import ru.pelraro.jproto.wim.dto.request.Address;
import ru.pelraro.toolkit.Util;

@FieldMapping("profile")
public class Profile
{
    public String friendlyName;
    /**
     * GetPresenceResponse.getProfiles sets this from the owning presence entry.
     */
    public String aimId;

    public String firstName;
    public String lastName;
    public String aboutMe;

    /**
     * {@link Gender}
     */
    public String gender;

    private String  displayId;
    private String  sexualOrientation;
    private String  hairColor;

    private String  userType;
    private String  hideLevel;

    private String  privateKey;
    private String  religion;
    private Boolean smoking;

    /**
     * time zone
     */
    private Integer tz;
    private Integer children;
    private Integer betaFlag;
    private Integer authRequired;
    private Integer webAware;

    private Boolean photo;
    /**
     * birthday since 1 Jan 1970 in sec
     */
    public Long     birthDate;
    public List<Address> homeAddress;
    public String       validatedEmail;

    public final Date getBirthDateAsDate()
    {
        // Multiplies seconds by 1000 for Date's milliseconds in long arithmetic; for example 86400
        // becomes 86400000, one day after the epoch. A null birthDate stays null.
        return birthDate == null ? null : new Date(birthDate * 1000);
    }

    public final Gender getGenderEnum()
    {
        try
        {
            // Enum.valueOf throws for a null name and for any string not matching a constant
            // exactly, such as "Male"; both land in the catch and yield unknown.
            return Gender.valueOf(Gender.class, gender);
        } catch (Exception e)
        {
            return Gender.unknown;
        }
    }

    /**
     * Throws NullPointerException for a null profile. aimId is the only string copied without
     * encode; boxed numbers and booleans are shared references, and homeAddress becomes a new list
     * holding the same Address objects.
     */
    public static Profile copyOf(Profile profile)
    {
        final Profile target = new Profile();
        target.aimId = profile.aimId;
        target.firstName = encode(profile.firstName);
        target.lastName = encode(profile.lastName);
        target.gender = encode(profile.gender);
        target.friendlyName = encode(profile.friendlyName);
        target.privateKey = encode(profile.privateKey);
        target.displayId = encode(profile.displayId);
        target.children = profile.children;
        target.religion = encode(profile.religion);
        target.sexualOrientation = encode(profile.sexualOrientation);
        target.smoking = profile.smoking;
        target.hairColor = encode(profile.hairColor);
        target.tz = profile.tz;
        target.photo = profile.photo;
        target.userType = encode(profile.userType);
        target.hideLevel = encode(profile.hideLevel);
        target.betaFlag = profile.betaFlag;
        target.webAware = profile.webAware;
        target.authRequired = profile.authRequired;
        target.birthDate = profile.birthDate;
        target.homeAddress = profile.homeAddress == null ? null : new ArrayList<Address>(profile.homeAddress);
        target.aboutMe = encode(profile.aboutMe);
        target.validatedEmail = encode(profile.validatedEmail);
        return target;
    }

    /**
     * Returns null for null, so Util.encode only ever receives non-null strings.
     */
    private static String encode(String value)
    {
        return value == null ? null : Util.encode(value);
    }

    /**
     * Lower-case constants, so getGenderEnum matches only exact lower-case gender strings.
     */
    public static enum Gender
    {
        male, female, unknown
    }

    public static enum SexualOrientation
    {
        unknown, noAnswer, straight, gay, biSexual, lesbian, other
    }

    public static enum Religion
    {
        unknown, noAnswer, agnostic, atheist, bahai, buddhist, christian, hindu, jain, jewish, muslim, mormon,
        neoPaganist, rastafarian, shinto, sikh, spiritualButNotReligious, unitarian, zoroastrian, other
    }

    public static enum HairColor
    {
        unknown, noAnswer, auburn, black, blonde, lightBrown, darkBrown, red, gray, saltPepper, bald, changesOften,
        other
    }

    public static enum HideLevel
    {
        none, emailsAndCellular, allExceptFln, all
    }

    /**
     * Prefers friendlyName, then "first last", then whichever single name is non-empty per
     * Util.isEmpty; for example, no friendlyName with first "Ann" and last "Lee" gives "Ann Lee",
     * and only last "Lee" gives "Lee". Null when all three are empty.
     */
    public final String getDisplayName()
    {
        if (!Util.isEmpty(friendlyName))
        {
            return friendlyName;
        }
        else if (!Util.isEmpty(firstName))
        {
            if (!Util.isEmpty(lastName))
            {
                return firstName + " " + lastName;
            }
            else
            {
                return firstName;
            }
        }
        else if (!Util.isEmpty(lastName))
        {
            return lastName;
        }

        return null;
    }

    public final Address getFirstHomeAddress()
    {
        // Null for both a null list and an empty one.
        return homeAddress == null || homeAddress.isEmpty() ? null : homeAddress.get(0);
    }
}
