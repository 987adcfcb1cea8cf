/*
 * Describes a continent and the countries under it. Server fields have getters only, while
 * CountryBean also has setters for pinyin and typeId, the two values this code expects the client
 * to fill in after loading. Both classes are Serializable, so a continent with its whole country
 * array can be passed as one object.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 大洲及其国家
 */
public class ContinentBean implements Serializable {

	private static final long serialVersionUID = -8069353307409634162L;
	private int id;// 大洲ID
	private String continentNameCh;// 大洲中文名
	/**
	 * The getter returns this array itself, so changes to its elements are seen through every
	 * reference to the bean.
	 */
	private CountryBean[] countryList;// 国家列表

	public int getId() {
		return id;
	}

	public String getContinentNameCh() {
		return continentNameCh;
	}

	public CountryBean[] getCountryList() {
		return countryList;
	}

	/**
	 * 国家
	 */
	public static class CountryBean implements Serializable {

		private static final long serialVersionUID = 2950471538946112806L;
		private int id;// 国家ID
		private int parentId;// 所属大洲ID
		private String countryNameCh;// 中文名
		private String countryNameEn;// 英文名
		private String countryImgUrl;// 图片地址
		private int tourNum;// 线路数
		private String pinyin;// 拼音，由客户端设置
		private int typeId;// 所在大洲的序号，由客户端设置

		public int getId() {
			return id;
		}

		public int getParentId() {
			return parentId;
		}

		public String getCountryNameCh() {
			return countryNameCh;
		}

		public String getCountryNameEn() {
			return countryNameEn;
		}

		public String getCountryImgUrl() {
			return countryImgUrl;
		}

		public int getTourNum() {
			return tourNum;
		}

		public String getPinyin() {
			return pinyin;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}

		public int getTypeId() {
			return typeId;
		}

		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}
	}
}
