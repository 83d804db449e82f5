package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.Freezable;

/**
 * Stand-in for a Play Games achievement (see PlayGames): id, name, total steps, steps and state.
 */
public class Achievement implements Freezable<Achievement> {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final String name;
    private final int totalSteps;
    private int currentSteps;
    /**
     * No hidden state here: every achievement starts revealed.
     */
    private int state = STATE_REVEALED;

    public Achievement(String achievementId, String name, int totalSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    /**
     * Adds steps up to the total, where the achievement unlocks; answers whether it is unlocked.
     */
    public boolean addSteps(int steps) {
        currentSteps = (int) Math.min((long) currentSteps + steps, totalSteps);
        if (currentSteps == totalSteps) {
            state = STATE_UNLOCKED;
        }
        return state == STATE_UNLOCKED;
    }

    @Override
    public Achievement freeze() {
        Achievement copy = new Achievement(achievementId, name, totalSteps);
        copy.currentSteps = currentSteps;
        copy.state = state;
        return copy;
    }

    @Override
    public boolean isDataValid() {
        // Always true here; in Play Games it turns false once its buffer is released.
        return true;
    }
}
