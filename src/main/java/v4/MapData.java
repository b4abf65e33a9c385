/*
 * Bundles the map file's title with one MapConfig per map, each reached by its own field or getter
 * rather than by an index.
 */
package v4;

/** The five maps of the map file. */
public class MapData {
	public String title;
	public MapConfig grandParkConfig;
	public MapConfig zooConfig;
	public MapConfig themeGardenConfig;
	public MapConfig campingConfig;
	public MapConfig plantConfig;

	/**
	 * Configs are stored as given; a null one stays null and its getter returns null.
	 */
	public MapData(String title, MapConfig grandParkConfig, MapConfig zooConfig, MapConfig themeGardenConfig, MapConfig campingConfig, MapConfig plantConfig) {
		this.title = title;
		this.grandParkConfig = grandParkConfig;
		this.zooConfig = zooConfig;
		this.themeGardenConfig = themeGardenConfig;
		this.campingConfig = campingConfig;
		this.plantConfig = plantConfig;
	}

	public MapConfig getGrandParkConfig() {
		return grandParkConfig;
	}

	public MapConfig getZooConfig() {
		return zooConfig;
	}

	public MapConfig getThemeGardenConfig() {
		return themeGardenConfig;
	}

	public MapConfig getCampingConfig() {
		return campingConfig;
	}

	public MapConfig getPlantConfig() {
		return plantConfig;
	}
}
