/*
 * Tests MainActivity as it opens from GDPRActivity's Intent on the sample map: the offline
 * message, the first page's text, preview and banner, the step screens L1sorok to L3sorok, the
 * install into minecraftWorlds and the unzip guard. Each test gets a fresh consent run and server
 * from the @Before method. The page's work goes on in the background, so tests poll with
 * AppRun.waitFor and treat a hidden L4sorok overlay as the sign that loading has finished.
 */
package com.ralsanix.f1superinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The sample map's description as served from AppRun.SAMPLE; both T1sorok and T3sorok must
     * show it word for word.
     */
    private static final String TEXT = "Sample World: a small island map to try the installer with.";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ContentServer server;
    private Intent main;

    @Before
    public void launch() throws Exception {
        // The Intent GDPRActivity starts is kept so each test builds MainActivity with the same
        // extras. Resetting afterwards stops the consent dialog from passing as one of
        // MainActivity's.
        server = AppRun.serve(AppRun.SAMPLE);
        main = AppRun.launch(DialogInterface.BUTTON_NEGATIVE);
        ShadowAlertDialog.reset();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Waits until L4sorok is GONE, so callers see a page whose first load is done; waitFor also
     * runs the main looper, where the interstitial stub posts its loaded callback.
     */
    private MainActivity mapPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View overlay = activity.findViewById(R.id.L4sorok);
        AppRun.waitFor(() -> overlay.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Takes the last child of the screen as its button, so it relies on the layout keeping the
     * button last. On an empty screen getChildAt(-1) gives null and the click fails.
     */
    private static View button(MainActivity activity, int layout) {
        LinearLayout screen = (LinearLayout) activity.findViewById(layout);
        return screen.getChildAt(screen.getChildCount() - 1);
    }

    @Test
    public void noNetworkShowsMessageWhoseOkClosesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network before the activity is built makes onCreate see the device
        // as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(message).getTitle().toString());
        assertEquals(context.getString(R.string.E1sorok), shadowOf(message).getMessage().toString());
        // The message's only close path is its negative button; the test then waits for the
        // activity to finish.
        message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(activity::isFinishing);
    }

    @Test
    public void mapPageShowsTextPreviewAndBanner() {
        MainActivity activity = mapPage();
        ImageView preview = (ImageView) activity.findViewById(R.id.i1sorok);
        // The preview arrives in the background, so its Drawable is polled until it is a
        // BitmapDrawable.
        AppRun.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);

        assertEquals(TEXT, ((TextView) activity.findViewById(R.id.T1sorok)).getText().toString());
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.L0sorok);
        // The banner must hold exactly one child, the AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void stepsLeadToTheThirdScreenWithTextAndImageCopied() {
        MainActivity activity = mapPage();
        View overlay = activity.findViewById(R.id.L4sorok);
        ImageView preview = (ImageView) activity.findViewById(R.id.i1sorok);
        AppRun.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);

        button(activity, R.id.L1sorok).performClick();
        // waitFor returns as soon as the overlay is GONE, so this wait only holds back the asserts
        // if the click has already made the overlay visible.
        AppRun.waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.L1sorok).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.L2sorok).getVisibility());

        button(activity, R.id.L2sorok).performClick();
        AppRun.waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.L2sorok).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.L3sorok).getVisibility());
        assertEquals(TEXT, ((TextView) activity.findViewById(R.id.T3sorok)).getText().toString());
        // assertSame requires the third screen to reuse the very Drawable of the first, not a
        // reloaded copy.
        assertSame(preview.getDrawable(), ((ImageView) activity.findViewById(R.id.i3sorok)).getDrawable());
    }

    @Test
    public void installUnpacksTheMapIntoTheWorldsFolder() throws Exception {
        File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        // mkdirs returns false if the folder already exists, so the assert also requires a fresh
        // worlds folder.
        assertTrue(worlds.mkdirs());
        MainActivity activity = mapPage();

        button(activity, R.id.L3sorok).performClick();
        // Waits for the dialog titled D1sorok specifically, since another dialog may be the latest
        // while the install is still running.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.D1sorok).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // levelname.txt and db/CURRENT under "Sample World" show the archive was unpacked into a
        // folder named after the world.
        assertEquals("Sample World", Files.readAllLines(new File(worlds, "Sample World/levelname.txt").toPath()).get(0));
        assertTrue(new File(worlds, "Sample World/db/CURRENT").isFile());

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the click's handling, so the Play Store Intent has been started before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralsanix.f1superinstall", store.getDataString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(activity::isFinishing);
    }

    @Test
    public void withoutTheMapsDataTheStepsStillGoAndAFailedInstallSaysSo() throws Exception {
        // The old server must close first, because the new one binds the same port from
        // app_server; @After then closes the replacement.
        server.close();
        server = AppRun.serve(temp.getRoot());
        MainActivity activity = mapPage();

        // The steps are clicked back to back without waiting. With no map data served, the failed
        // install must end in the E2sorok toast.
        button(activity, R.id.L1sorok).performClick();
        button(activity, R.id.L2sorok).performClick();
        button(activity, R.id.L3sorok).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.E2sorok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unzipRefusesAnEntryThatClimbsOut() throws Exception {
        File zip = temp.newFile("climb.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("World/../evil.txt"));
            out.write(1);
        }
        File world = new File(temp.getRoot(), "world");

        // unzip must return false for an entry name with a ".." step; the world folder is never
        // created beforehand.
        assertFalse(MainActivity.unzip(zip.getPath(), world.getPath()));
        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
    }
}
