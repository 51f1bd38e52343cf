/*
 * Runs the settings screen and keeps each control in step with a stored integer preference, read
 * and written through AppLockPreferences. onCreate inflates the layout. initViews then finds the
 * views, loadSettings copies stored values into the labels, icons and three boolean flags, and
 * setListeners wires the rows. Toggle rows flip a flag, write 0 or 1 and swap the checkbox icon.
 * The interval and column rows open dialogs that write a new value and refresh their label, and
 * the update row opens the store listing for this package.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privoto.utils.AppLockPreferences;

public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView intervalText;
    RelativeLayout updateLayout, brightnessLayout, videoLayout, cameraLayout;
    LinearLayout slideshowLayout, thumbnailLayout;
    ImageView videoIcon, cameraIcon, brightnessIcon;
    /**
     * Mirror the stored values so a click knows which way to flip. These starting values are
     * always replaced by loadSettings before any listener is set.
     */
    boolean brightnessOn = false,cameraFirstOn=false,videoIncludedOn=true;
    TextView columnsText;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout. loadSettings
     * and setListeners come last because they use the views found here.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets RESULT_OK whether the user leaves by the toolbar arrow or by the
                // back key.
                setResult(RESULT_OK);
                finish();
            }
        });

        videoLayout=(RelativeLayout)findViewById(R.id.lout_includeVideo);
        cameraLayout=(RelativeLayout)findViewById(R.id.lout_Camera);
        updateLayout=(RelativeLayout)findViewById(R.id.lout_checkUpdate);
        brightnessLayout=(RelativeLayout)findViewById(R.id.lout_brightness);
        slideshowLayout=(LinearLayout)findViewById(R.id.lout_slideshow_interval);
        thumbnailLayout=(LinearLayout)findViewById(R.id.lout_thumbnaillist);
        videoIcon=(ImageView)findViewById(R.id.ivIncludeVideos);
        cameraIcon=(ImageView)findViewById(R.id.ivCameraPosition);
        brightnessIcon=(ImageView)findViewById(R.id.ivBrightness);
        intervalText=(TextView)findViewById(R.id.tvinterval);
        columnsText=(TextView)findViewById(R.id.tvColumns);
        loadSettings();
        setListeners();

    }
    public void loadSettings(){

        // Labels are the stored number plus a fixed suffix, so 5 shows as "5 seconds" and 3 as "3
        // in portrait". The dialogs below rebuild them the same way.
        intervalText.setText(AppLockPreferences.getIntPrefDefault3Alt(getApplicationContext(),"param_valid_slideshow_interval")+" seconds");
        columnsText.setText(AppLockPreferences.getIntPrefDefault3(getApplicationContext(),"param_valid_column")+" in portrait");

        // Video counts as on only when the stored value is exactly 1. Camera and brightness below
        // count as on for any value other than 0.
        if (AppLockPreferences.getIntPrefDefault1(getApplicationContext(),"param_valid_video_included")==1){
              videoIncludedOn=true;
              videoIcon.setBackgroundResource(R.drawable.ic_checked);
          }else{
            videoIncludedOn=false;
            videoIcon.setBackgroundResource(R.drawable.ic_unchecked);
        }
        if (AppLockPreferences.getIntPrefDefault0(getApplicationContext(),"param_valid_camera_first")==0){
           cameraFirstOn=false;
                  cameraIcon.setBackgroundResource(R.drawable.ic_unchecked);
        }else{
            cameraFirstOn=true;
            cameraIcon.setBackgroundResource(R.drawable.ic_checked);
        }
        if (AppLockPreferences.getIntPrefDefault0Alt(getApplicationContext(),"param_valid_brightness")==0){
            brightnessOn=false;
            brightnessIcon.setBackgroundResource(R.drawable.ic_unchecked);
        }else{
            brightnessOn=true;
            brightnessIcon.setBackgroundResource(R.drawable.ic_checked);
        }


    }
    public void setListeners(){

        brightnessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, the stored value and the icon change together so they stay in step.
                // The video and camera rows repeat this pattern with their own preference methods.
                if (brightnessOn){
                    brightnessOn=false;
                    AppLockPreferences.setIntPref0Alt(getApplicationContext(),"param_valid_brightness",0);
                    brightnessIcon.setBackgroundResource(R.drawable.ic_unchecked);
                }else{
                    brightnessOn=true;
                    AppLockPreferences.setIntPref0Alt(getApplicationContext(),"param_valid_brightness",1);
                    brightnessIcon.setBackgroundResource(R.drawable.ic_checked);
                }
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketPage();
            }
        });
        thumbnailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnsDialog();
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoIncludedOn){
                    videoIncludedOn=false;
                    AppLockPreferences.setIntPref1(getApplicationContext(),"param_valid_video_included",0);
                        videoIcon.setBackgroundResource(R.drawable.ic_unchecked);
                }else{
                    videoIncludedOn=true;
                    AppLockPreferences.setIntPref1(getApplicationContext(),"param_valid_video_included",1);
                    videoIcon.setBackgroundResource(R.drawable.ic_checked);
                }
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraFirstOn){
                    cameraFirstOn=false;
                    AppLockPreferences.setIntPref0(getApplicationContext(),"param_valid_camera_first",0);
                    cameraIcon.setBackgroundResource(R.drawable.ic_unchecked);
                }else{
                    cameraFirstOn=true;
                    AppLockPreferences.setIntPref0(getApplicationContext(),"param_valid_camera_first",1);
                    cameraIcon.setBackgroundResource(R.drawable.ic_checked);
                }
            }
        });
        slideshowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntervalDialog();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Without this, the default back handling would finish with RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    public void showIntervalDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Slideshow interval");
        // A bare EditText is the dialog's whole content. The number input type gives a numeric
        // keyboard and accepts digits only, so a minus sign cannot be typed.
        final EditText intervalInput = new EditText(this);
        intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER );
        alert.setView(intervalInput);
        // Pre-filled with the current stored interval, with the cursor at its end so the user can
        // edit it straight away.
        intervalInput.setText(""+AppLockPreferences.getIntPrefDefault3Alt(getApplicationContext(),"param_valid_slideshow_interval"));
        intervalInput.setSelection(intervalInput.getText().length());
        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty input, or a number too large for an int, stores nothing. The dialog
                        // still closes, because AlertDialog buttons dismiss it on click.
                        if (intervalInput.getText().length() != 0) {
                            try {
                                // Parsing happens inside this call, so if it throws, nothing is
                                // written and the label stays as it was. For example, "7" stores 7
                                // and the label becomes "7 seconds".
                                AppLockPreferences.setIntPref3Alt(getApplicationContext(),"param_valid_slideshow_interval",Integer.parseInt(intervalInput.getText().toString()));
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // The label is re-read from the preference rather than taken from the
                            // input, so it shows the value that was stored.
                            intervalText.setText(AppLockPreferences.getIntPrefDefault3Alt(getApplicationContext(),"param_valid_slideshow_interval")+" seconds");
                            dialog.cancel();
                        }
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }
    public void showColumnsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final CharSequence[] items = {"2 in portrait", "3 in portrait", "4 in portrait"};
        // Stored column count is 2..4, the list index is 0..2
        dialogBuilder.setTitle("Thumbnail columns")
                .setSingleChoiceItems(items, AppLockPreferences.getIntPrefDefault3(getApplicationContext(),"param_valid_column") - 2, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            // item is the tapped index 0..2, so tapping "4 in portrait" (index 2)
                            // stores 4. The label comes from the same array entry, which matches
                            // what loadSettings would show for 4.
                            AppLockPreferences.setIntPref3(getApplicationContext(),"param_valid_column", item+2);
                            columnsText.setText(items[item].toString());
                            dialog.dismiss();
                        }
                    })
    .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
        // The dialog's only button closes the list without storing anything, even though it is set
        // as the positive button.
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    });

        dialogBuilder.create().show();
    }

    public void openMarketPage() {
        // The market scheme is opened by an installed store app. If none is registered,
        // startActivityForResult throws ActivityNotFoundException and a toast is shown instead.
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivityForResult(marketIntent, 55);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
        }
    }


}
