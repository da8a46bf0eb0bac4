/*
 * Wraps one variant application as a Runnable so it can be queued; running it passes the stored
 * variant and first-run flag to VariantManager.applyVariant.
 */
package com.apptimize;

class AbVariantTask implements Runnable
{
    final VariantManager variantManager;
    final AbVariant abVariant;
    final boolean firstRun;
    
    AbVariantTask(final VariantManager variantManager, final AbVariant abVariant, final boolean firstRun) {
        this.variantManager = variantManager;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }
    
    @Override
    public void run() {
        this.variantManager.applyVariant(this.abVariant, this.firstRun);
    }
}
