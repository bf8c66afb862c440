/*
 * Guides the user through three on-screen steps to install a downloadable map. It first fetches a
 * remote description page, which supplies the map title, text, ad unit ids and an ad switch, and
 * loads a preview image. Banner and interstitial ads use one AdRequest whose personalization
 * follows GDPRActivity.PolicyUser. Step buttons swap layouts and may show an interstitial. The
 * last step downloads a zip into a worlds folder on external storage and extracts it into a
 * subfolder, named after the page title when that name stays inside the folder.
 */
package com.ralsanix.f1superinstall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MainActivity extends AppCompatActivity {

    private LinearLayout mStep1Layout;
    private LinearLayout mStep2Layout;
    private LinearLayout mStep3Layout;
    private LinearLayout mAdmobLayout;

    private ImageView mMapImageView;
    private TextView mMapTextView;

    /**
     * Relative to the external storage root. The downloaded zip and the extracted map folder are
     * both placed here.
     */
    private String mWorldsPath = "/games/com.mojang/minecraftWorlds/";
    private String mZipName = "sorok.zip";
    /**
     * Default extraction folder. LoadMapDataTask replaces it with the page title only if that
     * title resolves inside the worlds folder.
     */
    private String mWorldFolder = "sorok";

    String mapTitle;

    private ProgressDialog mProgressDialog;

    /**
     * These elements are assigned on the background thread and read in onPostExecute on the main
     * thread.
     */
    Element bannerAdUnit;
    Element interstitialAdUnit;
    Element mapText;
    /**
     * Interstitials are shown only when this equals "1". It stays null if the page could not be
     * fetched.
     */
    private String ADSSHOW;
    /**
     * Ensures the first loaded interstitial is shown automatically. Later ones appear only through
     * button taps.
     */
    private Boolean mShowAdOnLoad = true;

    // admob
    private AdRequest requestADS;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With PolicyUser 1, the "npa" extra asks AdMob for non-personalized ads. The same request
        // object is reused for every banner and interstitial load.
        if (GDPRActivity.PolicyUser == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            requestADS =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
        }
        else {
            requestADS =
                    new AdRequest.Builder()
                            .build();
        }

        mMapTextView = (TextView)findViewById (R.id.T1sorok);
        mMapImageView = (ImageView)findViewById (R.id.i1sorok);

        mStep1Layout = (LinearLayout) findViewById(R.id.L1sorok);
        mStep2Layout = (LinearLayout) findViewById(R.id.L2sorok);
        mStep3Layout = (LinearLayout) findViewById(R.id.L3sorok);
        mAdmobLayout = (LinearLayout) findViewById(R.id.L4sorok);

        mStep1Layout.setVisibility(View.VISIBLE);
        // This ad placeholder layout stays visible until an ad callback, a missing ad switch, or a
        // failed page fetch hides it.
        mAdmobLayout.setVisibility(View.VISIBLE);

        // When offline, a non-cancelable dialog offers only Ok, which closes the activity.
        if (isOnline(MainActivity.this)) {
            LoadMapDataTask loadMapDataTask = new LoadMapDataTask();
            loadMapDataTask.execute();

            // Picasso loads the image asynchronously. BUTTON2sorok later copies whatever drawable
            // is present at that moment.
            Picasso.with(this).load("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+".png").into(mMapImageView);
        }
        else
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Message")
                    .setMessage(getString(R.string.E1sorok))
                    .setCancelable(false)
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    MainActivity.this.finish();
                                }
                            });

            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    class LoadMapDataTask extends AsyncTask<Void, Void, Void> {
        Document doc = null;
        Element adsShowElement;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                doc = Jsoup.connect("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+"/sorok.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(doc != null){
                mapTitle = doc.title();
                adsShowElement = doc.getElementById("ADS");

                bannerAdUnit = doc.getElementById("AD");
                interstitialAdUnit = doc.getElementById("AD1");

                mapText = doc.getElementById("TEXT");
                try {
                    // For example, a title of "MyMap" resolves to worlds/MyMap and is used. A
                    // title such as "../x" canonicalizes outside the worlds folder, so the default
                    // name is kept.
                    File base = new File(Environment.getExternalStorageDirectory().toString() + mWorldsPath);
                    if (isInsideFolder(base, new File(base, mapTitle)))
                        mWorldFolder = mapTitle;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
                mapTitle = "Error.";
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Without the page no ads are loaded and ADSSHOW stays null, so later ShowAdmobAds
            // calls only hide the placeholder.
            if (doc == null) {
                mAdmobLayout.setVisibility(View.GONE);
                return;
            }
            // Assumes the page contains ADS, TEXT, AD and AD1 elements.
            ADSSHOW = adsShowElement.text();
            mMapTextView.setText(mapText.text());
            LoadAdmobAds(bannerAdUnit.text(),interstitialAdUnit.text());
        }
    }

    public void LoadAdmobAds(String BANNER, String INTER){
        LinearLayout bannerLayout = (LinearLayout) this.findViewById(R.id.L0sorok);
        //Onload ADS Banner
        AdView admobBannerAdView = new AdView(this);
        admobBannerAdView.setAdUnitId(BANNER);
        admobBannerAdView.setAdSize(AdSize.BANNER);
        // The banner is added at runtime into the L0sorok container instead of being declared in
        // the layout.
        bannerLayout.addView(admobBannerAdView);
        admobBannerAdView.loadAd(requestADS);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(INTER);
        mInterstitialAd.loadAd(requestADS);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Auto-shows the first interstitial. The flag is cleared so that the reloads after
                // onAdClosed do not pop up again unprompted.
                if(mShowAdOnLoad) {
                    ShowAdmobAds();
                    mShowAdOnLoad = false;
                }
                mAdmobLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdmobLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                mAdmobLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                mAdmobLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                mAdmobLayout.setVisibility(View.GONE);
                // Loads a fresh ad right after close so the next button tap has one ready.
                mInterstitialAd.loadAd(requestADS);
            }
        });
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True when the active network is connected or still connecting. A null network means no
        // connection.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void BUTTON1sorok(View view) {
        mAdmobLayout.setVisibility(View.VISIBLE);
        ShowAdmobAds();

        // The ad is requested first, then step 1 is replaced by step 2.
        mStep1Layout.setVisibility(View.GONE);
        mStep2Layout.setVisibility(View.VISIBLE);
    }

    public void BUTTON2sorok(View view) {
        mAdmobLayout.setVisibility(View.VISIBLE);
        ShowAdmobAds();
        mStep2Layout.setVisibility(View.GONE);
        mStep3Layout.setVisibility(View.VISIBLE);
        TextView step3TextView = (TextView)findViewById (R.id.T3sorok);
        ImageView step3ImageView = (ImageView)findViewById (R.id.i3sorok);
        // Step 3 mirrors the step-1 text and image. If Picasso has not finished yet, the copied
        // drawable may be null.
        step3TextView.setText(mMapTextView.getText());
        step3ImageView.setImageDrawable(mMapImageView.getDrawable());
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks interaction until the download and extraction finish.
            // No progress is published.
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage(getString(R.string.loading1sorok2));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String root = Environment.getExternalStorageDirectory().toString();
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                connection.getContentLength();
                // Reads through url.openStream(), which opens its own stream separate from the
                // connection above.
                InputStream input = new BufferedInputStream(url.openStream(),8192);
                // Overwrites any previous zip. If the worlds folder does not exist, this throws,
                // and the failure ends in the error toast.
                OutputStream output = new FileOutputStream(root + mWorldsPath + mZipName);

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The URL is returned only when extraction also succeeds. Every exception is
                // swallowed, so any failure returns null.
                if (unzip(root + mWorldsPath + mZipName, root + mWorldsPath + mWorldFolder))
                    return f_url[0];
            } catch (Exception e) {

            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            mProgressDialog.dismiss();
            // Null from doInBackground means a download or unzip failure, reported with a toast
            // instead of the installed dialog.
            if (file_url != null)
                ShowInstalledDialog();
            else
                Toast.makeText(MainActivity.this, R.string.E2sorok, Toast.LENGTH_LONG).show();
        }
    }

    public void BUTTON3sorok(View view) {
        mAdmobLayout.setVisibility(View.VISIBLE);
        // The zip lives on the same server as the description page, named after the app id.
        new DownloadFileFromURL().execute("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+".zip");
    }

    /**
     * Extracts every entry under destinationFolder and returns false on any IOException. Files
     * written before the failure stay on disk.
     */
    public static Boolean unzip(String sourceFile, String destinationFolder) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Drops everything up to the first slash, so "Map/db/file" becomes "db/file". A
                // name with no slash gives indexOf -1, so substring(0) keeps it whole.
                fileName= fileName.substring(fileName.indexOf("/")+1);
                File file = new File (destinationFolder, fileName);
                // Rejects entries such as "../../x" whose canonical path leaves the destination.
                // This aborts the whole extraction with false.
                if (!isInsideFolder(new File(destinationFolder), file))
                {
                    throw new IOException("Err: "+fileName);
                }
                // A file entry needs its parent folder, and a directory entry needs itself. Either
                // one is created if missing.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                {
                    throw new FileNotFoundException("Err: "+dir.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    // Closing in finally releases the file even if reading the entry fails midway.
                    fout.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zis != null)
                try {
                    zis.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. Appending the separator keeps
     * "/w/maps2" from counting as inside "/w/maps". The folder itself also counts as inside.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public void ShowInstalledDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.D1sorok));
        builder.setMessage(getString(R.string.D2sorok));
        builder.setCancelable(false);
        // The negative button opens this app's store listing, built from the package name. The
        // positive button closes the activity.
        builder.setNegativeButton(getString(R.string.D3sorok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                                getApplicationContext().getPackageName()));
                        startActivity(intent);
                    }
                });
        builder.setPositiveButton(getString(R.string.D4sorok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    void ShowAdmobAds() {
        // When enabled, shows the interstitial and immediately requests the next one. Otherwise
        // the placeholder is hidden, since no ad will replace it.
        if ("1".equals(ADSSHOW)) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(requestADS);
        } else {
            mAdmobLayout.setVisibility(View.GONE);
        }
    }
}
