package com.nortetix.lifehub.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the items whose pictures live in the assets. mContext is not serialized, so items built
 * by Gson get it back through setContext.
 */
public class AssetsItem {

	protected transient Context mContext;

	public AssetsItem(Context context) {
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when the asset is missing or can't be decoded.
	 */
	public Bitmap getBitmapFromAsset(String path) {
		try {
			InputStream is = mContext.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("AssetsItem", "Can't open asset " + path);
			return null;
		}
	}
}
