/*
 * Holds one entry of a tour list, with prices and discount kept as display strings; only a status
 * of 2 has a stated meaning, sold out. ImageUrl pairs a picture address with its title and is
 * shared with RecTourBean's items.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 线路列表项
 */
public class TourBrief implements Serializable {

	private static final long serialVersionUID = 3816390731594472117L;
	private int tour_id;// 线路ID
	private String name;// 名称
	private int status;// 状态，2 为已售罄
	private String soldprice_yuan;// 售价
	private String marketprice_yuan;// 市场价
	private String discount;// 折扣
	/**
	 * Returned as the same array, so element changes are shared with every holder.
	 */
	private ImageUrl[] tour_image_url;// 图片

	public int getTour_id() {
		return tour_id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public String getSoldprice_yuan() {
		return soldprice_yuan;
	}

	public String getMarketprice_yuan() {
		return marketprice_yuan;
	}

	public String getDiscount() {
		return discount;
	}

	public ImageUrl[] getTour_image_url() {
		return tour_image_url;
	}

	/**
	 * 图片地址及标题
	 */
	public static class ImageUrl implements Serializable {

		private static final long serialVersionUID = -6602531927346307853L;
		private String url;
		private String title;

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}
	}
}
