/*
 * Holds one icon's size class, id, checksum, bitmap and cached flag, and carries them across
 * Android parcels. writeToParcel and the CREATOR's createFromParcel must stay in step. Both handle
 * the fields in the order dimension, id, checksum, bitmap, cached flag, so adding or reordering a
 * field means editing both sides.
 */
package com.nd.commplatform.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class NdIcon implements Parcelable {
	public static final int ICON_DIMENSION_TINY = 0;
	public static final int ICON_DIMENSION_SMALL = 1;
	public static final int ICON_DIMENSION_MIDDLE = 2;
	public static final int ICON_DIMENSION_BIG = 3;
	public static final String CHECKSUM_null = "ffffffffffffffffffffffffffffffff";

	/**
	 * Starts at the small size class. setDimension only ever changes it to one of the four
	 * ICON_DIMENSION constants.
	 */
	private int dimension = ICON_DIMENSION_SMALL;
	private String iconId;
	private String checkSum;
	private Bitmap img;
	/**
	 * Starts true. The parcel carries it as an int: 1 for true, 0 for false.
	 */
	private boolean cached = true;

	public static final Creator<NdIcon> CREATOR = new Creator<NdIcon>() {

		@Override
		public NdIcon createFromParcel(Parcel source) {
			NdIcon ndIcon = new NdIcon();
			ndIcon.dimension = source.readInt();
			ndIcon.iconId = source.readString();
			ndIcon.checkSum = source.readString();
			// The bitmap travels as a nested Parcelable, so a null img written by writeToParcel is
			// read back as null.
			ndIcon.img = source.readParcelable(Bitmap.class.getClassLoader());
			ndIcon.cached = (source.readInt() != 0);
			return ndIcon;
		}

		@Override
		public NdIcon[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public int getDimension() {
		return dimension;
	}

	public String getId() {
		return iconId;
	}

	public Bitmap getImg() {
		return img;
	}

	public boolean isCached() {
		return cached;
	}

	/**
	 * @param isCached
	 *            the cached to set
	 */
	public void setCached(boolean isCached) {
		this.cached = isCached;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public void setDimension(int dimension) {
		// A value outside 0..3 matches no case and is ignored, keeping the previous size. For
		// example, setDimension(7) after setDimension(2) leaves 2.
		switch (dimension) {
		case ICON_DIMENSION_BIG:
		case ICON_DIMENSION_MIDDLE:
		case ICON_DIMENSION_SMALL:
		case ICON_DIMENSION_TINY:
			this.dimension = dimension;
			break;
		}
	}

	public void setId(String iconId) {
		this.iconId = iconId;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dimension);
		dest.writeString(iconId);
		dest.writeString(checkSum);
		dest.writeParcelable(img, 0);
		dest.writeInt(cached ? 1 : 0);
	}
}
