package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/** Stand-in for the SlideDateTimePicker library (not served by Maven Central): told the chosen date and time, or the cancel. */
public abstract class SlideDateTimeListener {
	public abstract void onDateTimeSet(Date date);

	public void onDateTimeCancel() {
	}
}
