/*
 * Converts between xs:time values and Time by copying hour, minute and second; fractional seconds
 * are not carried either way.
 */
package com.pb.spectrum.api.datetime.jaxb;

import com.pb.spectrum.api.datetime.Time;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class TimeXmlAdapter extends XmlAdapter<XMLGregorianCalendar, Time>
{
	@Override
	public Time unmarshal(XMLGregorianCalendar xmlTime) throws Exception 
	{
		return new Time(xmlTime.getHour(), xmlTime.getMinute(), xmlTime.getSecond());
	}
	
	@Override
	public XMLGregorianCalendar marshal(Time time) throws Exception 
	{
        DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
        // The trailing zeros are milliseconds and a timezone offset in minutes, so output has no
        // fraction and a zero (UTC) offset.
        return dataTypeFactory.newXMLGregorianCalendarTime(time.getHour(), time.getMinute(), time.getSeconds(), 0, 0);
	}
}
