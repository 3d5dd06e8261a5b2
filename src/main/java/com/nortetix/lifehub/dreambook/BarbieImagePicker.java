/*
 * A compound view that lets the user choose an image from one of three sources: the system media
 * picker, the app's own gallery screen, or the camera. Tapping the plus view switches the widget
 * into its selected state, which swaps the plus view for a toolbar of three buttons and notifies
 * the OnSelectListener. Each button launches an activity from the hosting Activity with pickerCode
 * as the request code, so the host must match results to this picker by that code. For camera
 * shots, the target file's Uri is kept in mCurrentPhotoUri for the host to read afterwards. The
 * context must be an Activity, because inflation and every launch cast it to one.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieGallery.BarbieGalleryActivity;
import com.nortetix.lifehub.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BarbieImagePicker extends RelativeLayout {
    View toolbarView;
    View plusBtnView;
    TextView textView;
    ImageButton button1;
    ImageButton button2;
    ImageButton button3;
    ImageView editibleView;
    OnSelectListener onSelectListener;
    /**
     * Set only by the camera button, to a file Uri of the capture target; the other two buttons
     * reset it to null, so it reflects only the latest camera launch.
     */
    Uri mCurrentPhotoUri;
    /**
     * Request code for every launch from this picker; callers that need distinct codes per picker
     * should assign them with setPickerCode.
     */
    int pickerCode;

    public interface OnSelectListener {
        void onSelect(BarbieImagePicker bip);
    }

    public interface OnImageSelectListener {
        void onImageSelect(BarbieImagePicker bip, Uri imageUri);
    }


    public int getPickerCode() {
        return pickerCode;
    }

    /**
     * The text is stored upper-cased, so getText returns the upper-case form rather than the
     * argument.
     */
    public void setText(String str) {
        textView.setText(str.toUpperCase());
    }

    public String getText() {
        return (String) textView.getText();
    }


    public void setPickerCode(int pickerCode) {
        this.pickerCode = pickerCode;
    }

    public Uri getCurrentPhotoUri() {
        return mCurrentPhotoUri;
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public BarbieImagePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_barbie_image_picker, this, true);
        // Truncating Math.random() * 100 gives 0 to 99; for example, 0.537 becomes 53.
        pickerCode = (int) (Math.random() * 100);
        setupViews();
    }

    public BarbieImagePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_barbie_image_picker, this, true);
        pickerCode = (int) (Math.random() * 100);
        setupViews();

    }

    public BarbieImagePicker(Context context) {
        super(context);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_barbie_image_picker, this, true);
        pickerCode = (int) (Math.random() * 100);
        setupViews();
    }


    @Override
    public void setSelected(boolean selected) {
        // The selected state lives only in which of the two views is visible; isSelected reads it
        // back from the toolbar's visibility.
        if (selected) {
            plusBtnView.setVisibility(View.GONE);
            toolbarView.setVisibility(View.VISIBLE);
        } else {
            toolbarView.setVisibility(View.GONE);
            plusBtnView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the edit icon's space, so the layout does not shift.
     */
    public void showHidePlusBtn(boolean hide) {
        if (hide) {
            editibleView.setVisibility(View.INVISIBLE);
        } else {
            editibleView.setVisibility(View.VISIBLE);
        }

    }

    public void panelWidth(int width) {

        // 50 is reserved and the rest is split three ways; for example, width 230 gives 60, which
        // is below 70, so each button is narrowed to 60, while width 260 gives 70 and leaves the
        // buttons as laid out. The buttons' parent must supply LinearLayout.LayoutParams for the
        // casts.
        int b_width = (width - 50) / 3;
        if (b_width < 70) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button1.getLayoutParams();
            params.width = b_width;
            button1.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) button2.getLayoutParams();
            params.width = b_width;
            button2.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) button3.getLayoutParams();
            params.width = b_width;
            button3.setLayoutParams(params);
        }
    }

    @Override
    public boolean isSelected() {
        return (toolbarView.getVisibility() == View.VISIBLE);
    }

    /**
     * Must run after inflation, since every lookup searches the inflated children.
     */
    private void setupViews() {
        button1 = (ImageButton) findViewById(R.id.button1);
        button2 = (ImageButton) findViewById(R.id.button2);
        button3 = (ImageButton) findViewById(R.id.button3);
        editibleView = (ImageView) findViewById(R.id.editibleView);
        plusBtnView = findViewById(R.id.plus_btn_view);
        textView = (TextView) findViewById(R.id.tv1);
        Typeface tf = null;
        // If the asset cannot be loaded, the font falls back to SANS_SERIF, and to DEFAULT if that
        // is null.
        try {
            tf = Typeface.createFromAsset(this.getContext().getAssets(), "NeutraBText-Bold.otf");
        } catch (Exception e) {
            tf = Typeface.SANS_SERIF;
        }
        if (tf == null)
            tf = Typeface.DEFAULT;
        textView.setTypeface(tf);

        plusBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(true);
                if (onSelectListener != null)
                    onSelectListener.onSelect(BarbieImagePicker.this);
            }
        });
        toolbarView = findViewById(R.id.toolbar_view);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentPhotoUri = null;

                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Each of the three launches sets this shared static flag before the activity is
                // left.
                BarbieBaseActivity.keepBackgroundMusic=true;
                ((Activity) getContext()).startActivityForResult(i, getPickerCode());
            }
        });
        button2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentPhotoUri = null;

                Intent mRequestPictureIntent = new Intent(getContext(), BarbieGalleryActivity.class);
                BarbieBaseActivity.keepBackgroundMusic=true;
                ((Activity) getContext()).startActivityForResult(mRequestPictureIntent, getPickerCode());
            }
        });
        button3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera writes to a content Uri from FileProvider, whose authority (package
                // name plus ".provider") must match a provider the app declares, while
                // mCurrentPhotoUri keeps the plain file Uri of the same file.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = createImageFile();
                System.err.println("Take Photo to file " + (f == null ? "NULL" : Uri.fromFile(f)));
                // If no file could be created, nothing is launched and mCurrentPhotoUri keeps its
                // previous value.
                if (f != null) {
                    mCurrentPhotoUri = Uri.fromFile(f);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", f));
                    BarbieBaseActivity.keepBackgroundMusic=true;
                    ((Activity) getContext()).startActivityForResult(takePictureIntent, getPickerCode());
                }
            }
        });


    }


    /**
     * Names the file "BLH", then the time as yyyyMMdd_HHmmss, then "_"; createTempFile inserts a
     * unique number before ".jpg", so two shots in the same second do not clash. Any exception is
     * logged and yields null. A failed mkdirs is only logged, and createTempFile then fails and is
     * caught.
     */
    private File createImageFile(){
        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "BLH" + timeStamp + "_";
            File storageDir =  new File(Environment.getExternalStorageDirectory() + "/Data/BLH/Pictures/");
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    System.err.println("can't create a temp directory for photos: "+storageDir.getAbsolutePath());
                }
            }
            System.err.println("Creating temp file for photo from camera: "+storageDir.getAbsolutePath() + imageFileName+ ".jpg");
            image = File.createTempFile(
                    imageFileName,  // prefix
                    ".jpg",         // suffix
                    storageDir      // directory
            );
        } catch (Exception ee) {
            System.err.println("Create Temp file exception: "+ee.getMessage());
            ee.printStackTrace();
        }

        return image;
    }



}
