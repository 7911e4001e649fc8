// Stand-in for the Google Analytics v3 library (not served by Maven Central): builds a hit as a
// map of its fields.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder
{
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value)
	{
		MapBuilder builder = new MapBuilder();
		// Readable keys here; the library uses short &-prefixed ones such as &ea.
		builder.set("hitType", "event");
		builder.set("eventCategory", category);
		builder.set("eventAction", action);
		builder.set("eventLabel", label);
		builder.set("eventValue", value == null ? null : value.toString());
		return builder;
	}

	private void set(String name, String value)
	{
		if (value != null)
			fields.put(name, value);
	}

	public Map<String, String> build()
	{
		return new LinkedHashMap<String, String>(fields);
	}
}
