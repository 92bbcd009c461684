// Stand-in for Firebase Auth's Google provider: wraps the ID token of the Google sign-in.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
