/*
 * Stand-in for the Facebook user profile (com.facebook.Profile), for running and testing the SDK
 * here. There is no current profile until a login succeeds.
 */
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
