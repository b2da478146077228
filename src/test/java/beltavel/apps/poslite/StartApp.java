package beltavel.apps.poslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric: launches MainIntro, opens the screen named by -Dscreen (the tag
 * of its button, e.g. SalesxDay or PriceVerif:1) and prints the texts it shows.
 * Run: mvn -q test -Dtest=StartApp -Dscreen=SalesxDay
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MainIntro main = Robolectric.buildActivity(MainIntro.class).setup().get();
		System.out.println("== MainIntro");
		print(main.getWindow().getDecorView());
		String screen = System.getProperty("screen", "");
		if (screen.isEmpty())
			return;
		main.OnClickOpen(main.getWindow().getDecorView().findViewWithTag(screen));
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== " + screen);
		print(a.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
