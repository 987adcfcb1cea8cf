/*
 * Checks two widgets with Robolectric on a plain Application, so the app's own application class
 * is not started. One test builds a SectionedBaseAdapter from fixed section sizes and checks how
 * flat list rows map back to a section and an index within it. The other lays out a
 * ScrollSelectionView and feeds it raw touch events. It then checks which choice ends up selected
 * and which positions the listener heard.
 */
package cn.sytevo.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules that the country index and the booking form rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

	/** Sections of 3, 0 and 2 items: each gives a header row, then its items. */
	@Test
	public void sectionedAdapterMapsListRowsToSectionAndRow() {
		// Only the section count and sizes are real; items, ids and views are left null or 0
		// because the list is never drawn.
		SectionedBaseAdapter adapter = new SectionedBaseAdapter() {
			final int[] sizes = { 3, 0, 2 };

			public Object getItem(int section, int position) {
				return null;
			}

			public long getItemId(int section, int position) {
				return 0;
			}

			public int getSectionCount() {
				return sizes.length;
			}

			public int getCountForSection(int section) {
				return sizes[section];
			}

			public View getItemView(int section, int position, View convertView, ViewGroup parent) {
				return null;
			}

			public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
				return null;
			}
		};
		// Row 0 is section 0's header and rows 1 to 3 are its items 0 to 2. Row 4 is the header of
		// the empty section 1, row 5 is section 2's header, and rows 6 and 7 are its items; -1
		// marks a header. That gives 8 rows: 3 headers and 5 items.
		int[] sections = { 0, 0, 0, 0, 1, 2, 2, 2 };
		int[] rows = { -1, 0, 1, 2, -1, -1, 0, 1 };
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < sections.length; i++) {
			assertEquals("section of row " + i, sections[i], adapter.getSectionForPosition(i));
			assertEquals("index of row " + i, rows[i], adapter.getPositionInSectionForPosition(i));
		}
	}

	/** A tap or a drag past either end selects the first or the last choice, and says so. */
	@Test
	public void selectionStaysWithinChoices() {
		ScrollSelectionView view = new ScrollSelectionView(RuntimeEnvironment.getApplication(), null);
		// Given a parent and a 400 by 60 layout, so x positions map onto the three choices: 0 is
		// the left edge and 399 the right.
		new FrameLayout(view.getContext()).addView(view);
		view.layout(0, 0, 400, 60);
		view.setData(new String[] { "0", "1", "2" });
		final List<Integer> told = new ArrayList<Integer>();
		view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				told.add(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A tap at the right edge picks the last choice, position 2.
		touch(view, MotionEvent.ACTION_DOWN, 399);
		touch(view, MotionEvent.ACTION_UP, 399);
		assertEquals("2", view.getSelectedItem());

		// A drag rightwards across the whole width runs past the start of the list and stops at
		// the first choice.
		touch(view, MotionEvent.ACTION_DOWN, 0);
		touch(view, MotionEvent.ACTION_MOVE, 200);
		touch(view, MotionEvent.ACTION_MOVE, 399);
		touch(view, MotionEvent.ACTION_UP, 399);
		assertEquals("0", view.getSelectedItem());
		// Each change was reported once and in order: the tap's 2, then the drag's 0, with nothing
		// reported in between.
		assertEquals("[2, 0]", told.toString());
	}

	/**
	 * Builds an event halfway down the 60-pixel view, with down and event times 0 and no meta
	 * state, and hands it straight to onTouchEvent.
	 */
	private static void touch(View view, int action, float x) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
	}
}
