package com.pb.spectrum.api.datetime;

import java.io.Serializable;
import java.time.LocalTime;

/**
 * A time of day (hour, minute, second, milli second) without date or time zone.
 */
@SuppressWarnings("serial")
public class Time implements Comparable<Time>, Serializable
{
	/**
	 * 86,400,000 milliseconds.
	 */
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private final LocalTime time;

	public Time(int hour, int minute, int second)
	{
		// Fields out of range throw DateTimeException, e.g. hour 24 or second 60.
		this.time = LocalTime.of(hour, minute, second);
	}

	/**
	 * @param millis milli seconds since the epoch (UTC); only the time of day is kept
	 */
	public Time(long millis)
	{
		// floorMod keeps the remainder in 0..86,399,999 even for negative input, e.g. -1 gives
		// 23:59:59.999. The largest nanosecond value, about 8.64e13, fits easily in a long.
		this.time = LocalTime.ofNanoOfDay(Math.floorMod(millis, MILLIS_PER_DAY) * 1000000L);
	}

	public int getHour()
	{
		return time.getHour();
	}

	public int getMinute()
	{
		return time.getMinute();
	}

	public int getSeconds()
	{
		return time.getSecond();
	}

	public long getMillisOfDay()
	{
		// Reverses the constructor scaling, e.g. 13:45:07 gives 49,507,000.
		return time.toNanoOfDay() / 1000000L;
	}

	@Override
	public int compareTo(Time other)
	{
		return time.compareTo(other.time);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Time && time.equals(((Time) other).time);
	}

	@Override
	public int hashCode()
	{
		return time.hashCode();
	}

	@Override
	public String toString()
	{
		return time.toString();
	}
}
