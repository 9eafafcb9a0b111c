package com.pb.spectrum.api.datetime.jaxb;

import com.pb.spectrum.api.datetime.Time;

import java.util.Calendar;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter to map between JAXB Calendar and Spectrum API Time
 */
public class TimeCalendarAdapter extends XmlAdapter<Calendar, Time>
{
	@Override
	public Time unmarshal(Calendar calendar) throws Exception
	{
		// This is the whole instant, date part included, not milliseconds of day.
		return new Time(calendar.getTimeInMillis());
	}

	@Override
	public Calendar marshal(Time time) throws Exception
	{
	    // Values are marshalled as milli seconds since start of day.
        Calendar calendar = Calendar.getInstance();
        // The milliseconds are read as a UTC instant but the fields use the default zone. In
        // UTC-5, 3,600,000 ms gives 1969-12-31 20:00, which the next lines move to 1970-01-01
        // 20:00.
        calendar.setTimeInMillis(time.getMillisOfDay());

        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
	}
}
