/*
 * Holds a package's price and allowed head-count range for each of five crowd kinds, all as
 * strings. A range such as "1-9" has to be split on '-' by the caller to get its minimum and
 * maximum. Only getters exist.
 */
package cn.sytevo.app.bean;

/**
 * 套餐各人群的价格及人数范围（范围如 "1-9"）
 */
public class SkuPrice {

	private String adult_price;// 成人价
	private String adult_range;
	private String child_price;// 儿童价
	private String child_range;
	private String baby_price;// 婴儿价
	private String baby_range;
	private String older_price;// 老人价
	private String older_range;
	private String visitor_price;// 不限年龄价
	private String visitor_range;

	public String getAdult_price() {
		return adult_price;
	}

	public String getAdult_range() {
		return adult_range;
	}

	public String getChild_price() {
		return child_price;
	}

	public String getChild_range() {
		return child_range;
	}

	public String getBaby_price() {
		return baby_price;
	}

	public String getBaby_range() {
		return baby_range;
	}

	public String getOlder_price() {
		return older_price;
	}

	public String getOlder_range() {
		return older_range;
	}

	public String getVisitor_price() {
		return visitor_price;
	}

	public String getVisitor_range() {
		return visitor_range;
	}
}
