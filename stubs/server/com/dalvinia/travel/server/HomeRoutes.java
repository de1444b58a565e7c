/* Part of the server stand-in (tests only): the routes for ads, recommendations, cities, city covers, featured places, flash sales, app update. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

public class HomeRoutes {

	public static void register() {
	}
}
