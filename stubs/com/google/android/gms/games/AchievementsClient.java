package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' achievements client (see PlayGames). Every call fails with status 4 (sign-in
 * required) while the player is signed out, and an unknown id fails too.
 */
public class AchievementsClient {
    private static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    private static <T> Task<T> failure(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    private static Achievement find(String achievementId) {
        for (Achievement achievement : PlayGames.ACHIEVEMENTS) {
            if (achievement.getAchievementId().equals(achievementId)) {
                return achievement;
            }
        }
        return null;
    }

    public Task<Void> unlockImmediate(String achievementId) {
        Task<Boolean> task = incrementImmediate(achievementId, Integer.MAX_VALUE);
        return task.isSuccessful() ? Tasks.forResult(null) : Tasks.forException(task.getException());
    }

    /**
     * Adds the steps, unlocking the achievement at its total; answers whether it now is unlocked.
     */
    public Task<Boolean> incrementImmediate(String achievementId, int steps) {
        if (!PlayGames.signedIn) {
            return failure(CommonStatusCodes.SIGN_IN_REQUIRED, null);
        }
        Achievement achievement = find(achievementId);
        if (achievement == null) {
            return failure(STATUS_ACHIEVEMENT_UNKNOWN, "Unknown achievement " + achievementId);
        }
        return Tasks.forResult(achievement.addSteps(steps));
    }

    /**
     * forceReload is ignored here, and every call returns snapshots of the current state; in Play
     * Games it chooses whether cached data is cleared and fetched again from the server.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (!PlayGames.signedIn) {
            return failure(CommonStatusCodes.SIGN_IN_REQUIRED, null);
        }
        List<Achievement> copies = new ArrayList<>();
        for (Achievement achievement : PlayGames.ACHIEVEMENTS) {
            copies.add(achievement.freeze());
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(copies)));
    }

    public Task<Intent> getAchievementsIntent() {
        if (!PlayGames.signedIn) {
            return failure(CommonStatusCodes.SIGN_IN_REQUIRED, null);
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
