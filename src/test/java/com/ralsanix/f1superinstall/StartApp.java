/*
 * Runs the launch path the tests use, but only prints what each screen shows instead of asserting
 * it.
 */
package com.ralsanix.f1superinstall;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;

/** The README's start: the launcher on the sample map, choosing non-personalised ads, printing what shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even if a step throws, freeing the port for other
        // tests.
        try (ContentServer server = AppRun.serve(AppRun.SAMPLE)) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    AppRun.launch(DialogInterface.BUTTON_NEGATIVE)).setup().get();
            // Read after MainActivity's setup, so this is the consent form only while MainActivity
            // has shown no dialog of its own.
            ShadowAlertDialog consent = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            System.out.println("GDPRActivity: dialog \"" + consent.getTitle() + "\": " + consent.getMessage()
                    + "; chose non-personalised ads, PolicyUser " + GDPRActivity.PolicyUser);
            ImageView preview = (ImageView) main.findViewById(R.id.i1sorok);
            // Printing waits for both the hidden overlay and the loaded preview, so the output
            // describes a finished page.
            AppRun.waitFor(() -> main.findViewById(R.id.L4sorok).getVisibility() == View.GONE
                    && preview.getDrawable() instanceof BitmapDrawable);
            System.out.println("MainActivity: T1sorok \"" + ((TextView) main.findViewById(R.id.T1sorok)).getText()
                    + "\"; i1sorok the sample's preview; L0sorok holds "
                    + ((LinearLayout) main.findViewById(R.id.L0sorok)).getChildAt(0).getClass().getSimpleName()
                    + "; ad overlay L4sorok hidden; button \"" + main.getString(R.string.next) + "\" on L1sorok");
        }
    }
}
