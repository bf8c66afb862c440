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

    private LinearLayout L1sorok;
    private LinearLayout L2sorok;
    private LinearLayout L3sorok;
    private LinearLayout L4sorok;

    private ImageView mImageView7sorok;
    private TextView mTextView7sorok;

    private String Path7sorok = "/games/com.mojang/minecraftWorlds/";
    private String NAME7sorok = "sorok.zip";
    private String ZIPFOLDER7sorok = "sorok";

    String title7sorok;

    private ProgressDialog pDialog7sorok;

    Element ADsorok0000000;
    Element ADsorok1111111;
    Element TEXTsorok0000000;
    private String ADSSHOW;
    private Boolean ShowAdsorok = true;

    // admob
    private AdRequest requestADS;
    private InterstitialAd mInterstitialAdsorok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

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

        mTextView7sorok = (TextView)findViewById (R.id.T1sorok);
        mImageView7sorok = (ImageView)findViewById (R.id.i1sorok);

        L1sorok = (LinearLayout) findViewById(R.id.L1sorok);
        L2sorok = (LinearLayout) findViewById(R.id.L2sorok);
        L3sorok = (LinearLayout) findViewById(R.id.L3sorok);
        L4sorok = (LinearLayout) findViewById(R.id.L4sorok);

        L1sorok.setVisibility(View.VISIBLE);
        L4sorok.setVisibility(View.VISIBLE);//ADMOBLAYOUT

        if (sorokisOnline(MainActivity.this)) {
            Jsoup8sorok mJsoup8poshlaya = new Jsoup8sorok();
            mJsoup8poshlaya.execute();

            Picasso.with(this).load("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+".png").into(mImageView7sorok);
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

    class Jsoup8sorok extends AsyncTask<Void, Void, Void> {
        Document doc = null;
        Element ADSSHOW_tmpsorok;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                doc = Jsoup.connect("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+"/sorok.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(doc != null){
                title7sorok = doc.title();
                ADSSHOW_tmpsorok = doc.getElementById("ADS");

                ADsorok0000000 = doc.getElementById("AD");
                ADsorok1111111 = doc.getElementById("AD1");

                TEXTsorok0000000 = doc.getElementById("TEXT");
                try {
                    File base = new File(Environment.getExternalStorageDirectory().toString() + Path7sorok);
                    if (isInsideFolder(base, new File(base, title7sorok)))
                        ZIPFOLDER7sorok = title7sorok;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
                title7sorok = "Error.";
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (doc == null) {
                L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT
                return;
            }
            ADSSHOW = ADSSHOW_tmpsorok.text();
            mTextView7sorok.setText(TEXTsorok0000000.text());
            APPODEAL7sorok(ADsorok0000000.text(),ADsorok1111111.text());
        }
    }

    public void APPODEAL7sorok(String BANNER, String INTER){
        LinearLayout L0sorok = (LinearLayout) this.findViewById(R.id.L0sorok);
        //Onload ADS Banner
        AdView admobBannerAdView = new AdView(this);
        admobBannerAdView.setAdUnitId(BANNER);
        admobBannerAdView.setAdSize(AdSize.BANNER);
        L0sorok.addView(admobBannerAdView);
        admobBannerAdView.loadAd(requestADS);

        mInterstitialAdsorok = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAdsorok.setAdUnitId(INTER);
        mInterstitialAdsorok.loadAd(requestADS);
        mInterstitialAdsorok.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(ShowAdsorok) {
                    ShowAdmobADSsorok();
                    ShowAdsorok = false;
                }
                L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT
            }

            @Override
            public void onAdOpened() {
                L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT
            }

            @Override
            public void onAdLeftApplication() {
                L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT
            }

            @Override
            public void onAdClosed() {
                L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT
                mInterstitialAdsorok.loadAd(requestADS);
            }
        });
    }

    public static boolean sorokisOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void BUTTON1sorok(View view) {
        L4sorok.setVisibility(View.VISIBLE);//ADMOBLAYOUT
        ShowAdmobADSsorok();

        L1sorok.setVisibility(View.GONE);
        L2sorok.setVisibility(View.VISIBLE);
    }

    public void BUTTON2sorok(View view) {
        L4sorok.setVisibility(View.VISIBLE);//ADMOBLAYOUT
        ShowAdmobADSsorok();
        L2sorok.setVisibility(View.GONE);
        L3sorok.setVisibility(View.VISIBLE);
        TextView mTextView3poshlaya = (TextView)findViewById (R.id.T3sorok);
        ImageView mImageView3poshlaya = (ImageView)findViewById (R.id.i3sorok);
        mTextView3poshlaya.setText(mTextView7sorok.getText());
        mImageView3poshlaya.setImageDrawable(mImageView7sorok.getDrawable());
    }

    class DownloadFileFromURLsorok extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog7sorok = new ProgressDialog(MainActivity.this);
            pDialog7sorok.setMessage(getString(R.string.loading1sorok2));
            pDialog7sorok.setIndeterminate(false);
            pDialog7sorok.setCancelable(false);
            pDialog7sorok.show();
        }
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String root = Environment.getExternalStorageDirectory().toString();
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(),8192);
                OutputStream output = new FileOutputStream(root + Path7sorok + NAME7sorok);

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                if (unzip7sorok(root + Path7sorok + NAME7sorok, root + Path7sorok + ZIPFOLDER7sorok))
                    return f_url[0];
            } catch (Exception e) {

            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            pDialog7sorok.dismiss();
            if (file_url != null)
                ShowDialog7sorok();
            else
                Toast.makeText(MainActivity.this, R.string.E2sorok, Toast.LENGTH_LONG).show();
        }
    }

    public void BUTTON3sorok(View view) {
        L4sorok.setVisibility(View.VISIBLE);//ADMOBLAYOUT
        new DownloadFileFromURLsorok().execute("http://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+".zip");
    }

    public static Boolean unzip7sorok(String sourceFile, String destinationFolder) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                fileName= fileName.substring(fileName.indexOf("/")+1);
                File file = new File (destinationFolder, fileName);
                if (!isInsideFolder(new File(destinationFolder), file))
                {
                    throw new IOException("Err: "+fileName);
                }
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

    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public void ShowDialog7sorok() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.D1sorok));
        builder.setMessage(getString(R.string.D2sorok));
        builder.setCancelable(false);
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

    void ShowAdmobADSsorok() {
        if ("1".equals(ADSSHOW)) {
            mInterstitialAdsorok.show();
            mInterstitialAdsorok.loadAd(requestADS);
        } else {
            L4sorok.setVisibility(View.GONE);//ADMOBLAYOUT
        }
    }
}
