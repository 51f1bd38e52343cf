/*
 * Shows read-only facts about one image or video, built once in onCreate from the launching
 * intent's extras and from the file itself. Each fact becomes a plain TextView appended to
 * detailsLayout by addRow, so rows appear in call order. Both the toolbar arrow and the back key
 * set RESULT_OK before closing.
 */
package com.evnoto.photo.video.gallery.pro;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Details of the item shown in the slider, from the extras ImageSlidingActivity puts in. Every way
 * out returns RESULT_OK, which is what makes the slider show its bars again.
 */
public class ImageDetailActivity extends AppCompatActivity {

    /**
     * Vertical container the rows are appended to; it must be assigned before the first addRow
     * call.
     */
    LinearLayout detailsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Details");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that the caller receives it.
                setResult(RESULT_OK);
                finish();
            }
        });
        detailsLayout = (LinearLayout) findViewById(R.id.lout_details);

        // Videos are sent their stored resolution; images are stored with none, so theirs is read
        // from the file.
        String path = getIntent().getStringExtra("imagepath");
        File file = new File(path);
        // Only the exact text "1" marks a video; a missing or different albumtype is treated as an
        // image.
        boolean isVideo = "1".equals(getIntent().getStringExtra("albumtype"));
        String resolution = getIntent().getStringExtra("resolution");
        if (!isVideo) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. A 4000
            // by 3000 photo gives "4000 x 3000"; an unreadable file leaves outWidth non-positive,
            // so the row shows Unknown.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            resolution = options.outWidth > 0 ? options.outWidth + " x " + options.outHeight : null;
        }
        addRow("Name", file.getName());
        addRow("Path", path);
        addRow("Type", isVideo ? "Video" : "Image");
        // A missing file has length 0, so its size shows as zero rather than Unknown.
        addRow("Size", Formatter.formatFileSize(this, file.length()));
        addRow("Resolution", resolution);
        // Without the extra this reads 0°, so the Rotation row never shows Unknown.
        addRow("Rotation", getIntent().getIntExtra("rotate", 0) + "\u00b0");
        addRow("Date taken", getIntent().getStringExtra("createdate"));
        addRow("Date modified", getIntent().getStringExtra("addeddate"));
    }

    /** A missing value (null or the text "null") shows as "Unknown". */
    private void addRow(String label, String value) {
        TextView row = new TextView(this);
        row.setPadding(0, 12, 0, 12);
        row.setText(label + ": " + (value == null || value.equals("null") ? "Unknown" : value));
        detailsLayout.addView(row);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
