/*
 * Orders DrupalNode objects for the adapter's visible list by the adapter's current sortBy, read
 * on each call. Any tie under that key falls back to the newest creation time first.
 */
package com.dalralia.android.common.adl.ui.drupal;

import java.util.Comparator;
import java.util.Date;

final class NodeComparator implements Comparator {

    final DrupalNodeAdapter adapter;

    NodeComparator(DrupalNodeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object first, Object second) {
        DrupalNode n1 = (DrupalNode) first;
        DrupalNode n2 = (DrupalNode) second;
        // 0 sorts titles A to Z ignoring case, and both titles must be non-null; 1 puts the most
        // page views first; 2 puts the highest rating first; 3 goes straight to the date
        // tie-break; any other key throws.
        switch (this.adapter.sortBy) {
            case 0:
                int nameCmp = n1.getTitle().compareToIgnoreCase(n2.getTitle());
                if (nameCmp != 0) {
                    return nameCmp;
                }
                break;
            case 1:
                int v1 = n1.getPageViews();
                int v2 = n2.getPageViews();
                if (v1 < v2) {
                    return 1;
                }

                if (v1 > v2) {
                    return -1;
                }

                break;
            case 2:
                double r1 = n1.getRating();
                double r2 = n2.getRating();
                if (r1 < r2) {
                    return 1;
                }

                if (r1 > r2) {
                    return -1;
                }
                break;
            case 3:
                break;
            default:
                throw new IllegalStateException("Unknown sort-by type: " + this.adapter.sortBy);
        }

        // Ties fall back to newest first
        Date created1 = n1.getCreated();
        Date created2 = n2.getCreated();
        // A null created date counts as time 0, so it sorts after any node with a later creation
        // time.
        long t1 = 0L;
        long t2 = 0L;
        if (created1 != null) {
            t1 = created1.getTime();
        }

        if (created2 != null) {
            t2 = created2.getTime();
        }

        if (t1 < t2) {
            return 1;
        } else {
            return t1 > t2 ? -1 : 0;
        }
    }
}
