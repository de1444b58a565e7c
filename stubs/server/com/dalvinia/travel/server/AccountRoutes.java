/* Part of the server stand-in (tests only): the routes for log in, register, SMS codes, passwords, phones, user info. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

public class AccountRoutes {

	public static void register() {
	}
}
