/*
 * Stand-in for the park's website (part of the stub server): every path that is not a data file gets an answer made from
 * the request and the data files. A .png or .jpg path gets a small placeholder picture in that format, one solid shape
 * coloured from the file name; /video/... a page for the movie its v names; /encyclopedia/animal and /encyclopedia/plant
 * list the animals of house_data.json and the garden spots of map_data.json, each linked to its detail page
 * (zoo_animal_02 / flora_plants02?code=), which hands the item to the app's jscall.getAnimal(kind, name, picture, page
 * address, code); any other path gets a plain page titled from the path.
 */
package stubserver;

import static stubserver.RouteMapEndpoint.escape;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SiteEndpoints {
	/** Serves the data file of the path if there is one, otherwise the website's answer. */
	static void handle(HttpExchange ex, File dataDir) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (new File(dataDir, path.substring(1)).isFile()) {
			StubServer.serveFile(ex, dataDir);
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			String format = path.endsWith(".png") ? "png" : "jpeg";
			StubServer.send(ex, 200, picture(path.substring(path.lastIndexOf('/') + 1), format), "image/" + format);
		} else if (path.startsWith("/video/")) {
			String movie = escape(param(ex, "v"));
			page(ex, movie, "<video controls width=\"100%\" poster=\"/video/" + movie + ".jpg\"></video>");
		} else if (path.equals("/encyclopedia/animal") || path.equals("/encyclopedia/plant")) {
			boolean animals = path.endsWith("animal");
			StringBuilder list = new StringBuilder("<ul>");
			for (String[] item : items(dataDir, animals)) {
				list.append("<li><a href=\"/encyclopedia/").append(animals ? "zoo_animal_02" : "flora_plants02").append("?code=")
						.append(escape(item[1])).append("\"><img src=\"").append(escape(item[2])).append("\" width=\"60\"> ")
						.append(escape(item[0])).append("</a></li>");
			}
			page(ex, title(path), list.append("</ul>").toString());
		} else if (path.contains("zoo_animal_02") || path.contains("flora_plants02")) {
			boolean animals = path.contains("zoo_animal_02");
			String code = param(ex, "code");
			for (String[] item : items(dataDir, animals)) {
				if (item[1].equals(code)) {
					page(ex, escape(item[0]), "<img src=\"" + escape(item[2]) + "\" width=\"100%\"><script>if (window.jscall) jscall.getAnimal("
							+ js(animals ? "animal" : "plant") + ", " + js(item[0]) + ", " + js(item[2]) + ", location.href, " + js(item[1])
							+ ");</script>");
					return;
				}
			}
			StubServer.send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
		} else {
			page(ex, title(path), "");
		}
	}

	/** Name, code and picture of the animals of house_data.json, or of the spots of map_data.json's garden groups. */
	static List<String[]> items(File dataDir, boolean animals) throws IOException {
		String json = new String(Files.readAllBytes(new File(dataDir, animals ? "house_data.json" : "map_data.json").toPath()),
				StandardCharsets.UTF_8);
		String prefix = animals ? "animal_" : "spot_";
		if (!animals) {
			// the text of each "...Group" runs to the next group's name; the garden ones are kept
			StringBuilder gardens = new StringBuilder();
			Matcher group = Pattern.compile("\"(\\w+)Group\"\\s*:").matcher(json);
			for (boolean found = group.find(); found; ) {
				String name = group.group(1);
				int start = group.end();
				found = group.find();
				if (name.equals("ThemeGarden") || name.equals("Plant")) gardens.append(json, start, found ? group.start() : json.length());
			}
			json = gardens.toString();
		}
		List<String[]> items = new ArrayList<>();
		// the animals and spots are flat objects
		Matcher object = Pattern.compile("\\{[^{}]*\"" + prefix + "Name\"[^{}]*\\}").matcher(json);
		while (object.find()) {
			items.add(new String[] {DataEndpoints.field(object.group(), prefix + "Name"),
					DataEndpoints.field(object.group(), prefix + "CodeName"), DataEndpoints.field(object.group(), prefix + "Thumbnail")});
		}
		return items;
	}

	/** A 160x120 picture: one solid oval on white, its colour from the file name. */
	static byte[] picture(String name, String format) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.getHSBColor(new Random(name.hashCode()).nextFloat(), 0.7f, 0.9f));
		g.fillOval(20, 10, 120, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/** "/zoo/introduce" -> "zoo introduce" */
	static String title(String path) {
		return escape(path.replace('/', ' ').replace('_', ' ').replace('-', ' ').trim());
	}

	static void page(HttpExchange ex, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
		StubServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** The decoded value of one query parameter, or "". */
	static String param(HttpExchange ex, String key) {
		return DataEndpoints.parseForm(ex.getRequestURI().getRawQuery()).getOrDefault(key, "");
	}

	/** A JavaScript string literal. */
	static String js(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "'";
	}
}
