/*
 * enrolled notes whether the variant id is new and hands the variant to a task on the callbacks
 * pool. applyVariant, run from that task, logs the variant and notifies the owner's methods only
 * the first time.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands each variant the user is newly enrolled in to the download manager, off the caller's thread.
 */
class VariantManager {
    static final String TAG = VariantManager.class.getSimpleName();

    final DownloadManager owner;
    private final Set<Long> seen = new HashSet<>();

    VariantManager(DownloadManager owner) {
        this.owner = owner;
    }

    final synchronized void enrolled(ObjectNode variant) {
        // Set.add returns false for an id seen before, so repeat enrollments are passed on with
        // firstRun false.
        boolean firstRun = seen.add(variant.getId());
        ThreadPools.CALLBACKS.execute(new AbVariantTask(this, new AbVariant(variant), firstRun));
    }

    void applyVariant(AbVariant variant, boolean firstRun) {
        ObjectNode node = variant.getVariant();
        Logger.debug(TAG, node.getExperimentName() + " / " + node.getVariantName());
        if (firstRun) {
            owner.notifyMethods(node);
        }
    }
}
