/*
 * Each call returns a new random version-4 UUID in its 36-character hyphenated form.
 */
package com.dalvinia.travel.function;

import java.util.UUID;

/**
 * Makes random ids.
 */
public class UUIDGenerator {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
