/*
 * Runs code-block tests through a started SDK. configure installs one variant of the checkout
 * experiment whose test names a method of Block, and runTestByName calls that method on the given
 * object, which records which method ran. No configuration, an unknown method, or a method
 * declaring a checked exception all fall back to baseline. An exception thrown by the chosen
 * method or by baseline is returned rather than thrown, and null means the call succeeded.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Code-block tests: the chosen variant's method runs, the baseline otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeBlockTestsTest {
    public static class Block implements ApptimizeTest {
        final List<String> ran = new ArrayList<>();
        /**
         * A single shared instance, so assertSame can prove the exception returned is the very one
         * thrown.
         */
        static final IllegalStateException FAILURE = new IllegalStateException();

        public void baseline() {
            ran.add("baseline");
        }

        public void variation1() {
            ran.add("variation1");
        }

        public void failing() {
            throw FAILURE;
        }

        /**
         * Declares IOException, and when a variant names it the baseline runs instead.
         */
        public void checked() throws IOException {
            ran.add("checked");
        }
    }

    private PropertyFilter sdk;
    private final Block block = new Block();

    @Before
    public void start() {
        sdk = SdkFixture.start("app-key");
    }

    private void configure(String method) {
        SdkFixture.install(sdk, SdkFixture.variant(1, "checkout", "v1",
                new TestDescriptor("checkoutTest", method, false, SdkFixture.header(), SdkFixture.meta())));
    }

    @Test
    public void theChosenVariantRuns() {
        configure("variation1");
        // A null result means the chosen method ran without throwing.
        assertNull(sdk.runTestByName("checkoutTest", block));
        assertEquals("[variation1]", block.ran.toString());
    }

    @Test
    public void theBaselineRunsForAnUnknownTestOrAMissingOrUnfitMethod() {
        // No variant is installed yet, so this first call runs the baseline.
        sdk.runTestByName("checkoutTest", block);
        configure("variation9");
        sdk.runTestByName("checkoutTest", block);
        configure("checked");
        sdk.runTestByName("checkoutTest", block);
        assertEquals("[baseline, baseline, baseline]", block.ran.toString());
    }

    @Test
    public void aFailingVariantOrBaselineHandsBackItsException() {
        // With nothing configured, the lambda's body runs and the exception it throws comes back
        // as the result.
        assertSame(Block.FAILURE, sdk.runTestByName("checkoutTest", () -> {
            throw Block.FAILURE;
        }));
        configure("failing");
        assertSame(Block.FAILURE, sdk.runTestByName("checkoutTest", block));
    }

    @Test
    public void aVariantCanBeRunByName() {
        // runTestWithVariant chooses the method by the variant name it is given, with no
        // configuration installed.
        assertNull(sdk.runTestWithVariant(block, "checkoutTest", "variation1"));
        assertEquals("[variation1]", block.ran.toString());
    }
}
