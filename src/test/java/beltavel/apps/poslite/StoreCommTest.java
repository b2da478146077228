/*
 * Drives the price check, item search and vendor search screens, CalcPrice.GetPriceQty and the
 * rutinas_comunicacion helpers in three settings. In the first, the online preference is true and
 * server points at a StoreServer on an in-memory database. In the second, the app is online but
 * nothing listens on the port. In the third, the app is offline and reads rows written straight
 * into the local DBAdapter tables. Each test seeds its own data through the same preferences file
 * and adapter that setUp creates, so setUp must run before any helper, and tearDown stops whatever
 * server a test left running.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.storeserver.StoreServer;

/**
 * rutinas_comunicacion through its callers: online against the stand-in StoreServer on
 * 127.0.0.1, with no server listening, and offline against the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCommTest {
	private Context ctx;
	private SharedPreferences pref;
	private DBAdapter db;
	/**
	 * Null unless startServer ran; tearDown stops it only when set, and onlineItemSearchAndPlu
	 * sets it back to null after stopping it itself.
	 */
	private StoreServer server;

	@Before
	public void setUp() {
		// Every media source the shadow player sees gets a 100 ms duration and no preparation
		// delay, so sounds the screens play can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
		pref = ctx.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		db = new DBAdapter(ctx);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	private void online(int port) {
		pref.edit().putBoolean("online", true).putString("server", "127.0.0.1:" + port).commit();
	}

	private void startServer() throws Exception {
		// Port 0 lets the server take any free port, read back through getPort when online is set.
		server = new StoreServer(":memory:", 0);
		server.exec("insert into mnlus (codigo, descripcion, desc_corta, precio, precio3, mult_art, flag_d)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", "0123", "COCA COLA 600", "COCA", "12.5", "30", "1", "0");
		// Alternate code CAJA"6 maps to item 123 with multiplier 6, which GetPriceQty returns as
		// r[4] = 6.0.
		server.exec("insert into codalt values (?, ?, ?, ?)", "123", "CAJA\"6", "CJA", "6");
		server.exec("insert into inve1 values (?, ?)", "123", "48");
		// Customer 7 carries params 3, and a price asked for this customer comes back as 30.0, the
		// precio3 value, instead of the base 12.5.
		server.exec("insert into Clientes (Numero, Nombre, params) values (?, ?, ?)", "7", "JUAN", "3");
		online(server.getPort());
	}

	@Test
	public void onlinePriceCheckShowsTheServersItem() throws Exception {
		startServer();
		PriceVerif pv = Robolectric.buildActivity(PriceVerif.class, new Intent(ctx, PriceVerif.class)
				.putExtra("pricecost", 1).putExtra("customer", "-1").putExtra("qty", 1.0)).setup().get();
		pv.editText1.setText("0123"); // the server's code 0123 is the number 123
		pv.OnClickBtnAccept(null);
		assertEquals("COCA COLA 600", pv.textView4.getText().toString());
		// 12.5 is shown with a currency sign and two decimals.
		assertEquals("$12.50", pv.textView3.getText().toString());

		// an alternate code holding a double quote, and a customer's price level
		String[] r = new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "CAJA\"6", 1.0, null);
		assertEquals("123", r[0]);
		assertEquals("6.0", r[4]);
		r = new CalcPrice().GetPriceQty(ctx, pref, "7", db, "123", 1.0, null);
		assertEquals("30.0", r[2]);
		// a double quoted value naming a column is still a value
		assertEquals("", new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "codalt", 1.0, null)[0]);
	}

	@Test
	public void onlineItemSearchAndPlu() throws Exception {
		startServer();
		SearchItems si = Robolectric.buildActivity(SearchItems.class).setup().get();
		si.editText1.setText("cola");
		si.OnClickSearch(null);
		assertEquals(1, si.f11list.size());
		assertEquals("123", si.f11list.get(0).get("codigo"));
		assertEquals("48.0", si.f11list.get(0).get("existencia"));
		si.editText1.setText("zzz");
		si.OnClickSearch(null);
		assertEquals(0, si.f11list.size());

		String url = "http://" + pref.getString("server", "");
		// postInfoArt fills the values regresa_valor reads; the failed lookup of 999 returns false
		// and leaves dcorta empty instead of keeping COCA from the call before.
		assertTrue(rutinas_comunicacion.postInfoArt(url, "1", "123", true, db, "p"));
		assertEquals("COCA", rutinas_comunicacion.regresa_valor("dcorta"));
		assertFalse(rutinas_comunicacion.postInfoArt(url, "1", "999", true, db, "p"));
		assertEquals("", rutinas_comunicacion.regresa_valor("dcorta"));
		// With no reply the list shown empties too.
		si.editText1.setText("cola");
		si.OnClickSearch(null);
		server.stop();
		// Cleared so tearDown does not stop the same server a second time.
		server = null;
		si.OnClickSearch(null);
		assertEquals(0, si.listView1.getCount());
	}

	@Test
	public void onlineWithoutServerGivesNothing() throws Exception {
		// Binding port 0 and closing the socket at once yields a port that was just free, so every
		// call below finds no listener and returns an empty string or false.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		online(port);
		String url = "http://127.0.0.1:" + port;
		assertEquals("", rutinas_comunicacion.postConsultaCats(url, "select 1 as c", false, true, db, "0", "", "p", true));
		assertEquals("", rutinas_comunicacion.postConsulta(url, "select 1 as c", true, true, db, "0", "", "p"));
		assertFalse(rutinas_comunicacion.postInfoArt(url, "1", "123", true, db, "p"));
		assertFalse(rutinas_comunicacion.postgetInfoCte(url, "7", true, db, "p", true));
		assertEquals("", new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "123", 1.0, null)[0]);
	}

	@Test
	public void xmlHelpers() {
		// Unparsable and empty input both give null rather than throwing; getValue gives an empty
		// string for a missing tag and for a null element.
		assertNull(rutinas_comunicacion.XMLfromString("not xml"));
		assertNull(rutinas_comunicacion.XMLfromString(""));
		org.w3c.dom.Element e = (org.w3c.dom.Element) rutinas_comunicacion
				.XMLfromString("<Datos><Registro><c>1</c></Registro></Datos>").getElementsByTagName("Registro").item(0);
		assertEquals("1", rutinas_comunicacion.getValue(e, "c"));
		assertEquals("", rutinas_comunicacion.getValue(e, "d"));
		assertEquals("", rutinas_comunicacion.getValue(null, "c"));
	}

	private void localRows() {
		// With online false, the callers read the local tables filled below instead of any server.
		pref.edit().putBoolean("online", false).commit();
		db.open();
		// flagsd 2 is 0 online: no scale reading
		db.insertItemmnlus("123", "COCA COLA 600", 12.5, 0, 12345.67, 0, 0, 0, 0, 0, 0, 0, 1, 9.0, 8.0, 24, "PZA", "COCA",
				"", 0, "", 0, 1, 0, 0, 2, 0, "", 0);
		ContentValues cv = new ContentValues();
		cv.put("codigo", "123");
		// Here the local alternate code holds a single quote, where the server's held a double
		// quote.
		cv.put("codalt", "CAJA'6");
		cv.put("unidad", "CJA");
		cv.put("mult", 6);
		// Written through the adapter's db field while it is open, so this and the next insert
		// must come before close.
		db.db.insert("codaltpos", null, cv);
		cv = new ContentValues();
		cv.put("numero", "7");
		cv.put("nombre", "JUAN");
		cv.put("params", 3);
		db.db.insert("clts", null, cv);
		db.insertItemprvs("DISTRIBUIDORA NORTE", "45", "", "555", "", "", "RFC1", "", "", "PEDRO");
		db.close();
	}

	@Test
	public void offlinePriceByAlternateCodeAndCustomerLevel() {
		localRows();
		String[] r = new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "123", 1.0, null);
		assertEquals("COCA COLA 600", r[1]);
		assertEquals("12.5", r[2]);
		assertEquals("6.0", new CalcPrice().GetPriceQty(ctx, pref, "-1", db, "CAJA'6", 1.0, null)[4]);
		// Customer 7 with params 3 gets 12345.67, the value passed after 12.5 and 0 to
		// insertItemmnlus, instead of the base 12.5.
		assertEquals("12345.67", new CalcPrice().GetPriceQty(ctx, pref, "7", db, "123", 1.0, null)[2]);
		// With an empty url and the online flag false, postInfoArt still finds the local row, so
		// dcorta is its short description.
		assertTrue(rutinas_comunicacion.postInfoArt("", "1", "123", false, db, ""));
		assertEquals("COCA", rutinas_comunicacion.regresa_valor("dcorta"));
	}

	@Test
	public void offlineItemAndVendorSearch() {
		localRows();
		SearchItems si = Robolectric.buildActivity(SearchItems.class).setup().get();
		si.editText1.setText("cola");
		si.OnClickSearch(null);
		assertEquals(1, si.f11list.size());
		// 24.0 is the stock value given to insertItemmnlus, returned as a double string.
		assertEquals("24.0", si.f11list.get(0).get("existencia"));
		si.editText1.setText("60%"); // a literal %, not a wildcard
		si.OnClickSearch(null);
		assertEquals(0, si.f11list.size());

		GetVendor gv = Robolectric.buildActivity(GetVendor.class).setup().get();
		gv.editText1.setText("norte");
		// The lowercase norte matches DISTRIBUIDORA NORTE, and numero and contacto1 come from the
		// vendor row stored in localRows.
		gv.OnClickSearch(null);
		assertEquals(1, gv.f11list.size());
		assertEquals("45", gv.f11list.get(0).get("numero"));
		assertEquals("PEDRO", gv.f11list.get(0).get("contacto1"));
		gv.editText1.setText("sur");
		gv.OnClickSearch(null);
		assertEquals(0, gv.f11list.size());
	}
}
