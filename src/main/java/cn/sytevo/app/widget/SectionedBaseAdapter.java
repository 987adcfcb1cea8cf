package cn.sytevo.app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections laid out flat for a list: each section gives one header row followed by
 * its item rows. Subclasses describe the sections; the list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** The section of a list row, header or item; 0 when the row is past the end. */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			start += getCountForSection(s) + 1;
			if (position < start) {
				return s;
			}
		}
		return 0;
	}

	/** The index of a list row inside its section, or -1 when the row is the section's header. */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + getCountForSection(s) + 1;
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			count += getCountForSection(s) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int inSection = getPositionInSectionForPosition(position);
		return inSection == -1 ? null : getItem(getSectionForPosition(position), inSection);
	}

	@Override
	public long getItemId(int position) {
		int inSection = getPositionInSectionForPosition(position);
		return inSection == -1 ? -1 : getItemId(getSectionForPosition(position), inSection);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getPositionInSectionForPosition(position) == -1 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		if (inSection == -1) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, inSection, convertView, parent);
	}
}
