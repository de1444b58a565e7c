/* Part of the server stand-in (tests only): the routes for comments, feedback, videos and other small routes. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

public class MiscRoutes {

	public static void register() {
	}
}
