/*
 * Carries a merchant's id, name, address, image and coordinates between screens as a Parcelable.
 * The four strings are written first, then latitude and longitude as doubles. CREATOR reads them
 * back in the same order, so a new field must go in the same place in both methods.
 */
package com.welritra.quhao.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商家位置信息，以 "merchant" 传给 MerchantLBSActivity
 */
public class MerchantData implements Parcelable {

	private String id;
	private String name;
	private String address;
	private String merchantImage;
	/**
	 * Coordinates are plain doubles that stay 0.0 when not set; nothing here checks their range.
	 */
	private double lat;
	private double lng;

	public MerchantData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMerchantImage() {
		return merchantImage;
	}

	public void setMerchantImage(String merchantImage) {
		this.merchantImage = merchantImage;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel.writeString accepts null, so unset string fields come back as null after the
		// round trip.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(merchantImage);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}

	public static final Parcelable.Creator<MerchantData> CREATOR = new Parcelable.Creator<MerchantData>() {
		public MerchantData createFromParcel(Parcel source) {
			MerchantData data = new MerchantData();
			// Read order mirrors writeToParcel; swapping the two readDouble lines would silently
			// swap latitude and longitude.
			data.id = source.readString();
			data.name = source.readString();
			data.address = source.readString();
			data.merchantImage = source.readString();
			data.lat = source.readDouble();
			data.lng = source.readDouble();
			return data;
		}

		public MerchantData[] newArray(int size) {
			return new MerchantData[size];
		}
	};
}
