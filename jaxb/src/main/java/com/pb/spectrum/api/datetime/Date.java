package com.pb.spectrum.api.datetime;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/**
 * A calendar date (year, month 1-12, day of month) without time of day or time zone.
 */
@SuppressWarnings("serial")
public class Date implements Comparable<Date>, Serializable
{
	private final LocalDate date;

	/**
	 * LocalDate.of throws DateTimeException for an invalid date such as month 13 or February 30.
	 */
	public Date(int year, int month, int day)
	{
		this.date = LocalDate.of(year, month, day);
	}

	public int getYear()
	{
		return date.getYear();
	}

	public int getMonth()
	{
		return date.getMonthValue();
	}

	public int getDay()
	{
		return date.getDayOfMonth();
	}

	/**
	 * @return whole days from this date to the other date, negative when the other date is earlier
	 */
	public int daysBetween(Date other)
	{
		return (int) ChronoUnit.DAYS.between(date, other.date);
	}

	/**
	 * @return milli seconds since the epoch at the start of this date in UTC
	 */
	public long getTimeInMilliSeconds()
	{
		// Midnight UTC, not local midnight, so the value does not depend on the server's time
		// zone.
		return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	@Override
	public int compareTo(Date other)
	{
		// Chronological order, consistent with equals.
		return date.compareTo(other.date);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Date && date.equals(((Date) other).date);
	}

	@Override
	public int hashCode()
	{
		// Equal dates give equal hashes, so a Date works as a map key.
		return date.hashCode();
	}

	@Override
	public String toString()
	{
		// ISO form, year-month-day with zero-padded month and day.
		return date.toString();
	}
}
