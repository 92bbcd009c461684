// Stand-in for Firebase Auth's credential: the Google ID token that the sign-in produced.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
