/*
 * Holds one home-page carousel image. type is a string, with "1" pairing with tourId and "2" with
 * open_url, so it must be compared as text, not as a number.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class RotationImgBean implements Serializable {

	private static final long serialVersionUID = 7310262871245009411L;
	private String img_url;// 图片地址
	private String type;// 1 打开线路详情，2 打开网页
	private String tourId;// 线路ID
	private String open_url;// 网页地址

	public String getImg_url() {
		return img_url;
	}

	public String getType() {
		return type;
	}

	public String getTourId() {
		return tourId;
	}

	public String getOpen_url() {
		return open_url;
	}
}
