/*
 * Static gateway to the application holder's place lookups.
 */
package com.tornelin.qualevel.activity;

import com.tornelin.qualevel.App_SeoulQualeVel;

import java.util.ArrayList;

import v4.ZooItem;

/**
 * The app holder's places for screens that look them up by code: a spot from the place cache, and
 * the spot list Activity_Main stores before it opens the arrival dialog.
 */
public class SpotRepository {

	public static App_SeoulQualeVel app;

	/**
	 * Must run before either getter; until then app is null and both getters throw
	 * NullPointerException.
	 */
	public static void init(App_SeoulQualeVel application)
	{
		app = application;
	}

	/**
	 * Passes the code straight to the holder, so an unknown code yields whatever getPlace returns.
	 */
	public static ZooItem getSpotByCode(String code)
	{
		return app.getPlace(code);
	}

	public static ArrayList<ZooItem> getSpots()
	{
		return app.getPlaceList();
	}
}
