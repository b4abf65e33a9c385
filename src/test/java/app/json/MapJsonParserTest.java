/*
 * Parses the JSON data files bundled in src/main/assets and checks what MapJsonParser builds from
 * them: main-list rows and page addresses, five map configurations with layers and image
 * positions, animal houses, the gallery and routes. Each file must first pass parseCheckResult.
 * The expected values are tied to the bundled files, so editing those files means editing these
 * tests.
 */
package app.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import v4.GalleryData;
import v4.MainItem;
import v4.MapConfig;
import v4.MapData;
import v4.RouteItem;
import v4.StampGroup;
import v4.ZooItem;

@RunWith(RobolectricTestRunner.class)
public class MapJsonParserTest {
	/**
	 * Reads one asset, asserts its result check passes with the file name as the message, and
	 * returns the parsed object.
	 */
	static JSONObject read(String name) throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// folder.
		JSONObject object = new JSONObject(MapJsonParser.readStream(new FileInputStream("src/main/assets/" + name)));
		assertTrue(name, MapJsonParser.parseCheckResult(object));
		return object;
	}

	@Test
	public void mainFileGivesMenuRowsAndPageAddresses() throws Exception {
		JSONObject main = read("main_data.json");
		ArrayList<MainItem> rows = MapJsonParser.parseMainDataList(main);
		// The main file gives six rows, with the Event row last.
		assertEquals(6, rows.size());
		assertEquals("Event", rows.get(5).getType());
		assertEquals("2099-12-31", rows.get(5).getEndEvDay());
		// The page addresses come from parseMainDataSub, separately from the rows; each call
		// parses the object again.
		assertEquals("http://localhost:18080/encyclopedia/plant", MapJsonParser.parseMainDataSub(main).getEncyclopediaSecondUrl());
		assertEquals("http://localhost:18080/education", MapJsonParser.parseMainDataSub(main).getEventSecondUrl());
	}

	@Test
	public void mapFileGivesFiveMapsWithPrefixedCodesSortedLayersAndPixelPositions() throws Exception {
		MapData maps = MapJsonParser.parseMapData(read("map_data.json"));
		MapConfig zoo = maps.getZooConfig();
		assertEquals("img_map_zoo", zoo.getMapImageName());
		assertEquals(4, zoo.getRoadGroups().size());
		assertEquals("1.2km", zoo.getRoadGroups().get(0).getDistance());
		// The second item of the first tracking group must carry the prefixed code, the Tracking
		// type and five image urls.
		ZooItem quest = zoo.getTrackingGroups().get(0).getItems().get(1);
		assertEquals("ST01", quest.getCode());
		assertEquals("Tracking", quest.getType());
		assertEquals(5, quest.getImageUrls().length);
		// Each coordinate entry holds three numbers, compared to within 1e-9.
		assertArrayEquals(new double[] {37.4252, 127.0212, 30}, quest.getCoordinates()[0], 1e-9);
		// layer items are sorted by name
		assertEquals("맹수사", zoo.getConvenientGroups().get(0).getItems().get(0).getName());
		assertTrue(zoo.getConvenientGroups().get(0).getItems().get(0).isEvent());
		assertEquals(1, maps.getGrandParkConfig().getStationGroups().size());
		assertEquals(2, maps.getCampingConfig().getStampGroups().size());
		// A map without stamps gives an empty list, not null.
		assertTrue(maps.getPlantConfig().getStampGroups().isEmpty());
		// the corners of the latitude/longitude box land on the corners of the 2000 x 1500 image
		assertArrayEquals(new float[] {0, 0}, zoo.toMapPoint(37.4330, 127.0080), 0.01f);
		assertArrayEquals(new float[] {2000, 1500}, zoo.toMapPoint(37.4180, 127.0300), 0.01f);
		// The middle point sits halfway between 37.4330 and 37.4180 and halfway between 127.0080
		// and 127.0300, so it lands at (1000, 750). x grows with longitude, and y grows as
		// latitude falls.
		assertArrayEquals(new float[] {1000, 750}, zoo.toMapPoint(37.4255, 127.0190), 0.01f);
	}

	@Test
	public void houseFileGivesAnimalsWithTheirHouseAndOneItemPerInformationRow() throws Exception {
		// One group per animal house; the first group's animals all carry that house's code as
		// parent.
		ArrayList<StampGroup> houses = MapJsonParser.parseAnimalLayers(read("house_data.json"));
		StampGroup bigCats = houses.get(0);
		ArrayList<ZooItem> animals = bigCats.getItems();
		assertEquals(3, animals.size());
		for (ZooItem animal : animals) {
			assertEquals("SH01", animal.getParentCode());
		}
		// two rows of the lion's information table, sorted by name with the tiger
		assertEquals("사자", animals.get(0).getName());
		assertEquals("Animal02", animals.get(0).getSubtitle());
		assertEquals("AA02", animals.get(1).getCode());
		// The description holds the encyclopedia page address with the animal's code in the query.
		assertEquals("http://localhost:18080/encyclopedia/zoo_animal_02?code=A02", animals.get(1).getDescription());
		assertEquals("AA01", animals.get(2).getCode());
		// Aliases come back as an array, here with a single entry.
		assertArrayEquals(new String[] {"D0:39:72:A4:00:11"}, animals.get(2).getAliases());
	}

	@Test
	public void galleryAndRouteFiles() throws Exception {
		GalleryData gallery = MapJsonParser.parseGalleryData(read("gallery_data.json"));
		assertEquals(2, gallery.getMovieItems().size());
		assertEquals("GM02", gallery.getMovieItems().get(0).getCode());
		assertEquals("풍경", gallery.getPictureItems().get(1).getCategory());
		// Gallery items split into movies, pictures and webtoons; the first webtoon has two image
		// urls.
		assertEquals(2, gallery.getWebtoonItems().get(0).getImageUrls().length);
		HashMap<String, RouteItem> routes = MapJsonParser.parseRouteData(read("route_data.json"));
		assertArrayEquals(new String[] {"R01", "R02", "R03"}, routes.keySet().toArray(new String[0]));
		assertEquals("캠핑장", routes.get("R02").getName());
		// Route keys keep their R prefix, so a lookup without it finds nothing.
		assertNull(routes.get("01"));
	}
}
