/* Part of the server stand-in (tests only): the routes for orders, coupons, payment, insured persons. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

public class OrderRoutes {

	public static void register() {
	}
}
