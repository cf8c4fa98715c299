/*
 * Sorts LeaderboardEntry objects by delegating to rankAgainst, so the highest score comes first
 * and equal scores follow name order.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import java.util.Comparator;

/**
 * Comparator that sorts entries in a leaderboard
 *
 */
final class LeaderboardEntryComparator implements Comparator {

    final LeaderboardPlugin owner;

    LeaderboardEntryComparator(LeaderboardPlugin owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        return ((LeaderboardEntry)obj1).rankAgainst((LeaderboardEntry)obj2);
    }
}
