package com.ralsanix.f1superinstall;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Runs the app as it starts: the content stand-in on app_server, then the launcher GDPRActivity. */
final class AppRun {
    static final File SAMPLE = new File("stubs/contentserver/sample");

    static ContentServer serve(File folder) throws IOException {
        String server = RuntimeEnvironment.getApplication().getString(R.string.app_server);
        // The port is whatever follows the first colon of app_server, so the string must hold no
        // scheme: "localhost:18473" gives 18473.
        return new ContentServer(folder, Integer.parseInt(server.substring(server.indexOf(':') + 1)));
    }

    /** Runs the main looper and the clock until done holds, while the app's background work goes on. */
    static void waitFor(BooleanSupplier done) {
        // A wall-clock limit, since background threads run in real time and not on the looper's
        // clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the main looper's clock 20 ms and runs what falls due, delayed posts
            // included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches GDPRActivity and answers its consent dialog, if one shows, with the given button. */
    static Intent launch(int consentButton) {
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || gdpr.isFinishing());
        // A dialog stays latest until ShadowAlertDialog.reset, so a second launch needs a reset
        // first or it sees the old dialog.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (consent != null)
            consent.getButton(consentButton).performClick();
        waitFor(gdpr::isFinishing);
        return shadowOf(gdpr).getNextStartedActivity();
    }
}
