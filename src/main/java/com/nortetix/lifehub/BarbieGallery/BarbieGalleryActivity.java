/*
 * Shows a four-column grid of gallery thumbnails taken from the app's shared DataManager. Tapping
 * a thumbnail copies the matching image asset from dreambooks/gallery into a Pictures folder on
 * external storage. The activity then returns that copy's file URI to its caller as the result and
 * closes. The inner adapter feeds GalleryItem thumbnails to the grid, reusing recycled ImageViews.
 * The title text gets a bundled font, with fallbacks if it cannot be loaded.
 */
package com.nortetix.lifehub.BarbieGallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.GalleryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BarbieGalleryActivity extends BarbieBaseActivity {
    GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gallery);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);

        // The application context is cast to reach the shared DataManager; if getGallery returns
        // null, no adapter is set and the grid stays empty.
        BarbieLifeHubApplication app = (BarbieLifeHubApplication) getApplicationContext();
        DataManager dm = app.dataManager();
        ArrayList<GalleryItem> categories = dm.getGallery();
        if (categories != null) {
            ListAdapter adapter = new GalleryGridAdapter(this, categories);

            gridView.setAdapter(adapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is fetched through the adapter, so position indexes the same list the
                // grid was built from.
                GalleryItem galleryItem = (GalleryItem) parent.getAdapter().getItem(position);

                // The target folder sits under the external storage root and is created on demand;
                // if mkdirs fails, only an error is printed and the copy below is still attempted.
                File tempDir = new File(Environment.getExternalStorageDirectory() + "/Data/BLH/Pictures/");
                if (!tempDir.exists()) {
                    if (!tempDir.mkdirs()) {
                        System.err.println("can't create a temp directory for photos: " + tempDir.getAbsolutePath());
                    }
                }

                // Only the last path segment of the item's URI is kept, so a URI ending in a.png
                // is copied to tempDir/a.png, while the asset itself is read by getName.
                File file = new File(galleryItem.getURI());
                File toFile = new File(tempDir, file.getName());

                // Try-with-resources closes both streams whether the copy succeeds or throws.
                try (InputStream fis = getAssets().open("dreambooks/gallery/" + galleryItem.getName());
                     OutputStream fos = new FileOutputStream(toFile)) {
                    copyFile(fis, fos);
                    fos.flush();
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: dreambooks/gallery/" + galleryItem.getName(), e);
                    // On any read or write failure the caller gets RESULT_CANCELED with no data,
                    // and the return skips the RESULT_OK path below.
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                // The caller reads the copied image's file URI from the data of the result Intent.
                final Intent data = new Intent();
                data.setData(Uri.fromFile(toFile));
                setResult(RESULT_OK, data);

                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.titleTextView);

        Typeface font;

        // createFromAsset throws if the font asset cannot be loaded, so sans serif is used
        // instead, and the null check below adds a further default.
        try {
            font = Typeface.createFromAsset(this.getAssets(), "NeutraBText-Book.otf");
        } catch (Exception e) {
            font = Typeface.SANS_SERIF;
        }

        if (font == null) {
            font = Typeface.DEFAULT;
        }

        titleView.setTypeface(font);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read so a
     * short final chunk is not padded; the streams are left open for the caller to close.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Takes a View so it can act as a click handler; it finishes without setting a result of its
     * own.
     */
    public void closeAction(View v) {
        finish();
    }

    /**
     * Wraps the given list without copying it, and uses each position as the item id.
     */
    public class GalleryGridAdapter extends BaseAdapter {
        private Context mContext;

        ArrayList<GalleryItem> images;

        public GalleryGridAdapter(Context c, ArrayList<GalleryItem> categories) {
            mContext = c;
            images = categories;
        }

        public int getCount() {
            return images.size();
        }

        public GalleryItem getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only a newly created ImageView gets the size from dimension resources (pixels, truncated
         * to int) and padding. Every call resets the bitmap and id, so a recycled view shows the
         * current item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView btn;

            Resources res = mContext.getResources();

            int widthPx = (int) res.getDimension(R.dimen.activity_gallery_item_width);
            int heightPx = (int) res.getDimension(R.dimen.activity_gallery_item_height);

            if (convertView == null) {
                btn = new ImageView(mContext);
                btn.setLayoutParams(new AbsListView.LayoutParams(widthPx, heightPx));
                btn.setPadding(8, 8, 8, 8);
            } else {
                btn = (ImageView) convertView;
            }

            GalleryItem galleryItem = getItem(position);

            btn.setImageBitmap(galleryItem.getThumb());
            btn.setId(position);

            return btn;
        }
    }

    /**
     * Scales by screen density and truncates, so 10 dp at density 2.0 gives 20 px.
     */
    public int pxFromDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
