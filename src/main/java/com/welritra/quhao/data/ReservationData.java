/*
 * Flattens one queue reservation into twelve strings and three flags so it can travel in an Intent
 * as a Parcelable. Fields are public and mostly set through setters; only seatNumber, myNumber,
 * currentNumber and beforeYou have getters. writeToParcel and CREATOR share one fixed order: the
 * twelve strings, then a single boolean array holding valid, isCommented and yidiancai.
 */
package com.welritra.quhao.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ReservationVO 的可打包副本，以 "rvo" 传给号码页（MyReservationActivity 等）
 */
public class ReservationData implements Parcelable {

	public String rId;
	public String accountId;
	public String merchantId;
	public String merchantName;
	public String merchantAddress;
	public String merchantImage;
	/**
	 * Seat, number and count values are kept as strings, just as the caller sets them; nothing
	 * here parses or checks them.
	 */
	public String seatNumber;
	public String myNumber;
	public String currentNumber;
	public String beforeYou;
	public String status;
	public String zhifuzhuangtai;
	public boolean valid;
	public boolean isCommented;
	public boolean yidiancai;

	public ReservationData() {
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public void setMerchantImage(String merchantImage) {
		this.merchantImage = merchantImage;
	}

	public String getSeatNumber() {
		return seatNumber;
	}

	public void setSeatNumber(String seatNumber) {
		this.seatNumber = seatNumber;
	}

	public String getMyNumber() {
		return myNumber;
	}

	public void setMyNumber(String myNumber) {
		this.myNumber = myNumber;
	}

	public String getCurrentNumber() {
		return currentNumber;
	}

	public void setCurrentNumber(String currentNumber) {
		this.currentNumber = currentNumber;
	}

	public String getBeforeYou() {
		return beforeYou;
	}

	public void setBeforeYou(String beforeYou) {
		this.beforeYou = beforeYou;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setZhifuzhuangtai(String zhifuzhuangtai) {
		this.zhifuzhuangtai = zhifuzhuangtai;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * The setter name drops the "is" but writes the isCommented field.
	 */
	public void setCommented(boolean isCommented) {
		this.isCommented = isCommented;
	}

	public void setYidiancai(boolean yidiancai) {
		this.yidiancai = yidiancai;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rId);
		dest.writeString(accountId);
		dest.writeString(merchantId);
		dest.writeString(merchantName);
		dest.writeString(merchantAddress);
		dest.writeString(merchantImage);
		dest.writeString(seatNumber);
		dest.writeString(myNumber);
		dest.writeString(currentNumber);
		dest.writeString(beforeYou);
		dest.writeString(status);
		dest.writeString(zhifuzhuangtai);
		// The three flags go into one array whose element order defines them; CREATOR reads them
		// back by index, e.g. index 1 is isCommented.
		dest.writeBooleanArray(new boolean[] { valid, isCommented, yidiancai });
	}

	public static final Parcelable.Creator<ReservationData> CREATOR = new Parcelable.Creator<ReservationData>() {
		public ReservationData createFromParcel(Parcel source) {
			ReservationData data = new ReservationData();
			data.rId = source.readString();
			data.accountId = source.readString();
			data.merchantId = source.readString();
			data.merchantName = source.readString();
			data.merchantAddress = source.readString();
			data.merchantImage = source.readString();
			data.seatNumber = source.readString();
			data.myNumber = source.readString();
			data.currentNumber = source.readString();
			data.beforeYou = source.readString();
			data.status = source.readString();
			data.zhifuzhuangtai = source.readString();
			// Indices must match the write order: 0 valid, 1 isCommented, 2 yidiancai. The written
			// array always has length 3, so all three indices exist.
			boolean[] flags = source.createBooleanArray();
			data.valid = flags[0];
			data.isCommented = flags[1];
			data.yidiancai = flags[2];
			return data;
		}

		public ReservationData[] newArray(int size) {
			return new ReservationData[size];
		}
	};
}
