/*
 * Immutable snapshot of one test the user is enrolled in: the constructor stores all ten values,
 * while only the test name, the variant name and the participation flag have getters.
 */
package com.apptimize;

import java.util.Date;

/**
 * What the app is told about one test the user is enrolled in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final long enrolledVariantId;
    private final String enrolledVariantName;
    private final long testId;
    /**
     * The two dates are stored as given, so later changes to those Date objects show through here.
     */
    private final Date reevaluationDate;
    private final Date nextUpdateDate;
    private final boolean participated;
    private final int cycle;
    private final int variantIndex;
    private final int timesRun;

    /**
     * Package-private, so only code in the SDK's package builds these.
     */
    ApptimizeTestInfo(String testName, long enrolledVariantId, String enrolledVariantName, long testId,
                      Date reevaluationDate, Date nextUpdateDate, boolean participated, int cycle,
                      int variantIndex, int timesRun) {
        this.testName = testName;
        this.enrolledVariantId = enrolledVariantId;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.reevaluationDate = reevaluationDate;
        this.nextUpdateDate = nextUpdateDate;
        this.participated = participated;
        this.cycle = cycle;
        this.variantIndex = variantIndex;
        this.timesRun = timesRun;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public boolean userHasParticipated() {
        return participated;
    }
}
