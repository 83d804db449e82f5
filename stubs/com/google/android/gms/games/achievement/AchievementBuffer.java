package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/**
 * Stand-in for Play Games' achievement buffer (see PlayGames), over a list rather than a DataHolder.
 */
public class AchievementBuffer extends AbstractDataBuffer<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        super(null);
        this.achievements = achievements;
    }

    @Override
    public int getCount() {
        return achievements.size();
    }

    @Override
    public Achievement get(int position) {
        return achievements.get(position);
    }
}
