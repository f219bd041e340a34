/*
 * Scores candidate activities by how often and how recently their package appears in the history,
 * then sorts the list in place. The scores map links each package name to its record, so history
 * entries can find it.
 */
package com.mivorio.dev315366.app310068;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker implements ResultsCallback {
    @Override
    public final void onResults(List activities, List history) {
        Map results = this.scores;
        results.clear();
        int size = activities.size();

        for (int i = 0; i < size; i++) {
            ActivityRecord record = (ActivityRecord) activities.get(i);
            // Weights are reset first so scores from an earlier call don't carry over; a later
            // activity with the same package replaces the earlier one in the map.
            record.weight = 0.0f;
            results.put(record.resolveInfo.activityInfo.packageName, record);
        }

        // Newer history entries count more; each older one weighs 0.95 of the next
        float weight = 1.0f;
        for (int i = history.size() - 1; i >= 0; i--) {
                HistoricalRecord record = (HistoricalRecord) history.get(i);
                ActivityRecord result = (ActivityRecord) results.get(record.activity.getPackageName());
                // Only matched entries add to a score and decay the factor; e.g. three matching
                // entries of weight 1, newest first, add 1, 0.95 and 0.9025.
                if (result != null) {
                    result.weight += weight * record.weight;
                    weight *= 0.95f;
                }
        }
        Collections.sort(activities);
    }

    PackageRanker(ChooserModel host) {
        scores = new HashMap();
        this.host = host;
    }

    private final Map scores;
    final ChooserModel host;
}
