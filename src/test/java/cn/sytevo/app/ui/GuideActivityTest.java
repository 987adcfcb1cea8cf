/*
 * Drives GuideActivity under Robolectric with native graphics, so pixels read back from drawn
 * views carry real colours. start builds the activity and draws it for a while, and frames is the
 * clock for the whole file: it advances the main looper in 16 ms steps and redraws the decor view
 * at each step, which is what lets the pager's scroll settle. swipe sends touch events straight to
 * the pager. It samples the background mid-drag against both pages' colours with between, and
 * checks the landed page with near after release. The two tests chain swipe with dot and button
 * page by page.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sytevo.hk.R;

/** The five-page guide: swipes cross-fade the background and move the dot; the last page's button leaves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideActivityTest {
	/** The colours of the placeholder pictures appintro1..5. */
	private static final int[] PAGES = { 0x3f8fd2, 0x43a047, 0xf08c2e, 0x8e5bb5, 0xe8455f };
	private GuideActivity a;
	private ViewPager vp;

	private void start(Intent intent) {
		a = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		vp = a.findViewById(R.id.vp);
		frames(100);
	}

	/** Lets time pass while the screen draws its frames (the pager settles as it is drawn). */
	private void frames(int ms) {
		View root = a.getWindow().getDecorView();
		// The loop runs one frame per started 16 ms, so frames(100) draws 7 frames (t = 0, 16,
		// ..., 96), about 112 ms of looper time.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The background's colour. */
	private int background() {
		// The sample point (2, 2) lies inside the view, and the mask keeps only RGB so the alpha
		// byte never affects comparisons with PAGES.
		return draw(a.findViewById(R.id.img)).getPixel(2, 2) & 0xFFFFFF;
	}

	/** x of the indicator's pink (current) dot. */
	private int dot() {
		// Scans the middle row from the left and returns the first exactly matching pixel, so the
		// result is the dot's left edge, or -1 when no pixel matches.
		Bitmap b = draw(a.findViewById(R.id.indicator));
		for (int x = 0; x < b.getWidth(); x++)
			if (b.getPixel(x, b.getHeight() / 2) == 0xFFF85793)
				return x;
		return -1;
	}

	private static boolean near(int c, int page) {
		// Shifts 0, 8 and 16 pick blue, green and red; every channel must lie within 6 of the page
		// colour, which leaves slack for blending.
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((c >> s & 255) - (PAGES[page] >> s & 255)) > 6)
				return false;
		return true;
	}

	/** Strictly between the two pages' colours in every channel that differs. */
	private static boolean between(int c, int p, int q) {
		for (int s = 0; s < 24; s += 8) {
			int x = c >> s & 255, lo = Math.min(PAGES[p] >> s & 255, PAGES[q] >> s & 255),
					hi = Math.max(PAGES[p] >> s & 255, PAGES[q] >> s & 255);
			// Channels that differ by 20 or less are skipped, because a mix can't be told apart
			// there; the others must lie more than 5 inside the range. For pages 0 and 1, red
			// (0x3f against 0x43) is skipped, while blue runs from 0x47 to 0xd2 (71 to 210), so x
			// must be from 77 to 204.
			if (hi - lo > 20 && (x <= lo + 5 || x >= hi - 5))
				return false;
		}
		return true;
	}

	private void touch(int action, float x, long down) {
		// Every event of one gesture shares the same down time, so the pager reads them as one
		// drag; y is the pager's vertical middle.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, vp.getHeight() / 2f, 0);
		vp.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags half a page (to the next page when forward), checks the mixed background, lets go. */
	private void swipe(boolean forward) {
		int from = vp.getCurrentItem(), to = forward ? from + 1 : from - 1;
		// A forward drag starts at 90% of the width and moves left; a backward drag starts at 10%
		// and moves right.
		float w = vp.getWidth(), x = forward ? w * 0.9f : w * 0.1f;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, down);
		// Five moves of a tenth of the width each leave the finger half a page from its start
		// (0.9w to 0.4w going forward); the 10 ms idles give the moves distinct times.
		for (int k = 1; k <= 5; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(MotionEvent.ACTION_MOVE, x += forward ? -w * 0.1f : w * 0.1f, down);
		}
		// The check runs before ACTION_UP, while the pager is held between the two pages.
		assertTrue(Integer.toHexString(background()), between(background(), from, to));
		touch(MotionEvent.ACTION_UP, x, down);
		// A full second of frames lets the settle animation finish before the page index and
		// colour are checked.
		frames(1000);
		assertEquals(to, vp.getCurrentItem());
		assertTrue(Integer.toHexString(background()), near(background(), to));
	}

	/** The button of the page on screen, if it shows one. */
	private View button() {
		View shown = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			View b = vp.getChildAt(i).findViewById(R.id.vp_view_guide_btn);
			// The pager also keeps neighbouring pages as children; only the child whose left edge
			// equals the scroll offset is on screen, and isShown drops pages whose button is
			// hidden.
			if (vp.getChildAt(i).getLeft() == vp.getScrollX() && b.isShown())
				shown = b;
		}
		return shown;
	}

	@Test
	public void swipeThroughFivePagesAndEnterHome() {
		start(new Intent());
		assertTrue(near(background(), 0));
		int dot = dot();
		// Four forward swipes go from page 0 to page 4; before each swipe no button shows, and the
		// dot must move right every time.
		for (int page = 0; page < 4; page++) {
			assertNull(button());
			swipe(true);
			assertTrue(dot() > dot);
			dot = dot();
		}
		// Without a "from" extra, the last page's button starts HomeActivity and finishes the
		// guide.
		button().performClick();
		frames(1000);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backSwipeFadesBackAndButtonReturnsToCaller() {
		// With "from" set to "setting", the same button only finishes the activity and starts
		// nothing.
		start(new Intent().putExtra("from", "setting"));
		swipe(true);
		int dot = dot();
		swipe(false);
		assertTrue(near(background(), 0));
		assertTrue(dot() < dot);
		// After the back swipe the pager is on page 0 again, so four forward swipes reach the last
		// page.
		for (int page = 0; page < 4; page++)
			swipe(true);
		button().performClick();
		frames(1000);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
