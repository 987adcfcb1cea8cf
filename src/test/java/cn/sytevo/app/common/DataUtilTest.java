package cn.sytevo.app.common;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

import cn.sytevo.app.bean.TourDetail;

public class DataUtilTest {

	private final TourDetail tourDetail = new TourDetail();

	/** today plus the given number of days, as yyyy-MM-dd */
	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	private TourDetail.RangeTime range(int from, int to) {
		TourDetail.RangeTime range = tourDetail.new RangeTime();
		range.setStartTime(day(from));
		range.setEndTime(day(to));
		return range;
	}

	@Test
	public void availableDatesAreSortedRangeDaysWithoutDisabledOnesOrTooEarlyOnes() {
		// overlapping ranges given out of order, two disabled days, booking two days ahead
		TourDetail.RangeTime[] available = { range(6, 8), range(-3, 3), range(2, 6) };
		TourDetail.RangeTime[] disabled = { range(4, 5) };
		ArrayList<String> dates = DataUtil.getAvailableDate(available, disabled, 2);
		assertEquals(Arrays.asList(day(2), day(3), day(6), day(7), day(8)), dates);
	}
}
