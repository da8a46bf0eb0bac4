/*
 * Merges a remote config into the SDK's static core, then idles the main looper so the work the
 * merge posts runs before any flag is read. One test lists another user and expects the core and
 * the experiments to keep running. The other lists the current user id and expects both to report
 * shut down; it then starts again to see the disabled state persist and the start refused.
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The per-user disable switch: a remote config that lists the user shuts the SDK down, and the SDK
 * stays disabled for that user at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDisableSwitchTest {

    // The remote config names its user lists by hidden keys, which are empty strings here.
    private static JSONObject configListing(String user) throws Exception {
        return new JSONObject().put("", new JSONArray().put(user));
    }

    @Test
    public void otherUsersListedLeaveTheSdkRunning() throws Exception {
        PropertyFilter sdk = SdkFixture.start("app-key");
        Apptimize.core.mergeRemote(configListing("someone-else"));
        // Runs the work that the merge posted to the main thread before the flags are checked.
        shadowOf(getMainLooper()).idle();

        assertFalse(Apptimize.core.isDisabled());
        assertFalse(sdk.getExperiments().shutdown);
    }

    @Test
    public void listedUserShutsTheSdkDownAndStaysDisabledAtTheNextStart() throws Exception {
        PropertyFilter sdk = SdkFixture.start("app-key");
        Apptimize.core.mergeRemote(configListing(UserIdentity.getUserId()));
        shadowOf(getMainLooper()).idle();

        assertTrue(Apptimize.core.isDisabled());
        assertTrue(sdk.getExperiments().shutdown);

        SdkFixture.start("app-key");
        assertTrue(Apptimize.core.isDisabled());
        // The started flag stays false, so the second start honoured the stored disabled state.
        assertFalse(Apptimize.started);
    }
}
