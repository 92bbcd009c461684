// Stand-in for a Google sign-in account. The stand-in makes none: the caller that answers the
// sign-in intent (a test, or the start's driver) builds it and hands it back in the result.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String givenName, String photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    /** The photo's address as given, or null. */
    public String getPhotoUrl() {
        return photoUrl;
    }
}
