/*
 * Round-trips a bean with one field per adapter through a JAXB marshaller and unmarshaller, then
 * checks that each value comes back equal. Only the date and time fields also have their written
 * XML text asserted. The other fields are checked only for equality after the round trip.
 */
package com.pb.spectrum.api.datetime.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.Test;

public class AdaptersTest
{
	@XmlRootElement
	public static class Bean
	{
		/**
		 * With these schema type hints the fields are written as xs:date and xs:time; the asserted
		 * strings below show a Z zone suffix, and milliseconds on the time.
		 */
		@XmlJavaTypeAdapter(DateXmlAdapter.class) @XmlSchemaType(name = "date")
		public Date date;
		@XmlJavaTypeAdapter(TimeXmlAdapter.class) @XmlSchemaType(name = "time")
		public Time time;
		@XmlJavaTypeAdapter(TimeCalendarAdapter.class)
		public Time timeCalendar;
		@XmlJavaTypeAdapter(DateTimeCalendarAdapter.class)
		public DateTime dateTime;
		@XmlJavaTypeAdapter(LocaleXmlAdapter.class)
		public Locale locale;
	}

	@Test
	public void roundTripsEveryAdapter() throws Exception
	{
		Bean bean = new Bean();
		// The month here is 1-based, as the expected text 2024-02-29 below shows.
		bean.date = new Date(2024, 2, 29);
		bean.time = new Time(13, 45, 7);
		bean.timeCalendar = new Time(23, 59, 58);
		// The milliseconds part is 123, so the equality check also covers sub-second precision.
		bean.dateTime = new DateTime(1718000000123L);
		// The variant is an empty string, and the locale must come back equal to fr_CA.
		bean.locale = new Locale("fr", "CA", "");

		JAXBContext context = JAXBContext.newInstance(Bean.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(bean, xml);
		assertTrue(xml.toString(), xml.toString().contains("<date>2024-02-29Z</date>"));
		assertTrue(xml.toString(), xml.toString().contains("<time>13:45:07.000Z</time>"));

		Bean back = (Bean) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
		assertEquals(bean.date, back.date);
		assertEquals(bean.time, back.time);
		assertEquals(bean.timeCalendar, back.timeCalendar);
		assertEquals(bean.dateTime, back.dateTime);
		assertEquals(bean.locale, back.locale);
	}
}
