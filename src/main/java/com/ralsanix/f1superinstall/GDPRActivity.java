/*
 * Fetches a remote config page off the main thread, takes the ad publisher id from it, and asks
 * the Google consent SDK for the user's consent status. Users inside the EEA, or whose location is
 * unknown, see a consent form offering personalized and non-personalized ads. Users outside it are
 * marked as allowing personalized ads. The choice is stored in the static PolicyUser, which
 * MainActivity reads when it builds its ad requests. Most outcomes, including errors, end in
 * StartMainActivity.
 */
package com.ralsanix.f1superinstall;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GDPRActivity extends AppCompatActivity {

    // GDPR
    private ConsentInformation consentInformation;
    /**
     * A single-element array holding the publisher id read from the config page, as
     * requestConsentInfoUpdate expects.
     */
    private String[] publisherIds;
    /**
     * Must be set before BuildConsentForm runs, because the form builder takes it as the privacy
     * policy page.
     */
    private URL privacyUrl = null;
    /**
     * 1 means request non-personalized ads and 0 means personalized. It defaults to 1, so any
     * error path leaves ads non-personalized. It is static so MainActivity can read it after this
     * activity finishes.
     */
    public static Integer PolicyUser = 1;
    ConsentForm form;

    public static String PUBID;
    public static String ADS0;
    public static String ADS1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The network fetch runs in doInBackground because Android forbids network access on the
        // main thread.
        LoadConfigTask loadConfigTask = new LoadConfigTask();
        loadConfigTask.execute();
    }

    class LoadConfigTask extends AsyncTask<Void, Void, Void> {
        Document doc;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Jsoup parses the text file as HTML so that elements can be found by id. An
                // IOException leaves doc null.
                doc = Jsoup.connect("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+"/sorok_js.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no config there is no publisher id, so the consent step is skipped and
            // PolicyUser stays at its current value.
            if (doc == null) {
                StartMainActivity("Error Config");
                return;
            }
            PUBID = doc.getElementById("ADPUB").text();

            GetLinkPolicy(PUBID);
        }
    }

    private void GetLinkPolicy(String PubID)
    {
        consentInformation = ConsentInformation.getInstance(this);
        publisherIds = new String[] {PubID};
        try {
            // Built from the same server and app id strings as the config URL, but joined with an
            // underscore instead of a slash.
            privacyUrl = new URL("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+"_sorok_policy.html");
            CreateDialog();
        } catch (MalformedURLException e) {
            StartMainActivity("Error URL Policy");
            e.printStackTrace();
        }

    }
    private void CreateDialog()
    {
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(GDPRActivity.this);
                // Only EEA or unknown locations need the form. Others get PolicyUser 0, meaning
                // personalized ads.
                if(consentInformation.isRequestLocationInEeaOrUnknown()) {
                    BuildConsentForm();
                }
                else {
                    PolicyUser = 0;
                    StartMainActivity("UPDATED NOT EEA");
                }
            }

            // On failure PolicyUser is left unchanged, which is 1 unless set earlier in the
            // process.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                StartMainActivity("FailedToUpdateConsentInfo");
            }
        });
    }
    private void BuildConsentForm(){
        // Kept in a field because the listener needs it to call show() after the asynchronous load
        // completes.
        form =
                new ConsentForm.Builder(GDPRActivity.this, privacyUrl)
                        .withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                // Consent form loaded successfully.
                                form.show();
                            }

                            @Override
                            public void onConsentFormOpened() {
                                // Consent form was displayed.
                            }

                            @Override
                            public void onConsentFormClosed(
                                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                // Consent form was closed.
                                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                                    PolicyUser = 0;
                                    StartMainActivity("UPDATED PERSONALIZED");
                                }
                                if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                                    PolicyUser = 1;
                                    StartMainActivity("UPDATED NON_PERSONALIZED");
                                }

                            }

                            @Override
                            public void onConsentFormError(String errorDescription) {
                                // Consent form error.
                                StartMainActivity("ConsentFormError");
                            }
                        })
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .build();

        // Starts the asynchronous load that leads to onConsentFormLoaded.
        form.load();
    }
    private void StartMainActivity(String Message)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from MainActivity does not
        // return to the consent step.
        finish();
    }

}
