/*
 * Wraps one epoch-millisecond count; ordering, equality and hash all derive from that long alone,
 * so equal instants make equal objects. toString prints the value as ISO-8601 in UTC, so 0 gives
 * "1970-01-01T00:00:00Z".
 */
package com.pb.spectrum.api.datetime;

import java.io.Serializable;
import java.time.Instant;

/**
 * A point in time, held as milli seconds since the epoch (UTC).
 */
@SuppressWarnings("serial")
public class DateTime implements Comparable<DateTime>, Serializable
{
	private final long millis;

	public DateTime(long millis)
	{
		this.millis = millis;
	}

	public long getTimeInMilliSeconds()
	{
		return millis;
	}

	@Override
	public int compareTo(DateTime other)
	{
		return Long.compare(millis, other.millis);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof DateTime && millis == ((DateTime) other).millis;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(millis);
	}

	@Override
	public String toString()
	{
		return Instant.ofEpochMilli(millis).toString();
	}
}
