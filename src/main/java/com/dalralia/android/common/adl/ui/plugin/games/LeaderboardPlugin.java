/*
 * Builds the leaderboard list for a tree screen from a plain-text score file. getItems reads the
 * names of the counted games and the file URL from the section, falling back to the group applet.
 * It downloads the text, turns each usable line into a LeaderboardEntry and returns the entries
 * sorted best first. getHeader reads its note in the same way.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePlugin;
import com.dalralia.android.common.errors.HttpRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.util.EntityUtils;

/**
 * Tree plugin that shows the leaderboard
 *
 */
public class LeaderboardPlugin implements TreePlugin {

    @Override
    public String getName() {
        return "Leaderboard";
    }

    @Override
    public List getItems(AdlSection section) throws Exception {
        String allGames = (section != null) ? section.get("allgames") : null;
        if (allGames == null) {
            allGames = AdlApp.getInstance().getAdlGroup().get("allgames");
        }
        Set all = new HashSet();
        // With no allgames value the set stays empty, so no line counts any game and the list
        // comes back empty.
        if (allGames != null) {
            for (String item : allGames.split(",")) {
                all.add(item.trim());
            }
        }
        String leaderboardUrl = (section != null) ? section.get("leaderboard") : null;
        if (leaderboardUrl == null) {
            leaderboardUrl = AdlApp.getInstance().getAdlGroup().get("leaderboard");
        }
        
        // A missing URL is treated as a configuration error and stops loading before any request
        // is made.
        if (leaderboardUrl == null) {
            throw new IllegalStateException("leaderboard property must be specified in the applet.");
        }
        String responseBody = EntityUtils.toString(HttpRequests.fetchEntity(leaderboardUrl));
        List entries = parseEntries(responseBody, all);
        return sortEntries(entries);
    }

    @Override
    public String getHeader(AdlSection section) {
        String updateNote = (section != null) ? section.get("leaderboardupdatenote") : null;
        return updateNote != null ? updateNote : AdlApp.getInstance().getAdlGroup().get("leaderboardupdatenote");
    }
    
    private static List parseEntries(String leaderBoardResponse, Set all) {
        List entries = new ArrayList();
        int p = 0;
        // Splits on both \r and \n; p marks where the current line starts, and the p < i check
        // skips the empty piece between \r and \n.
        for (int i = 0; i < leaderBoardResponse.length(); i++) {
            char c = leaderBoardResponse.charAt(i);
            if (c == '\n' || c == '\r') {
                if (p < i) {
                    String line = leaderBoardResponse.substring(p, i).trim();
                    if (line.length() > 0) {
                        LeaderboardEntry entry = parseEntry(line, all);
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }
                }
                p = i + 1;
            }
        }
        // Handles a last line that has no line break after it.
        if (p < leaderBoardResponse.length()) {
            String line = leaderBoardResponse.substring(p).trim();
            if (line.length() > 0) {
                LeaderboardEntry entry = parseEntry(line, all);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    private static LeaderboardEntry parseEntry(String line, Set all) {
        // The brackets make the pipe a literal character; field 0 is ignored, field 1 is the name,
        // field 2 the email, and game and score pairs follow.
        String[] fields = line.split("[|]");
        if (fields.length >= 3) {
            String name = fields[1];
            String email = fields[2];
            // Only the part before the first at sign becomes the subtitle.
            int iAt = email.indexOf('@');
            if (iAt >= 0) {
                email = email.substring(0, iAt);
            }
            int totalScore = -1;
            for (int i = 3; i < fields.length - 1; i += 2) {
                String game = fields[i];
                String score = fields[i + 1];
                if (all.contains(game)) {
                    // -1 means no listed game has been seen yet; the first listed game sets the
                    // total to 0, so an entry whose scores are all zero or unparsable is still
                    // kept.
                    if (totalScore == -1) {
                        totalScore = 0;
                    }
                    try {
                        totalScore += Integer.parseInt(score);
                    }
                    catch (NumberFormatException e) {}
                }
            }
            // Players with no listed game are left out.
            return (totalScore != -1) ? new LeaderboardEntry(name, email, totalScore) : null;
        }
        return null;
    }
    
    /**
     * Sorts a copy held in an array and returns a new list; the input list is not reordered.
     */
    private List sortEntries(List entries) {
        LeaderboardEntry[] items = 
            (LeaderboardEntry[])entries.toArray(new LeaderboardEntry[entries.size()]);
        Arrays.sort(items, new LeaderboardEntryComparator(this));
        List sortedEntries = new ArrayList();
        for (LeaderboardEntry item : items) {
            sortedEntries.add(item);
        }
        return sortedEntries;
    }
}
