/*
 * Holds one editable price row for the order page: crowd type, display name, price string, chosen
 * count and its allowed minimum and maximum. Being Parcelable, rows can be put into an Intent or
 * Bundle. writeToParcel and the private Parcel constructor handle the six fields in one fixed
 * order, and CREATOR ties the two together.
 */
package cn.sytevo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下单页的价格行：人群类型（1 成人，2 儿童，3 婴儿，4 老人，5 不限年龄）、单价及可选人数
 */
public class SkuListItem implements Parcelable {

	private int type;
	private String name;
	private String price;
	private int count;
	private int minimumCount;
	private int maximumCount;

	public SkuListItem() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly (int, String, String, int, int, int). Adding
	 * or moving a field in one place without the other shifts every later value.
	 */
	private SkuListItem(Parcel in) {
		type = in.readInt();
		name = in.readString();
		price = in.readString();
		count = in.readInt();
		minimumCount = in.readInt();
		maximumCount = in.readInt();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMinimumCount() {
		return minimumCount;
	}

	public void setMinimumCount(int minimumCount) {
		this.minimumCount = minimumCount;
	}

	public int getMaximumCount() {
		return maximumCount;
	}

	public void setMaximumCount(int maximumCount) {
		this.maximumCount = maximumCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeInt(count);
		dest.writeInt(minimumCount);
		dest.writeInt(maximumCount);
	}

	public static final Parcelable.Creator<SkuListItem> CREATOR = new Parcelable.Creator<SkuListItem>() {
		@Override
		public SkuListItem createFromParcel(Parcel in) {
			return new SkuListItem(in);
		}

		@Override
		public SkuListItem[] newArray(int size) {
			return new SkuListItem[size];
		}
	};
}
