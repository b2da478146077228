/*
 * Checks MainIntro, the launcher. On start it copies the "pcolumns" setting into the static
 * MainIntro.pcolumns, falling back to 40. Every touchable button whose tag is a String starts the
 * activity named by the tag's first part. Each started intent is then used to build that screen,
 * so every target can open from what the launcher sends.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The launcher (job 1): printer width from settings, and every button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainIntroTest {
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@Test
	public void printerWidthComesFromSettings() {
		// The default preference file name is the package name plus "_preferences".
		SharedPreferences p = RuntimeEnvironment.getApplication()
				.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		// The width is stored as a string, and MainIntro parses it to an int.
		p.edit().putString("pcolumns", "42").commit();
		Robolectric.buildActivity(MainIntro.class).setup();
		assertEquals(42, MainIntro.pcolumns);
		p.edit().clear().commit();
		// pcolumns is static, so it is zeroed to make the 40 below come from this start.
		MainIntro.pcolumns = 0;
		Robolectric.buildActivity(MainIntro.class).setup();
		assertEquals(40, MainIntro.pcolumns);
	}

	@Test
	public void everyButtonOpensItsScreen() throws Exception {
		MainIntro m = Robolectric.buildActivity(MainIntro.class).setup().get();
		String opened = "";
		for (View v : m.getWindow().getDecorView().getTouchables()) {
			if (!(v instanceof Button) || !(v.getTag() instanceof String))
				continue;
			// Tags are "ClassName" or "ClassName:n". For PriceVerif buttons, n is the pricecost
			// extra.
			String[] tag = ((String) v.getTag()).split(":");
			v.performClick();
			Intent i = shadowOf(m).getNextStartedActivity();
			assertEquals(m.getPackageName() + "." + tag[0], i.getComponent().getClassName());
			if (tag[0].equals("PriceVerif")) {
				assertEquals(Integer.parseInt(tag[1]), i.getIntExtra("pricecost", 0));
				assertEquals("-1", i.getStringExtra("customer"));
				assertEquals(1.0, i.getDoubleExtra("qty", 0), 0);
			}
			// Builds the target screen from the same intent to prove it starts with what the
			// launcher sent.
			Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
			opened += tag[0] + " ";
		}
		// opened ends with a space and split drops the trailing empty string, so the length is the
		// number of screens opened: 25.
		assertEquals(25, opened.split(" ").length);
	}
}
