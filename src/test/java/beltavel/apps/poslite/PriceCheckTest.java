/*
 * Tests price and cost lookups. setUp stores three rice items ("100" to "102") with different
 * flagsd values, a tuna item under a 12-digit UPC, and one vendor. PriceVerif is driven in price
 * mode (pricecost 1) or cost mode (2) with the launcher's extras, and CalcPrice.GetPriceQty is
 * called directly to test price levels, quantity breaks and quantity rules. The last test picks
 * single results from the item and vendor searches and checks the returned extras.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Offline price and cost checks through PriceVerif, CalcPrice's rules, and picks from the searches. */
@RunWith(RobolectricTestRunner.class)
public class PriceCheckTest {
	Context ctx;
	SharedPreferences pref;
	DBAdapter db;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
		pref = ctx.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		// Left open for the whole test because price() hands this adapter to CalcPrice.
		db = new DBAdapter(ctx).open();
		// Prices 10..50 by level; breaks up to 5 units level 1, up to 10 level 2, up to 100 level 3.
		// Offline flagsd 2 means no scale; 6 also rejects fractions, 3 rejects a zero quantity.
		String[] flags = {"2", "6", "3"};
		// Codes "100", "101" and "102", named "ARROZ 0" to "ARROZ 2", with flagsd 2, 6 and 3.
		for (int i = 0; i < 3; i++)
			db.insertItemmnlus("10" + i, "ARROZ " + i, 10, 20, 30, 40, 50, 5, 10, 100, 0, 0, 1, 7.5, 6.25, 0, "KG",
					"ARROZ", "", 0, "", 0, 1, 0, 0, Integer.parseInt(flags[i]), 0, "", 0);
		// A UPC with a leading 0: the code is kept as the number that CalcPrice looks up.
		db.insertItemmnlus("012000001086", "ATUN", 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 19, 18.5, 0, "PZA",
				"ATUN", "", 0, "", 0, 1, 0, 0, 2, 0, "", 0);
		db.insertItemprvs("MOLINOS DEL SUR", "12", "", "", "", "", "", "", "", "");
		db.close();
	}

	/**
	 * Sends the same extras the launcher sends: customer "-1" and quantity 1.0.
	 */
	PriceVerif check(int pricecost, String code) {
		PriceVerif pv = Robolectric.buildActivity(PriceVerif.class, new Intent(ctx, PriceVerif.class)
				.putExtra("pricecost", pricecost).putExtra("customer", "-1").putExtra("qty", 1.0)).setup().get();
		pv.editText1.setText(code);
		pv.OnClickBtnAccept(null);
		return pv;
	}

	@Test
	public void priceCheckShowsDescriptionAndPriceAndUnknownCodeToast() {
		PriceVerif pv = check(1, "100");
		assertEquals("ARROZ 0", pv.textView4.getText().toString());
		// Price mode shows the level-1 price, 10, formatted as "$10.00".
		assertEquals("$10.00", pv.textView3.getText().toString());
		assertEquals("ATUN", check(1, "012000001086").textView4.getText().toString());
		// An unknown code gives the itemnotfound toast.
		check(1, "999");
		assertEquals(ctx.getString(R.string.itemnotfound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void costCheckShowsCostAndRegisterReturnsTheCode() {
		PriceVerif pv = check(2, "100");
		assertEquals("ARROZ 0", pv.textView4.getText().toString());
		assertEquals("$6.25", pv.textView3.getText().toString());
		assertEquals("$18.50", check(2, "012000001086").textView3.getText().toString());
		// pv last checked "100" (the later check built another screen), so Register returns "100".
		pv.OnClickBtnRegister(null);
		assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
		assertEquals("100", shadowOf(pv).getResultIntent().getStringExtra("codigo"));
	}

	String price(String item, double qty) {
		// Element 2 of the returned array is the price as a string. "-1.0" means the quantity was
		// refused.
		return new CalcPrice().GetPriceQty(ctx, pref, "-1", db, item, qty, null)[2];
	}

	@Test
	public void priceLevelBreaksAndQuantityRules() {
		// Price level 3 by default: 7 units cost 30 while breaks are off.
		pref.edit().putString("precioxd", "3").commit();
		assertEquals("30.0", price("100", 7.0));
		pref.edit().putBoolean("breaksallowed", true).commit();
		// With breaks allowed, 7 units are above 5 but within 10, so level 2 gives 20. 5 units
		// fall in level 1 and give 10.
		assertEquals("20.0", price("100", 7.0));
		assertEquals("10.0", price("100", 5.0));
		// Fractions are rejected only by flag 4; a zero quantity by flag 1 (else the scale is read).
		assertEquals("10.0", price("100", 2.5));
		assertEquals("-1.0", price("101", 2.5));
		assertEquals("-1.0", price("102", 0.0));
	}

	@Test
	public void searchPicksReturnCodeAndVendor() {
		SearchItems si = Robolectric.buildActivity(SearchItems.class).setup().get();
		// The lower-case search matches "ARROZ 1" only, whose code is 101.
		si.editText1.setText("arroz 1");
		si.OnClickSearch(null);
		pick(si.listView1);
		assertEquals("101", shadowOf(si).getResultIntent().getStringExtra("codigo"));
		GetVendor gv = Robolectric.buildActivity(GetVendor.class).setup().get();
		gv.editText1.setText("sur");
		gv.OnClickSearch(null);
		pick(gv.listView1);
		assertEquals("12", shadowOf(gv).getResultIntent().getStringExtra("numero"));
		assertEquals("MOLINOS DEL SUR", shadowOf(gv).getResultIntent().getStringExtra("nombre"));
	}

	/**
	 * Asserts the search found exactly one row before tapping it.
	 */
	static void pick(ListView lv) {
		assertEquals(1, lv.getAdapter().getCount());
		LoginVendorsGroupsTest.pick(lv, 0);
	}
}
