/*
 * Converts between xs:date values and the Spectrum Date type by copying year, month and day field
 * by field in each direction.
 */
package com.pb.spectrum.api.datetime.jaxb;

import com.pb.spectrum.api.datetime.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB Adaptor to map between xs:date and Spectrum API Date 
 */
public class DateXmlAdapter extends XmlAdapter<XMLGregorianCalendar, Date> 
{
	@Override
	public Date unmarshal(XMLGregorianCalendar xmlDate) throws Exception
	{
		return new Date(xmlDate.getYear(), xmlDate.getMonth(), xmlDate.getDay());
	}

	@Override
	public XMLGregorianCalendar marshal(Date date) throws Exception
	{
        DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
        // The trailing 0 is the timezone offset in minutes, so every marshalled date carries a
        // zero (UTC) offset; a new factory is created on each call.
        return dataTypeFactory.newXMLGregorianCalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0);
	}
}
