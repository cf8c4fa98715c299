/*
 * Orders two campaign name strings ignoring case, so "apple" sorts before "Banana"; a non-String
 * argument fails the cast.
 */
package com.dalralia.android.common.adl.ui.init;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {
    final CampaignLoader owner;
    
    CaseInsensitiveComparator(CampaignLoader campaignloader) {
        super();
        owner = campaignloader;
    }

    public final int compare(Object obj, Object obj1) {
        return ((String)obj).compareToIgnoreCase((String)obj1);
    }
}
