/*
 * Boots with a 30-day trial header, checks the notice and registers. It then moves the trial end
 * into the past and checks that choosing View Camera leaves the Welcome menu showing.
 */
package app.camera;

import static app.Harness.*;
import static org.junit.Assert.*;

import com.alberia.webcamviewer.MenuDialog;
import com.alberia.webcamviewer.ScrollMenu2;
import org.junit.Test;

/**
 * The trial notice, and an expired trial that blocks the menu actions.
 */
public class TrialTest {
    @Test
    public void job15TrialShowsDaysLeftAndBlocksWhenExpired() throws Exception {
        boot("X-AlbeRia-TimeBombDelayDays: 30");
        waitForTop(MenuDialog.class);
        // Either 29 or 30 days left is accepted.
        assertTrue(JobsTest.dialogText().matches(
                "This is a trial version of MobileCamViewer. You have (29|30) days remaining in your trial period"));
        keys(JobsTest.FIRE);
        JobsTest.register("ann", "a@b", "pw");
        waitFor("the root menu", () -> top() instanceof ScrollMenu2 && JobsTest.menu() != null);

        set(AppSettings.getInstance(), AppSettings.class, "trialEndMillis", 1L);
        JobsTest.choose("View Camera");
        Thread.sleep(1000);
        assertEquals("Welcome", JobsTest.menu().getTitle());
    }
}
