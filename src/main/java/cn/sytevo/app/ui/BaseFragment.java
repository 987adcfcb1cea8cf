/*
 * Base fragment that keeps a page name set by its callers. Nothing in this class reads the name.
 */
package cn.sytevo.app.ui;

import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {

	private String fragMentName;

	/**
	 * 页面名称
	 */
	public void setFragMentName(String fragMentName) {
		this.fragMentName = fragMentName;
	}
}
