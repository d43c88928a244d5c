/*
 * Keeps the time zone and carrier lists together with maps from numeric id to entry, so names can
 * be looked up by id once the init methods have run.
 */
package com.oblera.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings {
    private HashMap<Integer, TimeZone> timeZones = new HashMap<>();
    private HashMap<Integer, Carrier> carriers = new HashMap<>();
    private ArrayList<TimeZone> arrTimeZone;
    private ArrayList<Carrier> arrCarriers;

	/**
	 * The map is not cleared, so ids from earlier calls stay in it; when an id repeats, the last
	 * entry wins.
	 */
	public void initTimeZones(ArrayList<TimeZone> arrTimeZone) {
        this.arrTimeZone = arrTimeZone;
		for (TimeZone timeZone : arrTimeZone) {
			this.timeZones.put(timeZone.getId(), timeZone);
		}

	}

	public HashMap<Integer, TimeZone> getTimeZones() {
		return this.timeZones;
	}

	public ArrayList<TimeZone> getTimeZonesArray() {
		return this.arrTimeZone;
	}

	public String getTimeZone(int key) {
		TimeZone timeZone = this.timeZones.get(key);

		return timeZone != null ? timeZone.getName() : null;
	}

	public void initCarrier(ArrayList<Carrier> arrCarrier) {
	    this.arrCarriers = arrCarrier;
		for (Carrier carrier : this.arrCarriers) {
			// Carrier ids are strings and are parsed here; a non-numeric id throws
			// NumberFormatException and stops the loop.
			this.carriers.put(Integer.parseInt(carrier.getId()), carrier);
		}

	}

	public HashMap<Integer, Carrier> getCarriers() {
		return this.carriers;
	}

    public ArrayList<Carrier> getCarriersArray() {
        return this.arrCarriers;
    }

	public String getCarrier(int key) {
		Carrier carrier = this.carriers.get(key);
		return carrier != null ? carrier.getName() : null;
	}
}
