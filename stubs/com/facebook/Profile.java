package com.facebook;

import java.util.ArrayList;

/** Stand-in for the Facebook SDK's profile of the signed-in user: the name that the login answered with. */
public class Profile {
    private static Profile current;

    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.TRACKERS)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return name == null ? null : name.split(" ")[0];
    }
}
