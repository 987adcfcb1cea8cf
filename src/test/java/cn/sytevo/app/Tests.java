package cn.sytevo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers shared by the job tests. */
public final class Tests {
	private Tests() {}

	/**
	 * Runs the main looper until cond holds: background requests post their answers there (~10 s at most). The clock
	 * moves on as real time does, so that layout passes and short delays run too.
	 */
	public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (!cond.getAsBoolean()) Thread.sleep(10);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}
}
