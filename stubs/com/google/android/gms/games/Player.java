// Stand-in for a Play Games player: the signed-in Google account's name and photo.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    public Uri getHiResImageUri() {
        return account.getPhotoUrl() == null ? null : Uri.parse(account.getPhotoUrl());
    }
}
