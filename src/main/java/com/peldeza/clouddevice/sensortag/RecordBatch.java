/*
 * Groups SensorRecord samples with a count, and stamps the first few samples with times spaced by
 * ConnectControlUtils.syncTimeoutMs.
 */
package com.peldeza.clouddevice.sensortag;

import java.util.Calendar;
import java.util.List;

public final class RecordBatch {
    private int count;
    private List samples;

    public final int getCount() {
        return count;
    }

    public final List getSamples() {
        return samples;
    }

    public final void setCount(final int count) {
        this.count = count;
    }

    public final void setSamples(final List samples) {
        this.samples = samples;
    }

    /**
     * Stamps min(count, 3) records at base plus (3·j + k) steps. For count 7, j is 2, so records 0
     * to 2 get steps 6, 7 and 8. samples must hold at least that many entries.
     */
    public final void assignTimestamps(final Calendar calendar) {
        final int i = count >= 3 ? 3 : count;
        int j = count / 3 - 1;
        if (count % 3 > 0)
            j++;
        for (int k = 0; k < i; k++) {
            final long l = calendar.getTimeInMillis();
            ((SensorRecord)samples.get(k)).timestamp =
                (l + (j * 3 + k) * ConnectControlUtils.syncTimeoutMs);
        }
    }
}
