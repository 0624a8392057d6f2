// Stand-in for Google Analytics' HitBuilders: the screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			// Real hits use the key "&t", not hit_type.
			hit.put("hit_type", "screenview");
			return hit;
		}
	}
}
