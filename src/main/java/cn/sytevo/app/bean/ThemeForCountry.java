/*
 * Holds one theme with its cities for a country or continent. The selected flags on both levels
 * are not part of the loaded data but are set by client code, and ThemeCity exposes its flag only
 * through a setter.
 */
package cn.sytevo.app.bean;

/**
 * 国家（或大洲）下的主题及其城市
 */
public class ThemeForCountry {

	private int id;// 主题ID
	private String name;// 主题名称
	private ThemeCity[] list;// 城市列表
	private boolean selected;// 是否选中，由客户端设置

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ThemeCity[] getList() {
		return list;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 主题下的城市
	 */
	public static class ThemeCity {

		private int id;// 城市ID
		private String name;// 城市名称
		private boolean selected;// 是否选中，由客户端设置

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
