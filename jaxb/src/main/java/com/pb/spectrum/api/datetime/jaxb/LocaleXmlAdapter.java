/*
 * Maps java.util.Locale to the XML-bound Locale type and back by copying language, country and
 * variant; null maps to null in both directions.
 */
package com.pb.spectrum.api.datetime.jaxb;

import com.pb.spectrum.api.datetime.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocaleXmlAdapter extends XmlAdapter<Locale, java.util.Locale>
{
	@Override
	public Locale marshal(java.util.Locale locale) throws Exception
	{
		if (locale != null) {
			return new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant());
		}
		
		return null;
	}
	
	@Override
	public java.util.Locale unmarshal(Locale locale) throws Exception
	{
		// Null is passed through rather than building an empty locale.
		if (locale == null) 
		{
			return null;
		}
		
		return new java.util.Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant());
	}
}
