/*
 * Holds one player's name, a subtitle and a point total for display in a tree list, and decides
 * the order of players on the leaderboard.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;

/**
 * A player's entry in the leaderboard
 */
final class LeaderboardEntry implements TreeItem {

    private String name;
    private String subtitle;
    private int points;
    
    public LeaderboardEntry(String name, String subtitle, int points) {
        this.name = name;
        this.subtitle = subtitle;
        this.points = points;
    }

    public int getIconResource(){
        return ResourceIds.leaderboardIcon;
    }

    public String getTitle(){
        return name;
    }

    public String getSubtitle() {
        // Shows the subtitle with the points on a second line.
        return subtitle + "\n" + points + " points";
    }
    
    public int rankAgainst(LeaderboardEntry that) {
        // Higher points rank first, and ties fall back to name order. Example: 30 points against
        // 20 gives 20 - 30 = -10, so the 30-point entry comes first.
        return this.points != that.points ? that.points - this.points : this.name.compareTo(that.name);
    }
}
