package com.pb.spectrum.api.datetime.jaxb;

import com.pb.spectrum.api.datetime.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter to map between JAXB Calendar and Spectrum API DateTime
 */
public class DateTimeCalendarAdapter extends XmlAdapter<Calendar, DateTime>
{
	@Override
	public DateTime unmarshal(Calendar calendar) throws Exception
	{
		// getTimeInMillis gives the absolute instant, so any offset on the input is folded into
		// it.
		return new DateTime(calendar.getTimeInMillis());
	}

	@Override
	public Calendar marshal(DateTime dateTime) throws Exception
	{
		// Always marshalled in UTC
		Calendar calendar = Calendar.getInstance();
		// The zone changes only how the calendar's fields are read and written, not the instant,
		// so the output always carries a UTC offset.
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(dateTime.getTimeInMilliSeconds());
		return calendar;
	}
}
