package com.g1.dcg.component;

import com.g1.dcg.component.Expirable.STATUS;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType
@SuppressWarnings("serial")
public class ExpirationInfo implements Comparable<ExpirationInfo>, Serializable {
	/**
	 * Null means this info has no expiry of its own, and only nested infos decide status and days
	 * left.
	 */
	private Date date = null;
	private String name;
	private int warningPeriod = 0; // Number of days preceding the expiration date when a status of WARNING should be returned.
	/**
	 * When false, isFatallyExpired treats this info's own expiry as OKAY. check() still reports
	 * EXPIRED either way.
	 */
	private boolean expirationFatal = true;

	/**
	 * Ordered by compareTo, so entries with the more severe status at insertion come first.
	 */
	private Set<ExpirationInfo> infos = new TreeSet<ExpirationInfo>();

	public ExpirationInfo() {
		this.date = null;
		this.name = "";
	}

	public ExpirationInfo(String name) {
		this.date = null;
		this.name = name;
	}

	public ExpirationInfo(String name, Date date) {
		this.date = date;
		this.name = name;
	}

	public ExpirationInfo(String name, Date date, int warningPeriod) {
		this.date = date;
		this.name = name;
		this.warningPeriod = warningPeriod;
	}

	@XmlElement(name = "expiry_date")
	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	@XmlElement(name = "component_name")
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@XmlElement(name = "status")
	public STATUS getStatus() {
		return check();
	}

	/**
	 * @return Status based on expiration and warning period settings.
	 */
	public STATUS check() {
		return check(this.warningPeriod);
	}
	
	/**
	 * @return true if ExpirationInfo is expired and is fatal
	 */
	public boolean isFatallyExpired() {
		// Nested infos apply their own expirationFatal flag, so one fatal expired child makes the
		// whole tree fatally expired.
		return check(this.warningPeriod, true) == STATUS.EXPIRED;
	}

	/**
	 * @param warningPeriod specify the number of days preceding the expiration date when a status of WARNING should be returned
	 * @return Status based on expiration date.
	 */
	public STATUS check(int warningPeriod) {
		// Stores the given period as this info's warning period, and on every nested info too.
		return check(warningPeriod, false);
	}
	
	/**
	 * Result is the most severe status of this info and all nested infos.
	 */
	private STATUS check(int warningPeriod, boolean ignoreExpirationFatal) {
	  boolean expiredOK = ignoreExpirationFatal && !this.expirationFatal;
		setWarningPeriod(warningPeriod);
		STATUS status = STATUS.OKAY;

		if (this.date != null) {
			Calendar now = Calendar.getInstance();
			com.pb.spectrum.api.datetime.Date startDate = new com.pb.spectrum.api.datetime.Date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)); // get today in spectrum date, month is 0 indexed
			Calendar then = Calendar.getInstance();
			then.setTime(this.date);
			com.pb.spectrum.api.datetime.Date endDate = new com.pb.spectrum.api.datetime.Date(then.get(Calendar.YEAR), then.get(Calendar.MONTH) + 1, then.get(Calendar.DATE)); // get the expiration date in spectrum date, month is 0 indexed

			// Zero or less, today included, counts as expired. With a period of 30: 31 days left
			// is OKAY, 30 is WARNING, 0 is EXPIRED.
			long daysToExpire = startDate.daysBetween(endDate);
			if (daysToExpire <= 0L) {
				status = expiredOK ? STATUS.OKAY : STATUS.EXPIRED; // this component has expired
			} else if (daysToExpire <= warningPeriod) {
				status = STATUS.WARNING;
			} else { // daysToExpire > warningPeriod, means it won't expire until after the warning period
				status = STATUS.OKAY;
			}
		}

		// A lower ordinal is more severe, so EXPIRED beats WARNING and WARNING beats OKAY.
		for (ExpirationInfo info : this.infos) {
			STATUS infoStatus = info.check(warningPeriod, ignoreExpirationFatal);
			if (status.compareTo(infoStatus) > 0)
				status = infoStatus;
		}

		return status;
	}

	@Override
	public int compareTo(ExpirationInfo ex) {
		// Orders by current status first, EXPIRED before OKAY, then by earlier expiry date.
		int result = check().compareTo(ex.check());

		if (result == 0 && this.date != null && ex.getDate() != null)
			result = this.date.compareTo(ex.getDate());

		if (result == 0)
			result = this.warningPeriod - ex.getDaysToExpire();

		// treeset won't take a compareTo result of '0'
		if (result == 0)
			result = -1;
		return result;

	}

	/**
	 * Exposes the nested infos as an array for XML binding.
	 */
	@XmlElementWrapper(name = "expiration_infos")
	public ExpirationInfo[] getExpirationInfo() {
		return this.infos.toArray(new ExpirationInfo[this.infos.size()]);
	}

	public void setExpirationInfo(ExpirationInfo[] list) {
		// Rebuilds the set from the array, so entries are reordered by compareTo.
		this.infos = new TreeSet<ExpirationInfo>(Arrays.asList(list));
	}

	public void add(ExpirationInfo info) {
		if (info != null)
			this.infos.add(info);
	}

	@XmlElement(name = "daysToExpire")
	public int getDaysToExpire() {
		// -1 means no date here or in any nested info. A past expiry reports 0, never a negative
		// count.
		int daysToExpire = -1;
		if (this.date != null) {
			Calendar now = Calendar.getInstance();
			com.pb.spectrum.api.datetime.Date startDate = new com.pb.spectrum.api.datetime.Date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)); // get today in spectrum date, month is 0 indexed
			Calendar then = Calendar.getInstance();
			then.setTime(this.date);
			com.pb.spectrum.api.datetime.Date endDate = new com.pb.spectrum.api.datetime.Date(then.get(Calendar.YEAR), then.get(Calendar.MONTH) + 1, then.get(Calendar.DATE)); // get the expiration date in spectrum date, month is 0 indexed
			daysToExpire = startDate.daysBetween(endDate);

			if (daysToExpire <= 0)
				daysToExpire = 0;
		}

		for (ExpirationInfo info : this.infos) {
			int infoDaysToExpire = info.getDaysToExpire();
			// A -1 so far is replaced by any nested value; otherwise the smaller count wins.
			if (daysToExpire == -1 || infoDaysToExpire < daysToExpire)
				daysToExpire = infoDaysToExpire;
		}
		return daysToExpire;
	}

	public int getWarningPeriod() {
		return this.warningPeriod;
	}

	public void setWarningPeriod(int warningPeriod) {
		this.warningPeriod = warningPeriod;
	}

	public void setExpirationFatal(boolean expirationFatal) {
	  this.expirationFatal = expirationFatal;
	}
	
	/**
	 * Only get components that are warning/expired status.
	 */
	public ExpirationInfo removeOkay() {
		ExpirationInfo result = null;
		// Returns null when the whole tree is OKAY; otherwise a copy keeping only non-OKAY
		// branches. The copy gets the default expirationFatal of true.
		if (this.check() != STATUS.OKAY) {
			result = new ExpirationInfo(this.name, this.date, this.warningPeriod);

			for (ExpirationInfo info : this.infos) {
				ExpirationInfo newInfo = info.removeOkay();
				if (newInfo != null)
					result.add(newInfo);
			}
		}
		return result;
	}

}
