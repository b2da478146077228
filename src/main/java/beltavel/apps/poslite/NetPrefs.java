package beltavel.apps.poslite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, writing the default shared preferences
 * "beltavel.apps.poslite_preferences" that the other screens read.
 */
public class NetPrefs extends PreferenceActivity {
	/** The server the app works against, shown in titles; set by MainIntro. */
	static String servertitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.netprefs);
	}
}
