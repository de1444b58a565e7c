/* Part of the server stand-in (tests only): the routes for search, products, scenic spots, tickets, combos, rooms, cart, custom trips. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

public class ShopRoutes {

	public static void register() {
	}
}
