// Stand-in for the Facebook SDK's Profile: the signed-in user's name.
package com.facebook;

public final class Profile {

    private static Profile current;

    private final String firstName;
    private final String lastName;

    /**
     * The SDK's constructor also takes an id, name and link.
     */
    public Profile(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
