/*
 * Holds one fetched week of a schedule: its day entries, any error messages, the update time and
 * the student's name. It implements Serializable so it can be stored in and read back from a
 * widget's saved week file, and getBundle with the Bundle constructor turns it into a Bundle and
 * back. ScheduleServiceAbstract builds an empty Week and adds a connection error to it when no
 * week is saved and there is no connection.
 */
package dk.elnolix.widget;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data Model for a week's schedule.
 */
public final class Week implements ScheduleData, Serializable {
	// Fixed, so that week files saved by earlier versions still load.
	private static final long serialVersionUID = 3366022490270481993L;

	/**
	 * Holds the day entries; getBundle casts each one to DayModel, so anything else added here
	 * makes that cast fail.
	 */
	private ArrayList days = new ArrayList();
	private ArrayList errorList = new ArrayList();
	private String updateTime;
	private String studentName;

	/**
	 * Fills the week with seven new empty Day entries, while the no-argument constructor leaves
	 * the list empty.
	 */
	public Week(byte i) {
		for(byte j = 0; j < 7; j++) {
			Day day = new Day();
			days.add(day);
		}
	}

	public Week(Bundle week) {
		fromBundle(week);
	}

	//Restores the week from a Bundle.
	private void fromBundle(Bundle week) {
		days = new ArrayList();
		// If the Bundle has no "daysArraySize" key, getInt yields 0, so the week ends up with no
		// days.
		int numberDays = week.getInt("daysArraySize");
		if (numberDays > 0) {
			for(int i = 0; i < numberDays; i++) {
				// Uses the same "day"+i keys that getBundle writes, so day i keeps its index
				// across the round trip.
				days.add(new Day(week.getBundle("day"+i)));
			}
		}
		errorList = new ArrayList(week.getStringArrayList("errorList"));
		updateTime = week.getString("updateTime");
		studentName = week.getString("studentName");
	}

	@Override
	public Bundle getBundle() {
		Bundle week = new Bundle();
		// When days is null the size key is left out, and reading the Bundle back gives an empty
		// day list.
		if (days != null) {
			week.putInt("daysArraySize", days.size());
			for(int i = 0; i < days.size(); i++) {
				week.putBundle("day"+i, ((DayModel) days.get(i)).getBundle());
			}
		}
		week.putStringArrayList("errorList", errorList);
		week.putString("updateTime", updateTime);
		week.putString("studentName", studentName);
		return week;
	}

	public Week() {
	}

	@Override
	public ArrayList getDays() {
		// Returns the live list, so changes a caller makes show up in this week.
		return this.days;
	}

	@Override
	public int getErrorCount() {
		return this.errorList.size();
	}

	@Override
	public String getUpdateTime() {
		return this.updateTime;
	}

	@Override
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String getStudentName() {
		return studentName;
	}

	@Override
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	@Override
	public String toString() {
		return "Week [daysArray=" + days + ", errorList=" + errorList.toString()
				+ ", updateTime=" + updateTime + ", studentName=" + studentName
				+ "]";
	}

	@Override
	public void setError(String error) {
		// Errors add up rather than replace each other; each call raises getErrorCount by one.
		errorList.add(error);
	}

	@Override
	public ArrayList getErrors() {
		return errorList;
	}

	/**
	 * Covers the same four fields as equals, so two equal weeks always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((days == null) ? 0 : days.hashCode());
		result = prime * result
				+ ((errorList == null) ? 0 : errorList.hashCode());
		result = prime * result
				+ ((studentName == null) ? 0 : studentName.hashCode());
		result = prime * result
				+ ((updateTime == null) ? 0 : updateTime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Week other = (Week) obj;
		if (days == null) {
			if (other.days != null) {
				return false;
			}
		} else if (!days.equals(other.days)) {
			return false;
		}
		if (errorList == null) {
			if (other.errorList != null) {
				return false;
			}
		} else if (!errorList.equals(other.errorList)) {
			return false;
		}
		if (studentName == null) {
			if (other.studentName != null) {
				return false;
			}
		} else if (!studentName.equals(other.studentName)) {
			return false;
		}
		if (updateTime == null) {
			if (other.updateTime != null) {
				return false;
			}
		} else if (!updateTime.equals(other.updateTime)) {
			return false;
		}
		return true;
	}
}
