package com.nortetix.lifehub.dreambook;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Edit state of one picture: the result size, the particle frame (1-9, 1 is empty), the frame
 * overlay (1-5, 0 is none) and the colour filter. Parcelled to and from the image editor and
 * saved with its DreamBookCell.
 */
public class ImageParams implements Parcelable {

	@Expose
	public int width;
	@Expose
	public int height;
	@Expose
	public int frame;
	@Expose
	public int overlay;
	/**
	 * Index into PreviewImageView's colour matrices, or -1 for none.
	 */
	@Expose
	public int colorMatrix = -1;
	/**
	 * Tint colour, or 0 for none. Only used when there is no colour matrix.
	 */
	@Expose
	public int color;

	public ImageParams() {
	}

	private ImageParams(Parcel in) {
		width = in.readInt();
		height = in.readInt();
		frame = in.readInt();
		overlay = in.readInt();
		colorMatrix = in.readInt();
		color = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(frame);
		dest.writeInt(overlay);
		dest.writeInt(colorMatrix);
		dest.writeInt(color);
	}

	public static final Parcelable.Creator<ImageParams> CREATOR = new Parcelable.Creator<ImageParams>() {
		public ImageParams createFromParcel(Parcel in) {
			return new ImageParams(in);
		}

		public ImageParams[] newArray(int size) {
			return new ImageParams[size];
		}
	};
}
