/*
 * Converts JSON objects into model objects: gallery listings, map configurations with their layers
 * and spots, animal houses, routes, main entries and simple status flags. Top-level parsers such
 * as parseMapData, parseGalleryData, parseAnimalLayers, parseRouteData and parseMainDataList walk
 * named arrays and hand each element to an item parser, which reads optional keys into defaults
 * and builds the model. Nested text and number grids go through parseStringArray,
 * parseStringMatrix and parseDoubleMatrix. Finished lists are ordered by locale-aware name or
 * title through the shared static comparators. Most failures are printed to standard output and
 * surface as null rather than as exceptions, so callers must check results.
 */
package app.json;

import android.graphics.RectF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.bratalio.util.scrollableview.RectD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v4.FavoriteItem;
import v4.GalleryData;
import v4.GalleryItem;
import v4.MainItem;
import v4.MainSection;
import v4.MapConfig;
import v4.MapData;
import v4.StampGroup;
import v4.ZooItem;
import v4.RouteItem;

/**
 * Holds only static members; the only state is the four comparators, each with its own Collator.
 */
public class MapJsonParser {

    /**
     * Orders spots by getName using a Collator for the default locale, so names compare by that
     * language's rules rather than by raw char values. sortSpots uses it, and parseHouseLayer and
     * parseMapLayer call sortSpots on every finished item list.
     */
    public static Comparator<ZooItem> itemComparator = new Comparator<ZooItem>() {
        public Collator collator = Collator.getInstance();
        @Override
        public int compare(ZooItem lhs, ZooItem rhs) {
            return collator.compare(lhs.getName(), rhs.getName());
        }
    };

    /**
     * Same ordering rule as itemComparator, applied to gallery titles; parseGalleryData runs it on
     * each of its three lists.
     */
    public static Comparator<GalleryItem> galleryComparator = new Comparator<GalleryItem>() {
        public Collator collator = Collator.getInstance();
        @Override
        public int compare(GalleryItem lhs, GalleryItem rhs) {
            return collator.compare(lhs.getTitle(), rhs.getTitle());
        }
    };

    /**
     * Orders favorite areas by name with a default-locale Collator; sortAreas is its only user
     * here.
     */
    public static Comparator<FavoriteItem> areaComparator = new Comparator<FavoriteItem>() {
        public Collator collator = Collator.getInstance();
        @Override
        public int compare(FavoriteItem lhs, FavoriteItem rhs) {
            return collator.compare(lhs.getName(), rhs.getName());
        }
    };

    /**
     * Compares map entries by the route's name rather than by the key, so sortRoutesByName can
     * order route codes by their display names.
     */
    public static Comparator<Map.Entry<String, RouteItem>> routeComparator = new Comparator<Map.Entry<String, RouteItem>>() {
        public Collator collator = Collator.getInstance();
        @Override
        public int compare(Map.Entry<String, RouteItem> lhs, Map.Entry<String, RouteItem> rhs) {
            return collator.compare(lhs.getValue().getName(), rhs.getValue().getName());
        }
    };

    /**
     * Sorts the given list in place and returns that same list, so the argument and the return
     * value are one object.
     */
    public static ArrayList<FavoriteItem> sortAreas(ArrayList<FavoriteItem> items) {
        Collections.sort(items, areaComparator);
        return items;
    }

    /**
     * In-place sort by title; the returned list is the argument itself.
     */
    public static ArrayList<GalleryItem> sortGalleries(ArrayList<GalleryItem> items) {
        Collections.sort(items, galleryComparator);
        return items;
    }

    /**
     * A HashMap has no order, so the entries are copied out, sorted by route name and reinserted
     * into a LinkedHashMap, which iterates in insertion order. The declared type is HashMap, but
     * the returned object keeps the name order; copying it into a plain HashMap would lose it.
     * Example: R2 named "Gate" and R1 named "Zoo" come back as R2, then R1.
     */
    public static HashMap<String, RouteItem> sortRoutesByName(HashMap<String, RouteItem> items) {
        List<Map.Entry<String, RouteItem>> entries = new LinkedList<>(items.entrySet());
        Collections.sort(entries, routeComparator);
        HashMap<String, RouteItem> sortedRoutes = new LinkedHashMap<String, RouteItem>();
        for(Map.Entry<String, RouteItem> entry : entries){
            sortedRoutes.put(entry.getKey(), entry.getValue());
        }
        return sortedRoutes;
    }

    /**
     * In-place sort by getName through itemComparator; returns the argument.
     */
    public static ArrayList<ZooItem> sortSpots(ArrayList<ZooItem> items) {
        Collections.sort(items, itemComparator);
        return items;
    }

    /**
     * Reads an array of number arrays stored under key. The column count comes from the first row
     * only: a longer later row is cut to that width, while a shorter one makes getDouble throw.
     * Any JSONException, including an empty outer array where getJSONArray(0) fails, returns null.
     * Example: [[1,2],[3,4,5]] gives {{1,2},{3,4}}, while [[1,2,3],[4,5]] gives null.
     */
    public static double[][] parseDoubleMatrix(JSONObject object, String key){
        try {
            // Callers in this class check has() first, so a null result from them means the value
            // was present but wasn't a grid this method accepts.
            int size_one = object.getJSONArray(key).length();
            int size_two = object.getJSONArray(key).getJSONArray(0).length();
            double values[][] = new double[size_one][size_two];
            for(int i = 0; i < size_one; i++) {
                JSONArray ar = object.getJSONArray(key).getJSONArray(i);
                for(int j = 0; j < size_two; j++) {
                    values[i][j] = ar.getDouble(j);
                }
            }
            return values;
        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayTwoDimensional");
            return null;
        }
    }

