/*
 * Checks that weighed items take their quantity from the scale. setUp sets offline mode with the
 * scale on at 9600 baud, clears the scale state that PL2303Driver keeps statically, and stores
 * item 2001 at 120.0 per KG. Each test places a weight or unplugs the scale through static
 * PL2303Driver methods, then reads the weight through Weight.Readw, CalcPrice.GetPriceQty or the
 * PriceVerif screen. Since that state is shared by every driver instance, clearScale in setUp
 * keeps one test's weight from reaching the next.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import tw.com.prolific.driver.pl2303.PL2303Driver;

/**
 * An item to be weighed (offline flagsd "0") takes its quantity from the scale behind the
 * stand-in PL2303 driver; with no weight, or the scale off, PriceVerif shows qtyerr.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {
	private Context ctx;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
		pref = ctx.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		pref.edit().putBoolean("online", false).putBoolean("scaleon", true).putString("scalebaud", "9600").commit();
		PL2303Driver.clearScale();
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		db.insertItemmnlus("2001", "QUESO OAXACA", 120.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, "KG", "QUESO",
				"0", 0, "0", 0, 1, 0, 0, 0, 0, "", 1);
		db.close();
	}

	/**
	 * Opens PriceVerif with the extras pricecost 1, customer -1 and qty 1.0, types the code into
	 * editText1 and presses accept.
	 */
	private PriceVerif verify(String code) {
		Intent i = new Intent(ctx, PriceVerif.class).putExtra("pricecost", 1).putExtra("customer", "-1")
				.putExtra("qty", 1.0);
		PriceVerif act = Robolectric.buildActivity(PriceVerif.class, i).setup().get();
		((EditText) act.findViewById(R.id.editText1)).setText(code);
		act.OnClickBtnAccept(null);
		return act;
	}

	private String price(PriceVerif act) {
		return ((TextView) act.findViewById(R.id.textView3)).getText().toString();
	}

	@Test
	public void weighedItemTakesTheScaleWeight() {
		PL2303Driver.placeWeight("1.250");
		// Readw returns the reading as placed, with three decimals, while GetPriceQty below holds
		// it in r[3] as the number 1.25.
		assertEquals("1.250", new Weight().Readw(pref, new PL2303Driver(null, ctx, "")));
		PriceVerif act = verify("2001");
		// The screen shows the unit price, 120.00, not the total 1.25 × 120 = 150.00.
		assertEquals("$120.00", price(act));
		DBAdapter db = new DBAdapter(ctx);
		String[] r = new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "2001", 1.0, new PL2303Driver(null, ctx, ""));
		assertEquals("1.25", r[3]);
	}

	@Test
	public void flagsAndBreaksWithTheScale() {
		// flagsd 4 offline: fractions are rejected and the scale is read; breaks up to 5 give level 2.
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		db.insertItemmnlus("2002", "JAMON", 90.0, 80.0, 0, 0, 0, 0, 5, 0, 0, 0, 1, 0, 0, 0, "KG", "JAMON",
				"0", 0, "0", 0, 1, 0, 0, 4, 0, "", 1);
		db.close();
		PL2303Driver.placeWeight("1.250");
		PL2303Driver drv = new PL2303Driver(null, ctx, "");
		assertEquals("-1.0", new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "2002", 1.5, drv)[2]);
		// A zero quantity takes the weight and its price; unset thresholds (0) pick no level.
		pref.edit().putBoolean("breaksallowed", true).commit();
		// With breaksallowed on, quantity 0 takes the 1.25 read from the scale; 1.25 falls within
		// the break of 5, so level 2's 80.0 replaces 90.0.
		String[] r = new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "2002", 0.0, drv);
		assertEquals("1.25", r[3]);
		assertEquals("80.0", r[2]);
	}

	@Test
	public void emptyScaleGivesQtyError() {
		// No weight has been placed since clearScale, so Readw returns an empty string and
		// PriceVerif toasts qtyerr and leaves the price blank.
		assertEquals("", new Weight().Readw(pref, new PL2303Driver(null, ctx, "")));
		PriceVerif act = verify("2001");
		assertEquals(ctx.getString(R.string.qtyerr), ShadowToast.getTextOfLatestToast());
		assertEquals("", price(act));
	}

	@Test
	public void scaleOffOrUnpluggedGivesNoWeight() {
		PL2303Driver.placeWeight("2.000");
		// Once unplugged, reading fails even with a weight placed; the second half places a weight
		// again and shows that turning the scaleon preference off alone also ends in qtyerr.
		PL2303Driver.unplug();
		assertEquals("", new Weight().Readw(pref, new PL2303Driver(null, ctx, "")));
		PL2303Driver.placeWeight("2.000");
		pref.edit().putBoolean("scaleon", false).commit();
		PriceVerif act = verify("2001");
		assertEquals(ctx.getString(R.string.qtyerr), ShadowToast.getTextOfLatestToast());
		assertEquals("", price(act));
	}
}
