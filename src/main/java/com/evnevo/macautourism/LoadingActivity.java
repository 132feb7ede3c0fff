/*
 * Startup screen that asks for a language, then either offers a database download, copies bundled
 * assets to storage, or goes straight to MainActivity. A language tap calls checkUpdateStats,
 * whose background thread asks DataTaker whether an update exists and routes to showUpateDialog,
 * copyToSd or goHomePage. The firstLaunch flag, read from the MacauTourism preferences in
 * onCreate, decides whether skipping or cancelling a download copies assets first. setFirstLaunch
 * clears the flag after a successful download or when copying starts. Asset copying runs on its
 * own thread and finishes on the UI thread with goHomePage.
 */
package com.evnevo.macautourism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The initial activity which is used to check updating status, copy file from asset, and decide to let
 * the user choose a language.
 */
public class LoadingActivity extends Activity {

    LinearLayout language;
    AlertDialog dialog;
    ProgressBar progress;
    TextView updateTip;
    Thread checkUpdateTask, update;
    String androidID = "";
    /**
     * True until setFirstLaunch stores false; defaults to true when the preference is absent.
     */
    boolean firstLaunch = true;
    DataTaker taker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        language = (LinearLayout) findViewById(R.id.lang);
        language.setVisibility(View.VISIBLE);

        taker = new ResourceTaker(this).getDataTaker();
        SharedPreferences sp = this.getSharedPreferences("MacauTourism", Context.MODE_PRIVATE);
        firstLaunch = sp.getBoolean("firstLaunch", true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.eng:
            ResourceTaker.setAppLanguage(this, Locale.ENGLISH);
            break;
        case R.id.zh_rCN:
            ResourceTaker.setAppLanguage(this, Locale.SIMPLIFIED_CHINESE);
            break;
        case R.id.zh_rTW:
            ResourceTaker.setAppLanguage(this, Locale.TRADITIONAL_CHINESE);
            break;
        }
        checkUpdateStats();
    }

    private void checkUpdateStats() {
        ResourceTaker.showLoading(this, "Update Check", "Checking...");
        checkUpdateTask = new Thread() {
            public void run() {
                // The field is cleared as soon as the thread runs; the running thread carries on.
                checkUpdateTask = null;
                // Runs off the UI thread, so the dialog and the copy are posted back with
                // runOnUiThread.
                boolean isNeedUpdate = taker.checkHasUpdate();
                if (isNeedUpdate) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showUpateDialog(firstLaunch);
                        }
                    });

                } else if (firstLaunch) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            copyToSd();
                        }
                    });
                } else {
                    goHomePage();
                }
                // The loading dialog is cancelled after whichever branch ran.
                ResourceTaker.cancelLoading();
            }
        };
        checkUpdateTask.start();
    }

    private void showUpateDialog(final boolean isFirst) {
        new AlertDialog.Builder(this).setMessage(R.string.down_tip)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFirst) {
                            copyToSd();
                        } else {
                            goHomePage();
                        }
                    }
                }).setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        showDownLoadDialog();
                    }
                }).setCancelable(false).show();
    }

    private void showDownLoadDialog() {
        try {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(R.layout.download, null);
            updateTip = (TextView) v.findViewById(R.id.content);
            Button btn = (Button) v.findViewById(R.id.cancel);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelling interrupts the download thread and then continues as if no
                    // download had been chosen.
                    dialog.cancel();
                    try {
                    	update.interrupt();
                    } catch(Exception ex) {
                    	ex.printStackTrace();
                    }
                    update = null;
                    if (firstLaunch) {
                        copyToSd();
                    } else {
                        goHomePage();
                    }
                }
            });
            progress = (ProgressBar) v.findViewById(R.id.progress);
            update = new Thread() {
                public void run() {
                    // Success counts only if the cancel button has not interrupted the thread. On
                    // success the first-launch flag is cleared so assets are not copied later, and
                    // the home page opens.
                    if (taker.dowloadDatabase(progress) && !isInterrupted()) {
                        setFirstLaunch();
                        goHomePage();
                        setKeyguardManager();
                    } else if (!isInterrupted()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoadingActivity.this, "Connection Exception", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Closes the progress dialog on every outcome.
                    dialog.cancel();
                }
            };
            AlertDialog.Builder builderblank = new AlertDialog.Builder(this);
            builderblank.setView(v);
            dialog = builderblank.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The thread starts only after the dialog is shown, so the bar is on screen while
            // DataTaker updates it.
            update.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the lock screen through a KeyguardLock tagged "TAG".
     */
    void setKeyguardManager() {
        KeyguardManager.KeyguardLock keyguardLock;
        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

    void setWakeLock() {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        LayoutInflater lc = LayoutInflater.from(this);

    }

    /**
     * Stores firstLaunch as false with a synchronous commit.
     */
    void setFirstLaunch() {
        SharedPreferences sp = this.getSharedPreferences("MacauTourism", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("firstLaunch", false);
        edit.commit();
    }

    private void goHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Local time formatted as yyyy-MM-dd'T'HH:mm:ss with no zone or milliseconds; a new formatter
     * is made on each call.
     */
    public static String getShortCurrDateTime() {
        Date date = new Date(System.currentTimeMillis());
        Format formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return formatter.format(date);
    }

    void copyToSd() {
        copyToSd(true);
    }

    void copyToSd(final boolean isgoHomePage) {
        // The flag is cleared before copying starts, so a later launch skips the copy even if this
        // one does not finish.
        setFirstLaunch();
        ResourceTaker.showLoading(this, "", "");
        new Thread() {
            public void run() {
                String[] filenames;
                AssetManager am = getAssets();
                try {
                    // Each asset folder maps to one target path. An IOException from listing skips
                    // the folders after it.
                    filenames = am.list("audio");
                    copyToSd(am, ResourceTaker.AUDIO_PATH, filenames);
                    filenames = am.list("db");
                    copyToSd(am, ResourceTaker.DATABASE_PATH, filenames);
                    filenames = am.list("image");
                    copyToSd(am, ResourceTaker.IMAGE_PATH, filenames);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Back on the UI thread the loading dialog closes. Home opens only when
                // isgoHomePage is true, which the no-argument overload always passes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ResourceTaker.cancelLoading();
                        if (isgoHomePage)
                            goHomePage();
                    }
                });
            }
        }.start();

    }

    void copyToSd(AssetManager am, String foldername, String[] filenames) {
        createFolder(foldername);
        for (String name : filenames) {
            Log.d("", "name:" + name);
            // The asset path uses the last segment of the target folder: a target ending in /audio
            // reads audio/<name>, so that segment must match the asset folder name.
            copyToSd(am, new File(foldername).getName() + "/" + name, foldername + "/" + name);
        }
    }

    void createFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    void copyToSd(AssetManager am, String assetPath, String targetPath) {

        try {
            File f = new File(targetPath);
            // Existing files are left as they are, so running the copy again does not overwrite
            // them.
            if (!f.exists()) {
                InputStream is = am.open(assetPath);
                FileOutputStream fos;
                fos = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1024];
                int count;
                // Copies in 1024-byte chunks until read returns no more bytes.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