    /**
     * Reads the stream line by line through an 8192-char buffer, decoding with the platform
     * default charset, and appends "\n" after every line. As a result, "\r\n" and "\r" endings
     * both become "\n", and the text ends with a newline whenever any line was read. An empty
     * stream gives an empty string.
     */
    public static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
        String line;
        StringBuilder response = new StringBuilder();
        // An IOException mid-read is printed and the text read so far is returned. The stream is
        // closed in every case, so callers can't read from it afterwards.
        try {
            while ((line = rd.readLine()) != null) {
                response.append(line + "\n");
            }
        } catch (IOException e) {
            System.out.println("IOException GetInputString");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                System.out.println("IOException GetInputString");
            }
        }
        return response.toString();
    }

    /**
     * Copies the JSON array under key into a String array of the same length. A missing key or a
     * non-array value throws and the result is null, while an empty array gives a zero-length
     * array.
     */
    public static String[] parseStringArray(JSONObject object, String key){
        try {
            JSONArray ar = object.getJSONArray(key);
            String[] values = new String[ar.length()];
            for(int i = 0; i < values.length; i++) {
                values[i] = ar.getString(i);
            }
            return values;
        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayOneDimensional");
            return null;
        }
    }

    /**
     * String counterpart of parseDoubleMatrix with the same width rule. Every row is read to the
     * first row's width and extra cells are dropped, while a short row or an empty outer array
     * returns null. Because of this, every row of a non-null result has the same length, which the
     * column checks in parseHouseLayer rely on.
     */
    public static String[][] parseStringMatrix(JSONObject object, String key){
        try {
            int size_one = object.getJSONArray(key).length();
            int size_two = object.getJSONArray(key).getJSONArray(0).length();
            String values[][] = new String[size_one][size_two];
            for(int i = 0; i < size_one; i++) {
                JSONArray ar = object.getJSONArray(key).getJSONArray(i);
                for(int j = 0; j < size_two; j++) {
                    values[i][j] = ar.getString(j);
                }
            }
            return values;
        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayTwoDimensional");
            return null;
        }
    }

    /**
     * Returns the "result" flag, or false when the key is absent or its value can't be read as a
     * boolean; no exception leaves this method for those cases.
     */
    public static boolean parseCheckResult(JSONObject object) {
        boolean value = false;
        try {
            if(object.has("result"))
                value = object.getBoolean("result");
        } catch (JSONException e) {
            System.out.println("JSONException parseCheckData");
        }
        return value;
    }

    /**
     * Same pattern for the "event" flag: false unless the key is present and readable as a
     * boolean.
     */
    public static boolean parseCheckEvent(JSONObject object) {
        boolean value = false;
        try {
            if(object.has("event"))
                value = object.getBoolean("event");
        } catch (JSONException e) {
            System.out.println("JSONException parseCheckEvent");
        }
        return value;
    }

    /**
     * Returns the "url" text, or an empty string when the key is missing or unreadable, so this
     * method never returns null.
     */
    public static String parseCheckEventUrl(JSONObject object) {
        String value = "";
        try {
            if(object.has("url"))
                value = object.getString("url");
        } catch (JSONException e) {
            System.out.println("JSONException parseCheckEventURL");
        }
        return value;
    }

    /**
     * Builds a GalleryData from three optional arrays and tags each item with a fixed group label
     * per array ("Movie", "Picture" or "Webtoon"). A missing array leaves its list empty. Any
     * JSONException, such as an element that isn't an object, discards everything and returns
     * null.
     */
    public static GalleryData parseGalleryData(JSONObject object) {
        String title = "";
        ArrayList<GalleryItem> movie = new ArrayList<GalleryItem>();
        ArrayList<GalleryItem> picture = new ArrayList<GalleryItem>();
        ArrayList<GalleryItem> webtoon = new ArrayList<GalleryItem>();
        try {
            if(object.has("title"))
                title = object.getString("title");
            if(object.has("movie_Data")) {
                JSONArray object_array = object.getJSONArray("movie_Data");
                int arraySize = object_array.length();
                if(arraySize > 0) {
                    for(int i = 0; i < arraySize; i++) {
                        movie.add(parseGalleryItem("Movie", object_array.getJSONObject(i)));
                    }
                }
            }
            if(object.has("picture_Data")) {
                JSONArray object_array = object.getJSONArray("picture_Data");
                int arraySize = object_array.length();
                if(arraySize > 0) {
                    for(int i = 0; i < arraySize; i++) {
                        picture.add(parseGalleryItem("Picture", object_array.getJSONObject(i)));
                    }
                }
            }
            if(object.has("webtoon_Data")) {
                JSONArray object_array = object.getJSONArray("webtoon_Data");
                int arraySize = object_array.length();
                if(arraySize > 0) {
                    for(int i = 0; i < arraySize; i++) {
                        webtoon.add(parseGalleryItem("Webtoon", object_array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            System.out.println("JSONException parseGalleryData");
            return null;
        }
        // Sorting happens only after all three lists are filled; each list is ordered by title on
        // its own and loses its JSON order.
        movie = sortGalleries(movie);
        picture = sortGalleries(picture);
        webtoon = sortGalleries(webtoon);
        return new GalleryData(title, movie, picture, webtoon);
    }

    /**
     * Returns one StampGroup per element of "house_Data", built by parseHouseLayer, in JSON order.
     * A missing array gives an empty list, and a JSONException from the array or from an element
     * lookup returns null. A house that fails inside parseHouseLayer is added to the list as null.
     */
    public static ArrayList<StampGroup> parseAnimalLayers(JSONObject object) {
        ArrayList<StampGroup> items = new ArrayList<StampGroup>();
        try {
            if(object.has("title"))
                object.getString("title");
            if(object.has("house_Data")) {
                JSONArray object_array = object.getJSONArray("house_Data");
                int arraySize = object_array.length();
                if(arraySize > 0) {
                    for(int i = 0; i < arraySize; i++) {
                        items.add(parseHouseLayer(object_array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            System.out.println("JSONException parseItemAnimalLayer");
            return null;
        }
        return items;
    }

    /**
     * Returns null when object is null or when a present key holds a value the getter can't read.
     * Otherwise, every missing key falls back to an empty string, or to null for the webtoon list.
     * The code name gets a "G" prefix, so "12" becomes "G12", and the index handed to GalleryItem
     * is fixed at -1.
     */
    public static GalleryItem parseGalleryItem(String group, JSONObject object) {
        GalleryItem value = null;
        if(object != null) {
            try {
                String Title = "";
                String CodeName = "";
                String Date = "";
                String ThumbNail = "";
                String Movie = "";
                String Picture = "";
                String[] WebToon = null;
                String AsType = "";
                if(object.has("gallery_Title"))
                    Title = object.getString("gallery_Title");
                if(object.has("gallery_CodeName"))
                    CodeName = "G" + object.getString("gallery_CodeName");
                if(object.has("gallery_Date"))
                    Date = object.getString("gallery_Date");
                if(object.has("gallery_Thumbnail"))
                    ThumbNail = object.getString("gallery_Thumbnail");
                if(object.has("gallery_Movie"))
                    Movie = object.getString("gallery_Movie");
                if(object.has("gallery_Picture"))
                    Picture = object.getString("gallery_Picture");
                if(object.has("gallery_Webtoon"))
                    WebToon = parseStringArray(object, "gallery_Webtoon");
                // as_Type is reduced to one of two fixed labels: the exact value "animal" selects
                // one label, and any other present value selects the other. When the key is
                // absent, AsType stays empty.
                if(object.has("as_Type")) {
                    String string = object.getString("as_Type");
                    if(string.equals("animal")) AsType = "동물";
                    else AsType = "풍경";
                }
                value = new GalleryItem(-1, group, Title, CodeName, Date, ThumbNail, Movie, Picture, WebToon, AsType);
            } catch (JSONException e) {
                System.out.println("JSONException parseItemGalleryList");
            }
        }
        return value;
    }

    /**
     * Builds one StampGroup for a house and its animals. An animal with an "animal_Infomation"
     * grid expands into one short ZooItem per usable row, while an animal without the grid becomes
     * a single full ZooItem. Coordinates stored as text are parsed locally, so bad text falls back
     * to 0 without failing the house. Any JSONException from a getter or from a non-object element
     * returns null for the whole house.
     */
    public static StampGroup parseHouseLayer(JSONObject object){
        try {
            ArrayList<ZooItem> items = new ArrayList<ZooItem>();
            String Name = "";
            String CodeName = "";
            if(object.has("house_Name"))
                Name = object.getString("house_Name");
            if(object.has("house_CodeName"))
                CodeName = "S" + object.getString("house_CodeName");
            if(object.has("animal_Data")) {
                JSONArray object_array = object.getJSONArray("animal_Data");
                int array_size = object_array.length();
                // index counts expanded information rows across all animals of this house, so it
                // keeps rising from one animal to the next, and full items don't advance it.
                // Example: two animals with 2 and 3 usable rows get indexes 0–1 and 2–4.
                int index = 0;
                for(int i = 0; i < array_size; i++) {
                    JSONObject _object = object_array.getJSONObject(i);
                    String AnimalName = "";
                    String AnimalSubName = "";
                    String Introduce = "";
                    String PhoneNumber = "";
                    String Icon = "";
                    String Tracking = "";
                    String AnimalCodeName = "";
                    String RouteX = "";
                    String RouteY = "";
                    String Thumbnail = "";
                    String ExplainImage = "";
                    String AudioUrl = "";
                    String[] ImageArray = null;
                    String[][] InfomationArray = null;
                    String beconUuid = "";
                    String[] beconMac = null;
                    int GuideType = 0;
                    int MapX = 0;
                    int MapY = 0;
                    double Latitude = 0;
                    double Longitude = 0;
                    double[][] CoordinateArray = null;
                    boolean Scalable = false;
                    boolean Clickable = false;
                    boolean Notification = false;
                    if(_object.has("animal_Name"))
                        AnimalName = _object.getString("animal_Name");
                    if(_object.has("animal_SubName"))
                        AnimalSubName = _object.getString("animal_SubName");
                    if(_object.has("animal_Introduce"))
                        Introduce = _object.getString("animal_Introduce");
                    if(_object.has("animal_PhoneNumber"))
                        PhoneNumber = _object.getString("animal_PhoneNumber");
                    if(_object.has("animal_Icon"))
                        Icon = _object.getString("animal_Icon");
                    if(_object.has("animal_TrackingData"))
                        Tracking = _object.getString("animal_TrackingData");
                    // Animal codes get an "A" prefix, and every expanded row item of this animal
                    // carries the same code.
                    if(_object.has("animal_CodeName"))
                        AnimalCodeName = "A" + _object.getString("animal_CodeName");
                    if(_object.has("animal_RouteX"))
                        RouteX = _object.getString("animal_RouteX");
                    if(_object.has("animal_RouteY"))
                        RouteY = _object.getString("animal_RouteY");
                    if(_object.has("animal_Thumbnail"))
                        Thumbnail = _object.getString("animal_Thumbnail");
                    if(_object.has("animal_Explain"))
                        ExplainImage = _object.getString("animal_Explain");
                    if(_object.has("animal_Audio"))
                        AudioUrl = _object.getString("animal_Audio");
                    if(_object.has("animal_Image"))
                        ImageArray = parseStringArray(_object, "animal_Image");
                    // parseStringMatrix returns null for a malformed grid and also for an empty
                    // one. A null here sends the animal down the single-item branch below, not the
                    // row expansion.
                    if(_object.has("animal_Infomation"))
                        InfomationArray = parseStringMatrix(_object, "animal_Infomation");
                    if(_object.has("beaconUUID"))
                        beconUuid = _object.getString("beaconUUID");
                    if(_object.has("beaconMac"))
                        beconMac = parseStringArray(_object, "beaconMac");
                    // Unlike the coordinates below, the guide type is read with getInt, so a
                    // non-numeric value throws JSONException and fails the whole house rather than
                    // defaulting to 0.
                    if(_object.has("animal_GuideType"))
                        GuideType = _object.getInt("animal_GuideType");
                    // MapX arrives as text and Integer.parseInt accepts only whole numbers, so
                    // "120" gives 120, while "12.5" or empty text gives 0.
                    if(_object.has("animal_MapX")) {
                        String Value = _object.getString("animal_MapX");
                        try {
                            MapX = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            MapX = 0;
                        }
                    }
                    if(_object.has("animal_MapY")) {
                        String Value = _object.getString("animal_MapY");
                        try {
                            MapY = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            MapY = 0;
                        }
                    }
                    // Latitude and longitude use Double.parseDouble with the same fallback: "37.5"
                    // gives 37.5, and unparsable text leaves 0.
                    if(_object.has("animal_MapLatitude")) {
                        String Value = _object.getString("animal_MapLatitude");
                        try {
                            Latitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Latitude = 0;
                        }
                    }
                    if(_object.has("animal_MapLongitude")) {
                        String Value = _object.getString("animal_MapLongitude");
                        try {
                            Longitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Longitude = 0;
                        }
                    }
                    if(_object.has("animal_Coordinate"))
                        CoordinateArray = parseDoubleMatrix(_object, "animal_Coordinate");
                    if(_object.has("animal_IconScalable"))
                        Scalable = _object.getBoolean("animal_IconScalable");
                    if(_object.has("animal_IconClickable"))
                        Clickable = _object.getBoolean("animal_IconClickable");
                    if(_object.has("animal_Notification"))
                        Notification = _object.getBoolean("animal_Notification");
                    if(InfomationArray != null) {
                        // each information row with at least three columns becomes its own item
                        for (String[] strings : InfomationArray) {
                            // All rows share the first row's width, so if that width is under
                            // three, every row is skipped and the animal adds no item at all.
                            // Otherwise, column 0, "Animal" joined with column 1, and column 2 go
                            // to the short constructor together with the animal's code, beacon
                            // data and notification flag.
                            if (strings != null && strings.length >= 3) {
                                items.add(new ZooItem(index, "Animal", AnimalCodeName, strings[0], "Animal" + strings[1], strings[2], beconUuid, beconMac, Notification));
                                index++;
                            }
                        }
                    } else {
                        // Without usable information rows the animal becomes one item carrying
                        // every parsed field, with index -1 as in parseMapLayer.
                        items.add(new ZooItem(-1, "Animal", AnimalName, AnimalSubName, Introduce, PhoneNumber, Icon, Tracking, AnimalCodeName, RouteX, RouteY, Thumbnail, ExplainImage, AudioUrl, ImageArray, beconUuid, beconMac
                                , GuideType, MapX, MapY, Latitude, Longitude, CoordinateArray, Scalable, Clickable, Notification));
                    }
                }
            }
            // The name sort runs after the row indexes were assigned, so an item's list position
            // and its index can differ.
            items = MapJsonParser.sortSpots(items);
            // every animal of the house carries the house's code
            for (ZooItem item : items) item.setParentCode(CodeName);
            // Houses get an "S" prefix on their code, the same prefix parseMapLayer gives spots.
            // The distance, time and introduction slots are left as empty strings.
            return new StampGroup(-1, Name, CodeName, "", "", "", items);
        } catch (JSONException e) {
            System.out.println("JSONException parseItemHouseLayer");
            return null;
        }
    }

    /**
     * Reads one element of "main_Data". idx defaults to -1 and every text field to an empty string
     * when absent. A present key whose value can't be read returns null for the whole entry.
     */
    public static MainItem parseMainItem(JSONObject object) {
        try {
            int Index = -1;
            String Type = "";
            String Version = "";
            String Background = "";
            String Title = "";
            String Comment = "";
            String BoxColor = "";
            String ButtonColor = "";
            String CommentColor = "";
            String Url = "";
            String StartEvDay = "";
            String EndEvDay = "";
            if(object.has("idx"))
                Index = object.getInt("idx");
            if(object.has("type"))
                Type = object.getString("type");
            if(object.has("version"))
                Version = object.getString("version");
            if(object.has("background"))
                Background = object.getString("background");
            if(object.has("title"))
                Title = object.getString("title");
            // Windows line breaks in the comment are reduced to "\n", so "a\r\nb" becomes "a\nb";
            // a lone "\r" is kept.
            if(object.has("comment"))
                Comment = object.getString("comment").replace("\r\n", "\n");
            if(object.has("boxColor"))
                BoxColor = object.getString("boxColor");
            if(object.has("buttonColor"))
                ButtonColor = object.getString("buttonColor");
            if(object.has("commentColor"))
                CommentColor = object.getString("commentColor");
            if(object.has("url"))
                Url = object.getString("url");
            if(object.has("startEvDay"))
                StartEvDay = object.getString("startEvDay");
            if(object.has("endEvDay"))
                EndEvDay = object.getString("endEvDay");
            return new MainItem(Index, Type, Version, Background, Title, Comment, BoxColor, ButtonColor, CommentColor, Url, StartEvDay, EndEvDay);
        } catch (JSONException e) {
            System.out.println("JSONException parseItemMain");
            return null;
        }
    }

    /**
     * Picks the group object for category through a fixed key per category, reads its header
     * fields and map bounds, then fills the layer lists that the category uses. An unknown
     * category or an absent group key leaves _item null, and null is returned. Any JSONException
     * outside the bounds block is printed, logged and also returns null.
     */
    public static MapConfig parseMapGroup(JSONObject object, String category) {
        MapConfig item = null;
        ArrayList<StampGroup> SpotList = new ArrayList<StampGroup>();
        ArrayList<StampGroup> RoadList = new ArrayList<StampGroup>();
        ArrayList<StampGroup> ConvenientList = new ArrayList<StampGroup>();
        ArrayList<StampGroup> TrackingList = new ArrayList<StampGroup>();
        ArrayList<StampGroup> StationList = new ArrayList<StampGroup>();
        try {
            JSONObject _item = null;
            // Each branch tests a different category string, so at most one of them can set _item.
            if (category.equals("GRAND_PARK")) {
                if (object.has("QualeVelGroup"))
                    _item = object.getJSONObject("QualeVelGroup");
            }
            if (category.equals("ZOO")) {
                if (object.has("ZooGroup"))
                    _item = object.getJSONObject("ZooGroup");
            }
            if (category.equals("THEME_GARDEN")) {
                if (object.has("ThemeGardenGroup"))
                    _item = object.getJSONObject("ThemeGardenGroup");
            }
            if (category.equals("CAMPING_GROUND")) {
                if (object.has("CampingGroundGroup"))
                    _item = object.getJSONObject("CampingGroundGroup");
            }
            if (category.equals("PLANT")) {
                if (object.has("PlantGroup"))
                    _item = object.getJSONObject("PlantGroup");
            }
            if (_item != null) {
                int Index = -1;
                String Name = "";
                String MapImage = "";
                String UseGuide = "";
                String ZooIntroduce = "";
                String GardenIntroduce = "";
                String RoseIntroduce = "";
                String CampingIntroduce = "";
                String SessionTime = "";
                String ReservationUrl = "";
                RectD MapRange = null;
                RectF MapRangePixel = null;
                if (_item.has("idx"))
                    Index = _item.getInt("idx");
                if (_item.has("name"))
                    Name = _item.getString("name");
                if (_item.has("mapImage"))
                    MapImage = _item.getString("mapImage");
                if (_item.has("use_Guide"))
                    UseGuide = _item.getString("use_Guide");
                if (_item.has("zoo_Introduce"))
                    ZooIntroduce = _item.getString("zoo_Introduce");
                if (_item.has("garden_Introduce"))
                    GardenIntroduce = _item.getString("garden_Introduce");
                if (_item.has("rose_Introduce"))
                    RoseIntroduce = _item.getString("rose_Introduce");
                if (_item.has("camping_Introduce"))
                    CampingIntroduce = _item.getString("camping_Introduce");
                if (_item.has("briefing_Session"))
                    SessionTime = _item.getString("briefing_Session");
                if (_item.has("reservation"))
                    ReservationUrl = _item.getString("reservation");
                // Bounds are built only when all six keys exist; otherwise both rectangles stay
                // null. Latitude fills top and bottom, and longitude fills left and right. The
                // pixel rectangle starts at 0,0 and spans the image size, so a 2000 by 1500 image
                // gives left 0, top 0, right 2000 and bottom 1500.
                if (_item.has("latitude_Top") && _item.has("longitude_Left")
                        && _item.has("latitude_Bottom") && _item.has("longitude_Right")
                        && _item.has("mapImage_Width") && _item.has("mapImage_Height")) {
                    MapRange = new RectD();
                    MapRangePixel = new RectF();
                    // A bad value here is caught locally. Both rectangles are zeroed rather than
                    // left half-filled, and parsing of the group goes on.
                    try {
                        MapRange.top = _item.getDouble("latitude_Top");
                        MapRange.bottom = _item.getDouble("latitude_Bottom");
                        MapRange.left = _item.getDouble("longitude_Left");
                        MapRange.right = _item.getDouble("longitude_Right");
                        MapRangePixel.top = 0;
                        MapRangePixel.bottom = _item.getInt("mapImage_Height");
                        MapRangePixel.left = 0;
                        MapRangePixel.right = _item.getInt("mapImage_Width");
                    } catch (JSONException e) {
                        MapRange.top = 0;
                        MapRange.bottom = 0;
                        MapRange.left = 0;
                        MapRange.right = 0;
                        MapRangePixel.top = 0;
                        MapRangePixel.bottom = 0;
                        MapRangePixel.left = 0;
                        MapRangePixel.right = 0;
                    }
                }
                // Only GRAND_PARK and ZOO fill more than the spot list, and THEME_GARDEN and
                // CAMPING_GROUND fill spots only. PLANT has no case, so a plant group gets its
                // header and bounds but five empty lists.
                switch (category) {
                    case "GRAND_PARK":
                        if (_item.has("spot_Data")) {
                            JSONArray object_array = _item.getJSONArray("spot_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    // parseMapLayer returns null for a layer it can't parse, and
                                    // that null is stored in the list as is.
                                    SpotList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        if (_item.has("convenient_Data")) {
                            JSONArray object_array = _item.getJSONArray("convenient_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    ConvenientList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        // Station entries are read only for GRAND_PARK, so StationList is empty
                        // for every other category.
                        if (_item.has("station")) {
                            JSONArray object_array = _item.getJSONArray("station");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    StationList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        if (_item.has("road_Data")) {
                            JSONArray object_array = _item.getJSONArray("road_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    RoadList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        break;
                    case "ZOO":
                        if (_item.has("spot_Data")) {
                            JSONArray object_array = _item.getJSONArray("spot_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    SpotList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        if (_item.has("road_Data")) {
                            JSONArray object_array = _item.getJSONArray("road_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    RoadList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        if (_item.has("convenient_Data")) {
                            JSONArray object_array = _item.getJSONArray("convenient_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    ConvenientList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        // tracking_Data is read only for ZOO, so TrackingList is empty for every
                        // other category.
                        if (_item.has("tracking_Data")) {
                            JSONArray object_array = _item.getJSONArray("tracking_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    TrackingList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        break;
                    case "THEME_GARDEN":
                        if (_item.has("spot_Data")) {
                            JSONArray object_array = _item.getJSONArray("spot_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    SpotList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        break;
                    case "CAMPING_GROUND":
                        if (_item.has("spot_Data")) {
                            JSONArray object_array = _item.getJSONArray("spot_Data");
                            int ArraySize = object_array.length();
                            if (ArraySize > 0) {
                                for (int i = 0; i < ArraySize; i++) {
                                    SpotList.add(parseMapLayer(object_array.getJSONObject(i)));
                                }
                            }
                        }
                        break;
                }
                // All five lists are passed even when empty, so MapConfig receives non-null lists;
                // only the two rectangles can be null.
                item = new MapConfig(Index, Name, MapImage, UseGuide, ZooIntroduce, GardenIntroduce, RoseIntroduce, CampingIntroduce
                                    , SessionTime, ReservationUrl, SpotList, RoadList, ConvenientList, TrackingList, StationList, MapRange, MapRangePixel);
            }
        } catch (JSONException e) {
            System.out.println("JSONException parseItemMapGroup");
            Log.e("TAG_PLANT", e.getMessage());
            return null;
        }
        return item;
    }

    /**
     * Parses one map layer: its header fields, then one ZooItem per element of "layer_Data", with
     * every field defaulted when missing. Unlike parseHouseLayer, an information grid doesn't
     * expand into extra items here; it's passed into the single item. Layer codes get an "L"
     * prefix and spot codes an "S" prefix. Any JSONException returns null.
     */
    public static StampGroup parseMapLayer(JSONObject object) {
        try {
            ArrayList<ZooItem> items = new ArrayList<ZooItem>();
            String Name = "";
            String CodeName = "";
            String Distance = "";
            String Time = "";
            String Introduce = "";
            if(object.has("layer_Name"))
                Name = object.getString("layer_Name");
            if(object.has("layer_CodeName"))
                CodeName = "L" + object.getString("layer_CodeName");
            if(object.has("layer_Distance"))
                Distance = object.getString("layer_Distance");
            if(object.has("layer_Time"))
                Time = object.getString("layer_Time");
            if(object.has("layer_Introduce"))
                Introduce = object.getString("layer_Introduce");
            if(object.has("layer_Data")) {
                JSONArray object_array = object.getJSONArray("layer_Data");
                int array_size = object_array.length();
                for(int i = 0; i < array_size; i++) {
                    JSONObject _object = object_array.getJSONObject(i);
                    String Type = "";
                    String Name2 = "";
                    String SubName = "";
                    String Introduce2 = "";
                    String PhoneNumber = "";
                    String Icon = "";
                    String Tracking = "";
                    String CodeName2 = "";
                    String RouteX = "";
                    String RouteY = "";
                    String Thumbnail = "";
                    String ExplainImage = "";
                    String AudioUrl = "";
                    String[] ImageArray = null;
                    String[][] InfomationArray = null;
                    String beconUuid = "";
                    String[] beconMac = null;
                    int GuideType = 0;
                    int MapX = 0;
                    int MapY = 0;
                    double Latitude = 0;
                    double Longitude = 0;
                    double[][] CoordinateArray = null;
                    boolean Scalable = false;
                    boolean Clickable = false;
                    boolean Notification = false;
                    if(_object.has("spot_Type"))
                        Type = _object.getString("spot_Type");
                    if(_object.has("spot_Name"))
                        Name2 = _object.getString("spot_Name");
                    if(_object.has("spot_SubName"))
                        SubName = _object.getString("spot_SubName");
                    // The introduction has "\r\n" reduced to "\n", as parseMainItem does for
                    // comments; the other text fields keep their line breaks.
                    if(_object.has("spot_Introduce"))
                        Introduce2 = _object.getString("spot_Introduce").replace("\r\n", "\n");
                    if(_object.has("spot_PhoneNumber"))
                        PhoneNumber = _object.getString("spot_PhoneNumber");
                    if(_object.has("spot_Icon"))
                        Icon = _object.getString("spot_Icon");
                    if(_object.has("spot_TrackingData"))
                        Tracking = _object.getString("spot_TrackingData");
                    if(_object.has("spot_CodeName"))
                        CodeName2 = "S" + _object.getString("spot_CodeName");
                    if(_object.has("spot_RouteX"))
                        RouteX = _object.getString("spot_RouteX");
                    if(_object.has("spot_RouteY"))
                        RouteY = _object.getString("spot_RouteY");
                    if(_object.has("spot_Thumbnail"))
                        Thumbnail = _object.getString("spot_Thumbnail");
                    if(_object.has("spot_Explain"))
                        ExplainImage = _object.getString("spot_Explain");
                    if(_object.has("spot_Audio"))
                        AudioUrl = _object.getString("spot_Audio");
                    if(_object.has("spot_Image"))
                        ImageArray = parseStringArray(_object, "spot_Image");
                    if(_object.has("spot_Infomation"))
                        InfomationArray = parseStringMatrix(_object, "spot_Infomation");
                    if(_object.has("beaconUUID"))
                        beconUuid = _object.getString("beaconUUID");
                    if(_object.has("beaconMac"))
                        beconMac = parseStringArray(_object, "beaconMac");
                    // Here the guide type is read as text and parsed, so a non-numeric value falls
                    // back to 0 instead of failing the layer as it would in parseHouseLayer.
                    if(_object.has("spot_GuideType")) {
                        String Value = _object.getString("spot_GuideType");
                        try {
                            GuideType = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            GuideType = 0;
                        }
                    }
                    // Same text-to-number rule as for houses: "45" gives 45, and "4.5" or empty
                    // text gives 0.
                    if(_object.has("spot_MapX")) {
                        String Value = _object.getString("spot_MapX");
                        try {
                            MapX = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            MapX = 0;
                        }
                    }
                    if(_object.has("spot_MapY")) {
                        String Value = _object.getString("spot_MapY");
                        try {
                            MapY = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            MapY = 0;
                        }
                    }
                    if(_object.has("spot_MapLatitude")) {
                        String Value = _object.getString("spot_MapLatitude");
                        try {
                            Latitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Latitude = 0;
                        }
                    }
                    if(_object.has("spot_MapLongitude")) {
                        String Value = _object.getString("spot_MapLongitude");
                        try {
                            Longitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Longitude = 0;
                        }
                    }
                    if(_object.has("spot_Coordinate"))
                        CoordinateArray = parseDoubleMatrix(_object, "spot_Coordinate");
                    if(_object.has("spot_IconScalable"))
                        Scalable = _object.getBoolean("spot_IconScalable");
                    if(_object.has("spot_IconClickable"))
                        Clickable = _object.getBoolean("spot_IconClickable");
                    if(_object.has("spot_Notification"))
                        Notification = _object.getBoolean("spot_Notification");
                    // Every spot gets index -1, so order within the layer comes only from the name
                    // sort below.
                    items.add(new ZooItem(-1, Type, Name2, SubName, Introduce2, PhoneNumber, Icon, Tracking, CodeName2, RouteX, RouteY, Thumbnail, ExplainImage, AudioUrl, ImageArray, beconUuid, beconMac
                                        , GuideType, MapX, MapY, Latitude, Longitude, CoordinateArray, Scalable, Clickable, Notification));
                }
            }
            items = MapJsonParser.sortSpots(items);
            return new StampGroup(-1, Name, CodeName, Distance, Time, Introduce, items);
        } catch (JSONException e) {
            System.out.println("JSONException parseItemMapLayer");
            return null;
        }
    }

    /**
     * Returns one MainItem per element of "main_Data" in JSON order, or an empty list when the key
     * is absent. Returns null when the array or an element can't be read as JSON. An element that
     * parseMainItem rejects is added as null, so the list may hold null entries.
     */
    public static ArrayList<MainItem> parseMainDataList(JSONObject object) {
        ArrayList<MainItem> items = new ArrayList<MainItem>();
        try {
            if(object.has("main_Data")) {
                JSONArray object_array = object.getJSONArray("main_Data");
                int arraySize = object_array.length();
                if(arraySize > 0) {
                    for(int i = 0; i < arraySize; i++) {
                        items.add(parseMainItem(object_array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            System.out.println("JSONException parseMainData");
            return null;
        }
        return items;
    }

    /**
     * Reads ten optional text fields into a MainSection, with the "facilities" key filling the
     * info slot. Missing keys give empty strings, and a present key with an unreadable value
     * returns null.
     */
    public static MainSection parseMainDataSub(JSONObject object) {
        try {
            String title = "";
            String traffic = "";
            String parking = "";
            String transport = "";
            String info = "";
            String news = "";
            String event = "";
            String education = "";
            String animal = "";
            String plant = "";
            if(object.has("title"))
                title = object.getString("title");
            if(object.has("traffic"))
                traffic = object.getString("traffic");
            if(object.has("parking"))
                parking = object.getString("parking");
            if(object.has("transport"))
                transport = object.getString("transport");
            if(object.has("facilities"))
                info = object.getString("facilities");
            if(object.has("news"))
                news = object.getString("news");
            if(object.has("event"))
                event = object.getString("event");
            if(object.has("education"))
                education = object.getString("education");
            if(object.has("animal"))
                animal = object.getString("animal");
            if(object.has("plant"))
                plant = object.getString("plant");
            return new MainSection(title, traffic, parking, transport, info, news, event, education, animal, plant);
        } catch (JSONException e) {
            System.out.println("JSONException parseMainDataSub");
            return null;
        }
    }

    /**
     * Each element of "map_Data" is parsed for all five categories, and each pass replaces the
     * previous values. With several elements, every category therefore comes from the last one,
     * even when that element lacks the group and yields null. Categories never parsed stay null,
     * and the whole result is null on a JSONException.
     */
    public static MapData parseMapData(JSONObject object) {
        try {
            String title = "";
            MapConfig grand_park = null;
            MapConfig zoo = null;
            MapConfig theme_garden = null;
            MapConfig camping_ground = null;
            MapConfig plant = null;
            if(object.has("title"))
                title = object.getString("title");
            if(object.has("map_Data")) {
                JSONArray object_array = object.getJSONArray("map_Data");
                int arraySize = object_array.length();
                if(arraySize > 0) {
                    for(int i = 0; i < arraySize; i++) {
                        JSONObject _object = object_array.getJSONObject(i);
                        // parseMapGroup catches its own JSONException and returns null, so one bad
                        // group nulls only its category and the other four calls still run.
                        grand_park = parseMapGroup(_object, "GRAND_PARK");
                        zoo = parseMapGroup(_object, "ZOO");
                        theme_garden = parseMapGroup(_object, "THEME_GARDEN");
                        camping_ground = parseMapGroup(_object, "CAMPING_GROUND");
                        plant = parseMapGroup(_object, "PLANT");
                    }
                }
            }
            return new MapData(title, grand_park, zoo, theme_garden, camping_ground, plant);
        } catch (JSONException e) {
            System.out.println("JSONException parseMapData");
            return null;
        }
    }

    /**
     * Builds a map from prefixed route code to RouteItem. Numbers are read as text and parsed with
     * a fallback of 0, so "35.5" for latitude works and "abc" gives 0. A route with the same code
     * as an earlier one replaces it, and routes without a code name all map to one key and replace
     * each other.
     */
    public static HashMap<String, RouteItem> parseRouteData(JSONObject object) {
        HashMap<String, RouteItem> items = new HashMap<String, RouteItem>();
        try {
            if(object.has("title"))
                object.getString("title");
            if(object.has("route_Data")) {
                JSONArray object_array = object.getJSONArray("route_Data");
                int array_size = object_array.length();
                for(int i = 0; i < array_size; i++) {
                    JSONObject _object = object_array.getJSONObject(i);
                    String Name = "";
                    String CodeName = "";
                    String RouteX = "";
                    String RouteY = "";
                    int IconType = 0;
                    double Latitude = 0;
                    double Longitude = 0;
                    double Altitude = 0;
                    int Range = 0;
                    if(_object.has("route_Name"))
                        Name = _object.getString("route_Name");
                    if(_object.has("route_CodeName"))
                        CodeName = "R" + _object.getString("route_CodeName");
                    if(_object.has("route_RouteX"))
                        RouteX = _object.getString("route_RouteX");
                    if(_object.has("route_RouteY"))
                        RouteY = _object.getString("route_RouteY");
                    if(_object.has("route_IconType")) {
                        String Value = _object.getString("route_IconType");
                        try {
                            IconType = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            IconType = 0;
                        }
                    }
                    if(_object.has("route_Latitude")) {
                        String Value = _object.getString("route_Latitude");
                        try {
                            Latitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Latitude = 0;
                        }
                    }
                    if(_object.has("route_Longitude")) {
                        String Value = _object.getString("route_Longitude");
                        try {
                            Longitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Longitude = 0;
                        }
                    }
                    if(_object.has("route_Altitude")) {
                        String Value = _object.getString("route_Altitude");
                        try {
                            Altitude = Double.parseDouble(Value);
                        } catch (NumberFormatException e) {
                            Altitude = 0;
                        }
                    }
                    // Range must be a whole number: "50" gives 50, and "50.5" gives 0.
                    if(_object.has("route_Range")) {
                        String Value = _object.getString("route_Range");
                        try {
                            Range = Integer.parseInt(Value);
                        } catch (NumberFormatException e) {
                            Range = 0;
                        }
                    }
                    items.put(CodeName, new RouteItem(-1, Name, CodeName, RouteX, RouteY, IconType, Latitude, Longitude, Altitude, Range));
                }
            }
        } catch (JSONException e) {
            System.out.println("JSONException parseRouteData");
        }
        // The result is a LinkedHashMap ordered by route name, so callers iterating it see routes
        // in name order rather than JSON order.
        items = MapJsonParser.sortRoutesByName(items);
        return items;
    }
}
