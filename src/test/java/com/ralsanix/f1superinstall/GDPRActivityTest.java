/*
 * Drives GDPRActivity against a local ContentServer. The consent button decides the static
 * GDPRActivity.PolicyUser, which each launch overwrites. A missing file or a failed consent update
 * still leads on to MainActivity.
 */
package com.ralsanix.f1superinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ContentServer server;

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void consentChoiceSetsPolicyUserAndOpensMainActivity() throws Exception {
        server = AppRun.serve(AppRun.SAMPLE);

        Intent main = AppRun.launch(DialogInterface.BUTTON_NEGATIVE);
        // The consent stub prints the URL it was built with after "Privacy policy: ", so this
        // checks the policy URL the app handed to the form.
        assertEquals("Privacy policy: http://localhost:18473/sample_map_sorok_policy.html",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, (int) GDPRActivity.PolicyUser);

        // Without the reset, the first run's dialog would still be the latest, and launch would
        // click it at once instead of waiting for the new one.
        ShadowAlertDialog.reset();
        main = AppRun.launch(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, (int) GDPRActivity.PolicyUser);
    }

    @Test
    public void failedConfigOrConsentUpdateStillOpensMainActivity() throws Exception {
        server = AppRun.serve(temp.getRoot());
        assertEquals(MainActivity.class.getName(),
                AppRun.launch(DialogInterface.BUTTON_NEGATIVE).getComponent().getClassName());

        File map = temp.newFolder("sample_map");
        // sample_map/sorok_js.txt now exists, but its ADPUB paragraph is empty. The consent stub
        // fails any update with an empty publisher id, so no dialog is expected and MainActivity
        // must still start.
        Files.write(new File(map, "sorok_js.txt").toPath(), "<p id=\"ADPUB\"></p>".getBytes());

        Intent main = AppRun.launch(DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
