// Stand-in for the Play Games leaderboards client: keeps each player's best submitted score per
// leaderboard in process; its intents carry the boards they show, as EXTRA_SCORES: a Bundle of
// leaderboard id -> Bundle of player id -> best score.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_SCORES = "scores";
    private static final Map<String, Map<String, Long>> boards = new TreeMap<>();
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (boards) {
            Map<String, Long> board = boards.computeIfAbsent(leaderboardId, id -> new TreeMap<>());
            // Keeps the larger score always; a real leaderboard keeps the smaller one when it is
            // set so lower scores rank better.
            board.merge(account.getId(), score, Math::max);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        synchronized (boards) {
            return Tasks.forResult(intentFor(boards.keySet().toArray(new String[0])));
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(intentFor(leaderboardId));
    }

    private static Intent intentFor(String... leaderboardIds) {
        Bundle scores = new Bundle();
        synchronized (boards) {
            for (String id : leaderboardIds) {
                Bundle board = new Bundle();
                for (Map.Entry<String, Long> entry : boards.getOrDefault(id, new TreeMap<>()).entrySet()) {
                    board.putLong(entry.getKey(), entry.getValue());
                }
                scores.putBundle(id, board);
            }
        }
        return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_SCORES, scores);
    }
}
