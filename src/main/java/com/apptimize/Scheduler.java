/*
 * Contract that takes config snapshots, reports run times by experiment id, records runs and runs
 * a check.
 */
package com.apptimize;

import java.util.Map;

interface Scheduler {
    void update(ConfigSnapshot state);

    Map<Long, Long> getRunTimes();

    boolean getRunInfo(Long experimentId);

    boolean recordRun(long experimentId, int variantIndex);

    void runCheck();
}
