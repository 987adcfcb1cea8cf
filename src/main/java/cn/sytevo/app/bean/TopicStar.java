/*
 * Holds one featured topic for display: id, image, title, description and the page address opened
 * for details, all read-only and Serializable.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;

/**
 * 推荐明星专题
 */
public class TopicStar implements Serializable {

	private static final long serialVersionUID = -1528640417913283317L;
	private int id;// 专题ID
	private String img_url;// 图片地址
	private String title;// 标题
	private String description;// 描述
	private String open_url;// 详情页地址

	public int getId() {
		return id;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getOpen_url() {
		return open_url;
	}
}
