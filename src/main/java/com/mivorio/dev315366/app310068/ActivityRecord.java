/*
 * Pairs a ResolveInfo with a mutable float weight and a ChooserModel reference. Ordering, equality
 * and hashing look only at the weight and never at the ResolveInfo.
 */
package com.mivorio.dev315366.app310068;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ActivityRecord implements Comparable {
    public ActivityRecord(ChooserModel chooser, ResolveInfo resolveInfo) {
        this.chooser = chooser;
        this.resolveInfo = resolveInfo;
    }

    final ChooserModel chooser;
    public final ResolveInfo resolveInfo;
    public float weight;

    /**
     * Sorts by descending weight by subtracting this record's float bits from the other record's.
     * For non-negative weights the bit patterns rise with the value, so a record weighted 2.0
     * sorts before one weighted 1.0.
     */
    public final int compareTo(Object another) {
        final ActivityRecord r2 = (ActivityRecord) another;
        return Float.floatToIntBits(r2.weight) - Float.floatToIntBits(weight);
    }

    /**
     * Two records whose weights have the same bits are equal even when their ResolveInfo differs,
     * and hashCode uses the same bits.
     */
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(((ActivityRecord) object).weight))
            return false;
        return true;
    }

    public final int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + Float.floatToIntBits(weight);
        return result;
    }

    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(resolveInfo.toString());
        // new BigDecimal(float) prints the float's exact binary value, so 0.1f shows as a long
        // decimal rather than 0.1.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }
}
