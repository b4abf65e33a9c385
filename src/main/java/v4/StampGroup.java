/*
 * Holds one layer: its name, code, distance, time and introduction as strings taken from the file,
 * and the list of its places.
 */
package v4;

import java.util.ArrayList;

/** A layer of a map (or a house of the house file) with its places. */
public class StampGroup {
	public int index;
	public String name;
	public String code;
	public String distance;
	public String time;
	public String animals;
	/**
	 * getItems returns this list as is, not a copy; for a house it holds the animals.
	 */
	public ArrayList<ZooItem> items;

	public StampGroup(int index, String name, String code, String distance, String time, String animals, ArrayList<ZooItem> items) {
		this.index = index;
		this.name = name;
		this.code = code;
		this.distance = distance;
		this.time = time;
		this.animals = animals;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public String getDistance() {
		return distance;
	}

	public String getTime() {
		return time;
	}

	/** The layer's introduction, which for a road names the animals along it. */
	public String getAnimals() {
		return animals;
	}

	public ArrayList<ZooItem> getItems() {
		return items;
	}
}
