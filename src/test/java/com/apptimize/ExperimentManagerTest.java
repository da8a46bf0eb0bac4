/*
 * Checks how the experiment manager picks variants for each user id. setUp takes the manager from
 * a fresh start and feeds it a config built with ConfigFetchTest helpers: variants 11 and 12 in
 * experiment "a", and 31 in experiment "c" with an EQUALS condition. Tests switch the user id and
 * read the chosen ids from the manager's state.
 */
package com.apptimize;

import static com.apptimize.ConfigFetchTest.config;
import static com.apptimize.ConfigFetchTest.variant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The variant a user gets, as the download manager's experiment manager chooses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        manager = SdkFixture.start("app-key").getExperiments();
        // The JSON config is parsed into an ElementNode with the service locator, then passed to
        // trackRun with a null second argument and hash "h1".
        manager.trackRun(ElementNode.parse(new JSONObject(config(variant(11, "a", ""), variant(12, "a", ""),
                variant(31, "c", "{\"operator\":\"EQUALS\"}"))), Apptimize.serviceLocator), null, "h1");
    }

    @Test
    public void choiceIsStablePerUserAndSpreadOverUsers() {
        Map<String, Set<Long>> chosen = new HashMap<>();
        Set<Long> seen = new HashSet<>();
        // The first loop records each user's choice, and the second revisits the same users to
        // show the choice depends only on the user id. Each user gets exactly one id, and the six
        // users together cover both 11 and 12; 31 is never chosen.
        for (int i = 0; i < 6; i++) {
            manager.setUserId("user" + i);
            chosen.put("user" + i, manager.getState().getIds());
            seen.addAll(manager.getState().getIds());
        }
        for (int i = 0; i < 6; i++) {
            manager.setUserId("user" + i);
            assertEquals(chosen.get("user" + i), manager.getState().getIds());
            assertEquals(1, manager.getState().getIds().size());
        }
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), seen);
    }

    @Test
    public void variantEnrolledByHandWinsOverChoiceAndConditions() {
        manager.setUserId("user0");
        // Takes whichever of 11 and 12 user0 was not given, so the enrolment below has to override
        // the choice.
        long other = manager.getState().getIds().contains(11L) ? 12L : 11L;

        manager.enroll(other);
        manager.enroll(31L);

        // Exactly the two enrolled ids remain: the hand-picked variant replaced the chosen one,
        // and 31 is present despite its condition.
        assertEquals(new HashSet<>(Arrays.asList(other, 31L)), manager.getState().getIds());
        assertTrue(manager.getState().getNames().contains("c"));
    }
}
