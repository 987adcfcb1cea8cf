/*
 * Holds one titled group of recommended tours for the home page. Each RecTourItem carries its
 * price and discount as display strings and reuses TourBrief.ImageUrl for its pictures. Neither
 * class is Serializable, unlike TourBrief.
 */
package cn.sytevo.app.bean;

/**
 * 首页推荐线路分组
 */
public class RecTourBean {

	private String title;// 分组标题
	private RecTourItem[] list;// 分组内的线路

	public String getTitle() {
		return title;
	}

	public RecTourItem[] getList() {
		return list;
	}

	/**
	 * 推荐线路
	 */
	public static class RecTourItem {

		private int tour_id;// 线路ID
		private String name;// 名称
		private String discount;// 折扣
		private String soldprice_yuan;// 售价
		private String marketprice_yuan;// 市场价
		private TourBrief.ImageUrl[] tour_image_url;// 图片
		/**
		 * This is the only writable field; everything else comes with the loaded data.
		 */
		private int selection;// 所在分组的序号，由客户端设置

		public int getTour_id() {
			return tour_id;
		}

		public String getName() {
			return name;
		}

		public String getDiscount() {
			return discount;
		}

		public String getSoldprice_yuan() {
			return soldprice_yuan;
		}

		public String getMarketprice_yuan() {
			return marketprice_yuan;
		}

		public TourBrief.ImageUrl[] getTour_image_url() {
			return tour_image_url;
		}

		public int getSelection() {
			return selection;
		}

		public void setSelection(int selection) {
			this.selection = selection;
		}
	}
}
