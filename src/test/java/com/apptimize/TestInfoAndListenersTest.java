/*
 * Checks experiment listeners and test info through a fresh SDK per test. configure installs one
 * variant, id 1 named "v1" in experiment "checkout". Its action is a TestDescriptor for test
 * "checkoutTest" with "variation1", and runTestByName runs a Block against it. Each call to the
 * run listener is recorded as "experiment/variant/firstRun". await polls that list because runs
 * are reported asynchronously.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Test info and listeners: the app hears when experiments were processed and when one of them ran, and reads
 * what the user is enrolled in.
 */
@RunWith(RobolectricTestRunner.class)
public class TestInfoAndListenersTest {
    /**
     * Its methods are empty, so only the listener calls show that the test ran.
     */
    public static class Block implements ApptimizeTest {
        public void baseline() {
        }

        public void variation1() {
        }
    }

    /**
     * A copy-on-write list, since the listeners may add to it from another thread.
     */
    private final List<String> runs = new CopyOnWriteArrayList<>();
    private PropertyFilter sdk;

    @Before
    public void start() {
        sdk = SdkFixture.start("app-key");
        sdk.addExperimentRunListener((experiment, variant, firstRun) -> runs.add(experiment + "/" + variant + "/" + firstRun));
    }

    private void configure() {
        SdkFixture.install(sdk, SdkFixture.variant(1, "checkout", "v1",
                new TestDescriptor("checkoutTest", "variation1", false, SdkFixture.header(), SdkFixture.meta())));
    }

    private void await(long count) throws InterruptedException {
        // Waits up to 250 × 20 ms = 5 s, then returns quietly and leaves any failure to the
        // assertions.
        for (int i = 0; i < 250 && runs.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void theAppHearsOfProcessedExperimentsAndRunsAndReadsTheTestInfo() throws InterruptedException {
        CountDownLatch processed = new CountDownLatch(1);
        // The latch counts down only once "checkout" appears in the test infos.
        sdk.addExperimentsListener(() -> {
            if (sdk.getTestInfos().containsKey("checkout")) {
                processed.countDown();
            }
        });
        configure();
        assertTrue(processed.await(5, TimeUnit.SECONDS));
        // The experiment is processed but not yet run, so the user has not participated.
        assertFalse(sdk.getTestInfos().get("checkout").userHasParticipated());

        sdk.runTestByName("checkoutTest", new Block());
        sdk.runTestByName("checkoutTest", new Block());
        await(2);
        // The same user's first run reports true and the second reports false.
        assertEquals("[checkout/v1/true, checkout/v1/false]", runs.toString());
        ApptimizeTestInfo info = sdk.getTestInfos().get("checkout");
        assertEquals("v1", info.getEnrolledVariantName());
        assertTrue(info.userHasParticipated());
    }

    @Test
    public void whatHasRunIsKeptOverANewStart() throws InterruptedException {
        configure();
        sdk.runTestByName("checkoutTest", new Block());
        await(1);
        // start() begins a new SDK with the same user and adds a new run listener, but runs is not
        // cleared. The second entry's false therefore shows the first run was kept across the
        // start.
        start();
        configure();
        assertTrue(sdk.getTestInfos().get("checkout").userHasParticipated());
        sdk.runTestByName("checkoutTest", new Block());
        await(2);
        assertEquals("[checkout/v1/true, checkout/v1/false]", runs.toString());
    }

    @Test
    public void aRemovedListenerIsNotTold() throws InterruptedException {
        CountDownLatch kept = new CountDownLatch(1);
        List<String> removed = new CopyOnWriteArrayList<>();
        // These listeners are added through the static facade, not the instance.
        Apptimize.OnExperimentsProcessedListener listener = () -> removed.add("told");
        Apptimize.addOnExperimentsProcessedListener(listener);
        Apptimize.addOnExperimentsProcessedListener(kept::countDown);
        Apptimize.removeOnExperimentsProcessedListener(listener);
        configure();
        assertTrue(kept.await(5, TimeUnit.SECONDS));
        assertEquals("[]", removed.toString());
    }

    @Test
    public void noTestInfoWithoutConfig() {
        // Without a config there is no test info, and running by name reaches no listener.
        sdk.runTestByName("checkoutTest", new Block());
        assertTrue(sdk.getTestInfos().isEmpty());
        assertTrue(runs.isEmpty());
    }
}
