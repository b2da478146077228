/*
 * Checks the catalog reports that take no date range. Each is opened through its MainIntro button,
 * and the test reads the preview text it renders on create. The helpers come from ReportsTest: sql
 * and item seed rows, open launches the screen, preview reads its text, and assertLine with pad
 * matches whole aligned lines. setUp fixes the printer width at 40, so each expected line adds up
 * to 40 columns, or to 48 once the pcolumns preference is set to -1.
 */
package beltavel.apps.poslite;

import static beltavel.apps.poslite.ReportsTest.assertLine;
import static beltavel.apps.poslite.ReportsTest.open;
import static beltavel.apps.poslite.ReportsTest.pad;
import static beltavel.apps.poslite.ReportsTest.preview;
import static beltavel.apps.poslite.ReportsTest.sql;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The catalog reports, opened from MainIntro, render their rows on create (40 columns).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogReportsTest {
	@Before
	public void setUp() {
		// Every media source is given a 100 ms clip with no preparation delay, so the beeps played
		// with the toasts can be prepared under Robolectric instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The static width is set before each test because statics outlive a test in the same JVM;
		// the expected lines below assume 40 columns.
		MainIntro.pcolumns = 40;
		Print.canvasp = "";
		Print.forcep = false;
	}

	/**
	 * Seeds one item with every other argument zero or fixed; mr goes in argument 13, stock in 16,
	 * value in 20 and depto in 23.
	 */
	private static void item(String code, String desc, int depto, double p1, double mr, double stock, double value) {
		DBAdapter d = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		d.insertItemmnlus(code, desc, p1, 0, 0, 0, 0, 0, 0, 0, 0, 0, mr, 0, 0, stock, "PZA", desc, "1", value, "1", 0,
				depto, 0, 0, 0, 0, "", 1);
		d.close();
	}

	/** A report previewed and left unprinted must not show up at the top of the next one. */
	@Test
	public void catalogAfterAnUnprintedReportShowsOnlyItself() {
		sql("insert into sales (date, codigo, descripcion, cant, amount) values ('2024-03-05 10:00:00','A1','ARROZ',1,10)");
		sql("insert into taxes values (1,'IVA','IVA',16)");
		SalesxDay a = open(SalesxDay.class);
		((EditText) a.findViewById(R.id.editText1)).setText("2024-03-05");
		((EditText) a.findViewById(R.id.editText2)).setText("2024-03-05");
		// The sales report is previewed, its preview left and the screen closed without printing,
		// so a leftover of it would show in the taxes report opened next.
		a.OnClickPrintRep(null);
		a.OnClickRet2(null);
		a.OnClickRet(null);
		String t = preview(open(TaxesRep.class));
		assertFalse(t.contains(a.getString(R.string.salesxday)));
		assertTrue(t.startsWith("               ENCABEZADO\n \n----"));
	}

	@Test
	public void customersCatalog() {
		sql("insert into clts (nombre, numero, direccion, num_ext, num_int, rfc, colonia, codigopostal, telefono, ciudad, estado)"
				+ " values ('ABARROTES DON PEPE','77','CALLE 5','12','B','PEPE800101XX1','CENTRO','68000','9511234567','OAXACA','OAX')");
		String t = preview(open(CustomersRep.class));
		// The customer prints as 0001 although the row's numero is 77.
		assertLine(t, "0001 ABARROTES DON PEPE");
		assertTrue(t.contains(" CALLE 5 12-B\n"));
		// The tax id, then the colonia right-aligned in 20, then the postal code: 14 + 20 + 6 = 40
		// columns.
		assertLine(t, "PEPE800101XX1 " + pad("CENTRO", 20) + " 68000");
		assertLine(t, "9511234567 " + pad("OAXACA", 14) + " " + pad("OAX", 14));
	}

	@Test
	public void employeesCatalog() {
		DBAdapter d = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		d.insertItememps("CAJERA ANA", "123", 2, "True", "False", 2.5, 15);
		d.close();
		String t = preview(open(EmpsRep.class));
		// The arguments 15 and 2 come out in that order, "True" as SI, "False" as NO, and 2.5 as
		// "2.50 %".
		assertLine(t, "   1 CAJERA ANA");
		assertLine(t, "  15     2     SI     NO" + pad("2.50 %", 16));
	}

	@Test
	public void inventoryShowsStockAndValueWithTotals() {
		item("7501000000017", "ACEITE 1L", 5, 35.5, 1, 12, 300);
		item("B2", "FRIJOL", 12, 20, 1, 0, 0);
		item("C3", "SAL", 7, 9, 1, 2.5, 1234.5);
		String t = preview(open(InvRep.class));
		assertLine(t, pad("ACEITE 1L", -37) + "005");
		assertLine(t, " 7501000000017 " + pad("12.00", 12) + " " + pad("$300.00", 12));
		assertLine(t, pad("B2", 14) + " " + pad("0.00", 12) + " " + pad("$0.00", 12));
		assertLine(t, pad("C3", 14) + " " + pad("2.50", 12) + " " + pad("$1,234.50", 12));
		// Stock 12 + 0 + 2.5 = 14.50 and value 300 + 0 + 1234.5 = $1,534.50; here the zero-stock
		// item is still listed.
		assertLine(t, "   TOTAL       " + pad("14.50", 10) + " " + pad("$1,534.50", 14));
		// With no printer width (-1) the lines are built all the same.
		RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE)
				.edit().putString("pcolumns", "-1").commit();
		t = preview(open(InvRep.class));
		// After the -1 width the code column widens from 14 to 22, giving 22 + 1 + 12 + 1 + 12 =
		// 48 columns.
		assertLine(t, pad("7501000000017", 22) + " " + pad("12.00", 12) + " " + pad("$300.00", 12));
	}

	/** With ignore_z_reps on, items without stock are left out of the lines and the totals. */
	@Test
	public void inventoryCanLeaveOutItemsWithoutStock() {
		RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("ignore_z_reps", true).commit();
		item("A1", "ACEITE 1L", 5, 35.5, 1, 12, 300);
		item("B2", "FRIJOL", 12, 20, 1, 0, 0);
		item("C3", "SAL", 7, 9, 1, -2, -10);
		String t = preview(open(InvRep.class));
		assertFalse(t.contains("FRIJOL"));
		assertLine(t, pad("C3", 14) + " " + pad("-2.00", 12) + " " + pad("-$10.00", 12));
		// The negative item stays, so the totals are 12 - 2 = 10.00 and 300 - 10 = $290.00.
		assertLine(t, "   TOTAL       " + pad("10.00", 10) + " " + pad("$290.00", 14));
	}

	@Test
	public void itemsCatalogShowsPriceAndDepartment() {
		item("7501000000017", "ACEITE 1L", 5, 35.5, 6, 12, 300);
		String t = preview(open(ItemsRep.class));
		assertLine(t, pad("ACEITE 1L", -37) + "005");
		// ItemsRep's nfnum, alone among the reports, keeps no fixed two decimals: mr 6 prints "6".
		assertLine(t, pad("7501000000017", 18) + " " + pad("6", 8) + " " + pad("$35.50", 12));
	}

	@Test
	public void taxesCatalog() {
		sql("insert into taxes values (1,'IVA','IMPUESTO AL VALOR AGREGADO',16)");
		sql("insert into taxes values (2,'IEPS','IEPS',8.5)");
		String t = preview(open(TaxesRep.class));
		// The long description is cut to its first 11 characters and the rate 16 shows as 16.00%:
		// 3 + 12 + 12 + 13 = 40.
		assertLine(t, " 1 " + pad("IVA", 12) + "IMPUESTO AL " + pad("16.00%", 13));
		assertLine(t, " 2 " + pad("IEPS", 12) + pad("IEPS", 11) + " " + pad("8.50%", 13));
	}

	@Test
	public void vendorsCatalog() {
		DBAdapter d = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		d.insertItemprvs("ABARROTES LUPITA", "12", "AV JUAREZ 5", "5551234567", "OAXACA", "OAX",
				"LUPA800101AB1", "ventas@lupita.mx", "68000", "LUPE");
		d.insertItemprvs("DULCES DEL SUR", "12345", "CALLE 8", "", "", "", "", "", "", "");
		d.close();
		String t = preview(open(VendorsRep.class));
		assertLine(t, "0001 ABARROTES LUPITA\n  12 AV JUAREZ 5");
		// A number longer than 4 characters is cut to 4 (12345 becomes 1234), while 12 is
		// right-aligned in four.
		assertLine(t, "0002 DULCES DEL SUR\n1234 CALLE 8");
		assertLine(t, "5551234567 " + pad("OAXACA", 14) + " " + pad("OAX", 14));
		assertLine(t, "LUPA800101AB1 " + pad("ventas@lupita.mx", 20) + " 68000");
	}
}
