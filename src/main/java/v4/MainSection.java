/*
 * Carries the main file's title and nine page addresses as public strings. Only seven have
 * getters; transportUrl and infoUrl are read from their fields.
 */
package v4;

/** The addresses of the main file's web pages. */
public class MainSection {
	public String title;
	/**
	 * Each address is stored as given; nothing here checks or completes it, so an empty or null
	 * value reaches the caller unchanged.
	 */
	public String trafficUrl;
	public String parkingUrl;
	public String transportUrl;
	public String infoUrl;
	public String newsUrl;
	/**
	 * The First/Second pairs follow the constructor's order, so swapping two String arguments
	 * still compiles but shows the other page.
	 */
	public String eventFirstUrl;
	public String eventSecondUrl;
	public String encyclopediaFirstUrl;
	public String encyclopediaSecondUrl;

	/** The event pages are the event and the education page; the encyclopedia's the animal and the plant page. */
	public MainSection(String title, String trafficUrl, String parkingUrl, String transportUrl, String infoUrl, String newsUrl,
			String eventFirstUrl, String eventSecondUrl, String encyclopediaFirstUrl, String encyclopediaSecondUrl) {
		this.title = title;
		this.trafficUrl = trafficUrl;
		this.parkingUrl = parkingUrl;
		this.transportUrl = transportUrl;
		this.infoUrl = infoUrl;
		this.newsUrl = newsUrl;
		this.eventFirstUrl = eventFirstUrl;
		this.eventSecondUrl = eventSecondUrl;
		this.encyclopediaFirstUrl = encyclopediaFirstUrl;
		this.encyclopediaSecondUrl = encyclopediaSecondUrl;
	}

	public String getTrafficUrl() {
		return trafficUrl;
	}

	public String getParkingUrl() {
		return parkingUrl;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public String getEventFirstUrl() {
		return eventFirstUrl;
	}

	public String getEventSecondUrl() {
		return eventSecondUrl;
	}

	public String getEncyclopediaFirstUrl() {
		return encyclopediaFirstUrl;
	}

	public String getEncyclopediaSecondUrl() {
		return encyclopediaSecondUrl;
	}
}
