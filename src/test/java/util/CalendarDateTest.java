package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class CalendarDateTest {

	/** Dates of the same day are equal and hash alike; null and other types are not equal. */
	@Test
	void sameDayIsEqualInAndOutOfHashSets() {
		CalendarDate today = new CalendarDate();
		CalendarDate again = new CalendarDate();
		assertEquals(today, again);
		assertTrue(Collections.singleton(today).contains(again));
		assertFalse(today.equals(null));
		assertFalse(today.equals(CalendarDate.formatCalendar(java.util.Calendar.getInstance())));
	}
}
