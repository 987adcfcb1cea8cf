/*
 * Supplies a grid with four share options, each an icon and a label. getCount follows the icon
 * array, and getView inflates a new item for a position and fills it from the two arrays at that
 * index.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevo.hk.R;

/**
 * 分享弹窗
 */
public class ShareAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * imgIds and titles are parallel arrays: index i in one pairs with index i in the other, so
	 * both must keep the same length, since getCount uses only imgIds.
	 */
	private int[] imgIds = new int[] { R.drawable.pop_weibo,
			R.drawable.pop_wechat, R.drawable.pop_weichat_friend,
			R.drawable.pop_short_message };
	private String[] titles = new String[] { "微博", "微信", "朋友圈", "其他" };

	public ShareAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imgIds.length;
	}

	@Override
	public Object getItem(int arg0) {
		// No item object or id is given, so callers must go by the clicked position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 装载布局文件
		View view = inflater.inflate(R.layout.grideview_item_share, null);
		// 找到布局文件中的控件
		ImageView imageView = (ImageView) view.findViewById(R.id.img);
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		// 为控件赋值
		imageView.setImageResource(imgIds[position]);
		titleTextView.setText(titles[position]);
		// 返回view
		return view;
	}
}
