/*
 * A mutable bean of three strings with a no-argument constructor and setters, the shape JAXB
 * binds. Nothing is validated or normalized, and parts left unset stay null. It defines no equals,
 * so two instances compare by identity.
 */
package com.pb.spectrum.api.datetime;

/**
 * A locale (language, country, variant) in a form that JAXB can bind.
 */
public class Locale
{
	private String language;
	private String country;
	private String variant;

	public Locale()
	{
	}

	public Locale(String language, String country, String variant)
	{
		this.language = language;
		this.country = country;
		this.variant = variant;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getVariant()
	{
		return variant;
	}

	public void setVariant(String variant)
	{
		this.variant = variant;
	}
}
