/*
 * Models a sticker built from a folder of image assets under dreambooks/animations/<name>. Its
 * position, size, scale and rotation fields are marked @Expose for Gson. The thumbnail and frame
 * bitmaps are loaded lazily through getBitmapFromAsset from AssetsItem, cached, and not exposed.
 * The name must be set before the first getBitmap or getFrames call because both build asset paths
 * from it, and neither cache is reset by setName.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.util.ArrayList;

public class AnimatedSticker  extends AssetsItem {
    @Expose
    private String category;
    @Expose
    private String name;

    @Expose
    private int x = 0;
    @Expose
    private int y = 0;

    @Expose
    private int height;
    @Expose
    private int width;

    @Expose
    private float scale;
    @Expose
    private float rotation;

    /**
     * Cached thumbnail, filled on the first getBitmap call or by setBitmap.
     */
    private Bitmap bitmap;
    /**
     * Cached animation frames; null until the first getFrames call.
     */
    private ArrayList<Bitmap> frames;

    /**
     * Scale starts at 1.0 so a new sticker is drawn at its natural size, unrotated, at the origin.
     */
    public AnimatedSticker(Context context) {
        super(context);
        x = 0;
        y = 0;
        height = 0;
        width = 0;
        scale = 1.0f;
        rotation = 0.0f;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    /**
     * Loads <name>-thumb.png once; later calls return the cached bitmap.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = getBitmapFromAsset("dreambooks/animations/" + name + "/" + name + "-thumb.png");
        }
        return bitmap;
    }

    /**
     * Picks the middle frame by integer division, so five frames give index 2, four give index 2,
     * one gives index 0, and none gives null.
     */
    public Bitmap getDisplayImage() {
        if (getFrames().size() == 0) {
            return null;
        } else if (getFrames().size() == 1) {
            return getFrames().get(0);
        } else {
            return getFrames().get((getFrames().size() / 2));
        }
    }

    /**
     * Every asset in the folder except the thumbnail (matched ignoring case) becomes a frame, in
     * the order the asset listing returns. On IOException the frames loaded so far, possibly none,
     * are kept and cached, so later calls do not retry.
     */
    public ArrayList<Bitmap> getFrames() {
        if (this.frames != null) {
            return this.frames;
        }

        this.frames = new ArrayList<Bitmap>();

        Context context = mContext;
        try {
            String items[] = context.getAssets().list("dreambooks/animations/" + name);
            for (String item : items) {
                if (!item.equalsIgnoreCase(name + "-thumb.png")) {
                    Bitmap b = getBitmapFromAsset("dreambooks/animations/" + name + "/" + item);

                    this.frames.add(b);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return this.frames;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void finalize() {
        if (bitmap != null) {
            bitmap = null;
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getStickerRotation() {
        return rotation;
    }

    public void setStickerRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Defaults to 1.0 from the constructor; no range is enforced here.
     */
    public float getStickerScale() {
        return scale;
    }

    public void setStickerScale(float scale) {
        this.scale = scale;
    }
}
