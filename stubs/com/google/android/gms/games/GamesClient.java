// Stand-in for the Play Games client: its settings intent names the signed-in account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Completes at once with a locally built settings intent carrying the account's email, where Play
 * Games services supply their own intent.
 */
public class GamesClient {
    public static final String ACTION_SHOW_SETTINGS = "com.google.android.gms.games.SHOW_SETTINGS";
    private final GoogleSignInAccount account;

    GamesClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getSettingsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_SETTINGS).putExtra("account", account.getEmail()));
    }
}
