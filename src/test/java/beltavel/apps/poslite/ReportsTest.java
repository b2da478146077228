/*
 * Exercises the date-range reports the way a user does. open launches each screen through its
 * MainIntro button and intent, run types the range and calls the screen's OnClickPrintRep, and
 * preview reads the rendered text. Each test seeds rows inside the range and one second outside
 * either end. It then checks whole lines whose figures are traced by hand at a 40-column width.
 * The static helpers open, sql, pad, preview and assertLine are also used by CatalogReportsTest,
 * so a change to them affects both.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The date-range reports, each opened from MainIntro's button, run for 2024-03-05..2024-03-06
 * over rows inside and just outside that range; the figures are worked out by hand (40 columns).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	@Before
	public void setUp() {
		// Gives every media source a 100 ms clip with no preparation delay, so the sounds played
		// with the toasts can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Reset before each test because statics carry over between tests in one JVM; a test that
		// widens the width changes only itself.
		MainIntro.pcolumns = 40;
		Print.canvasp = "";
		Print.forcep = false;
	}

	/** Opens the screen the way the launcher does: its MainIntro button, then the intent. */
	static <T extends Activity> T open(Class<T> cls) {
		// MainIntro's button is found by a view tag equal to the screen's simple class name, so
		// each report button must carry that tag. The intent it starts must name the class, and
		// the screen is then built with that intent.
		MainIntro main = Robolectric.buildActivity(MainIntro.class).setup().get();
		main.OnClickOpen(main.getWindow().getDecorView().findViewWithTag(cls.getSimpleName()));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * Opens a fresh adapter for each statement and closes it afterwards; args are bound to the ?
	 * placeholders.
	 */
	static void sql(String sql, Object... args) {
		DBAdapter d = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		d.db.execSQL(sql, args);
		d.close();
	}

	/** Right-aligns s in w columns, as the reports do; a negative w left-aligns it. */
	static String pad(String s, int w) {
		// Example: pad("5.00", 12) adds 8 leading spaces and pad("ARROZ", -8) adds 3 trailing
		// ones; a string already as long as |w| is returned whole, never cut.
		while (s.length() < Math.abs(w))
			s = w < 0 ? s + " " : " " + s;
		return s;
	}

	static String preview(Activity a) {
		return ((TextView) a.findViewById(R.id.textView3)).getText().toString();
	}

	static void assertLine(String text, String line) {
		// A newline is required on both sides, so the expected text must be whole lines of the
		// preview, neither part of a line nor the very last line.
		assertTrue("missing line [" + line + "] in\n" + text, text.contains("\n" + line + "\n"));
	}

	/** Types the range and presses Report; returns the preview ("" for ElectAudit). */
	private static String run(Activity a, String from, String to) {
		// With a null start, the dates the screen opened with are kept.
		if (from != null) {
			((EditText) a.findViewById(R.id.editText1)).setText(from);
			((EditText) a.findViewById(R.id.editText2)).setText(to);
		}
		// Called by reflection because the screens come in as plain Activity; each must have a
		// public OnClickPrintRep(View).
		try {
			a.getClass().getMethod("OnClickPrintRep", View.class).invoke(a, (View) null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// ElectAudit has no textView3, so it yields an empty string and its result is checked
		// through its list instead.
		return a.findViewById(R.id.textView3) == null ? "" : preview(a);
	}

	private static String run(Activity a) {
		return run(a, "2024-03-05", "2024-03-06");
	}

	/**
	 * Every sale gets ticket number 1; tax1 and tax2 are what the sales reports take off the
	 * amount.
	 */
	private static void sale(String date, String code, String desc, double qty, double amt, double tax1, double tax2) {
		sql("insert into sales (date, codigo, descripcion, cant, amount, tax1, tax2, tino) values (?,?,?,?,?,?,?,1)",
				date, code, desc, qty, amt, tax1, tax2);
	}

	/**
	 * In range: ARROZ 2 ($116, IVA $16) and 3 ($174, IVA $24) on the 5th at 10:00 and 15:30;
	 * FRIJOL 1 ($50, tax2 $5) on the 6th at 10:30; ARROZ 1 ($58, IVA $8) on the 6th at 23:59:59.
	 * Outside: the 4th at 23:59:59, the 7th at 00:00:00 and February.
	 */
	private static void sales() {
		sale("2024-02-29 12:00:00", "B2", "FRIJOL", 2, 100, 0, 0);
		// One second before the range starts; the last row below is the first second after it
		// ends, and both must be left out.
		sale("2024-03-04 23:59:59", "A1", "ARROZ 1KG", 9, 900, 0, 0);
		sale("2024-03-05 10:00:00", "A1", "ARROZ 1KG", 2, 116, 16, 0);
		sale("2024-03-05 15:30:00", "A1", "ARROZ 1KG", 3, 174, 24, 0);
		sale("2024-03-06 10:30:00", "B2", "FRIJOL", 1, 50, 0, 5);
		sale("2024-03-06 23:59:59", "A1", "ARROZ 1KG", 1, 58, 8, 0);
		sale("2024-03-07 00:00:00", "B2", "FRIJOL", 7, 700, 0, 0);
	}

	@Test
	public void salesByDaySumsEachDayNetOfTaxes() {
		sales();
		SalesxDay a = open(SalesxDay.class);
		String t = run(a);
		// First day: 2 + 3 = 5 units and (116 - 16) + (174 - 24) = $250 after taxes.
		assertLine(t, "5/Mar/2024 " + pad("5.00", 12) + " " + pad("$250.00", 15));
		// Second day: 1 + 1 = 2 units and (50 - 5) + (58 - 8) = $95; tax2 is taken off like tax1.
		assertLine(t, "6/Mar/2024 " + pad("2.00", 12) + " " + pad("$95.00", 15));
		assertLine(t, "TOTAL      " + pad("7.00", 13) + " " + pad("$345.00", 15));
		assertFalse(t.contains("4/Mar") || t.contains("7/Mar"));
		// After a report, relativeLayout2 is shown and relativeLayout1 hidden; the failing cases
		// below expect relativeLayout1 to stay visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.relativeLayout1).getVisibility());
	}

	@Test
	public void salesByHourSumsTheSameHourOfDifferentDays() {
		sales();
		String t = run(open(SalesxHour.class));
		// The 10 o'clock hour joins both days: 2 + 1 = 3 units and 100 + 45 = $145.
		assertLine(t, "10:00->10:59 " + pad("3.00", 11) + " " + pad("$145.00", 15));
		assertLine(t, "15:00->15:59 " + pad("3.00", 11) + " " + pad("$150.00", 15));
		// The row at 23:59:59 on the last day is inside, because the end runs to the last second.
		assertLine(t, "23:00->23:59 " + pad("1.00", 11) + " " + pad("$50.00", 15));
		// The midnight row belongs to the day after the range, so no 00:00 hour appears.
		assertFalse(t.contains("00:00->00:59"));
		assertLine(t, "TOTAL      " + pad("7.00", 13) + " " + pad("$345.00", 15));
	}

	@Test
	public void salesByItemGivesOneLinePerItem() {
		sales();
		String t = run(open(SalesxItem.class));
		// ARROZ: 2 + 3 + 1 = 6 units and 100 + 150 + 50 = $300 net; FRIJOL: 1 unit, $45.
		assertLine(t, "ARROZ 1KG\n" + pad("A1", 14) + " " + pad("6.00", 12) + " " + pad("$300.00", 12));
		assertLine(t, "FRIJOL\n" + pad("B2", 14) + " " + pad("1.00", 12) + " " + pad("$45.00", 12));
		assertLine(t, "TOTAL        " + pad("7.00", 13) + " " + pad("$345.00", 13));
	}

	@Test
	public void salesByMonthSplitsTheMonths() {
		sales();
		String t = run(open(SalesxMonth.class), "2024-02-01", "2024-03-31");
		assertLine(t, "Feb/2024    " + pad("2.00", 12) + " " + pad("$100.00", 15));
		// The later month holds the other six rows: 9 + 2 + 3 + 1 + 1 + 7 = 23 units and 900 + 100
		// + 150 + 45 + 50 + 700 = $1,945.
		assertLine(t, "Mar/2024    " + pad("23.00", 12) + " " + pad("$1,945.00", 15));
		assertTrue(t.indexOf("Feb/2024") < t.indexOf("Mar/2024"));
		assertLine(t, "TOTAL      " + pad("25.00", 13) + " " + pad("$2,045.00", 15));
	}

	@Test
	public void purchasesByItem() {
		String ins = "insert into purchs (date, codigo, descripcion, cant, amount, tino) values (?,?,?,?,?,?)";
		sql(ins, "2024-03-05 09:00:00", "A1", "ARROZ 1KG", 10, 80, 21);
		sql(ins, "2024-03-06 18:00:00", "A1", "ARROZ 1KG", 5, 40, 22);
		sql(ins, "2024-03-05 11:00:00", "B2", "FRIJOL", 3, 30, 23);
		sql(ins, "2024-03-07 08:00:00", "B2", "FRIJOL", 50, 500, 24);
		String t = run(open(PurchxItem.class));
		// Purchases carry no tax columns, so amounts add as they are: 10 + 5 = 15 units and 80 +
		// 40 = $120; the 50-unit row after the range is left out.
		assertLine(t, "ARROZ 1KG\n" + pad("A1", 14) + " " + pad("15.00", 12) + " " + pad("$120.00", 12));
		assertLine(t, "FRIJOL\n" + pad("B2", 14) + " " + pad("3.00", 12) + " " + pad("$30.00", 12));
		assertLine(t, "TOTAL        " + pad("18.00", 13) + " " + pad("$150.00", 13));
	}

	@Test
	public void adjustmentsByItemAndReference() {
		String ins = "insert into adjusts (date, codigo, descripcion, reftext, cant, amount, tino) values (?,?,?,?,?,?,?)";
		sql(ins, "2024-03-05 09:00:00", "A1", "ARROZ 1KG", "MERMA", -2, -16, 31);
		sql(ins, "2024-03-06 09:00:00", "A1", "ARROZ 1KG", "MERMA", -1, -8, 32);
		sql(ins, "2024-03-06 10:00:00", "A1", "ARROZ 1KG", "CONTEO", 4, 32, 33);
		sql(ins, "2024-03-07 10:00:00", "A1", "ARROZ 1KG", "CONTEO", 40, 320, 34);
		String t = run(open(AdjustxItem.class));
		// Adjustments group by item and reference: MERMA adds -2 - 1 = -3 units and -16 - 8 =
		// -$24, shown with the sign before the dollar.
		assertLine(t, "ARROZ 1KG\nMERMA\n" + pad("A1", 14) + " " + pad("-3.00", 12) + " " + pad("-$24.00", 12));
		assertLine(t, "ARROZ 1KG\nCONTEO\n" + pad("A1", 14) + " " + pad("4.00", 12) + " " + pad("$32.00", 12));
		// The total nets the groups: -3 + 4 = 1 unit and -24 + 32 = $8; the 40-unit row after the
		// range is left out.
		assertLine(t, "TOTAL        " + pad("1.00", 13) + " " + pad("$8.00", 13));
	}

	/**
	 * fechata is the date with its seconds replaced by 30, the first 17 characters plus "30".
	 * idprod, transno, folio and pos are the same for every row, and pos prints as 03.
	 */
	private static void airtime(int ftype, String carrier, String date, String product, String ref, double amt) {
		sql("insert into airtime (nomcarrier, proveedor, fecha, producto, fechata, idprod, transno, folio, pos, referencia, monto, ftype)"
				+ " values (?,'PROVEEDOR TAE',?,?,?,'42','1001','555','3',?,?,?)",
				carrier, date, product, date.substring(0, 17) + "30", ref, amt, ftype);
	}

	@Test
	public void airtimeListsRefillsOrDepositNoticesAsChosen() {
		airtime(1, "TELCEL", "2024-03-05 10:00:00", "RECARGA 100", "5551234567", 100);
		airtime(1, "AT&T", "2024-03-06 12:00:00", "RECARGA 50", "5559876543", 50.5);
		airtime(1, "TELCEL", "2024-03-07 12:00:00", "RECARGA 20", "5550000000", 20);
		airtime(0, "BANCO", "2024-03-06 09:00:00", "DEPOSITO", "REF778899", 1500);
		AirTimeRep a = open(AirTimeRep.class);
		String t = run(a);
		assertTrue(t.contains(getString(R.string.atrefills)));
		assertLine(t, "2024-03-05 10:00:00 TELCEL  RECARGA 100 ");
		assertLine(t, "2024-03-05 10:00      42    1001     555");
		assertLine(t, "03 " + pad("5551234567", 22) + pad("$100.00", 15));
		assertLine(t, "03 " + pad("5559876543", 22) + pad("$50.50", 15));
		assertFalse(t.contains("RECARGA 20") || t.contains("DEPOSITO"));
		// Two refills fall in the range: $100 + $50.50 = $150.50. The later refill and the ftype 0
		// notice are left out.
		assertLine(t, "TOTAL        " + pad("2.00", 13) + " " + pad("$150.50", 13));

		// The preview is left first, then radio1 switches the report to the ftype 0 deposit
		// notices.
		a.OnClickRet2(null);
		((RadioButton) a.findViewById(R.id.radio1)).setChecked(true);
		t = run(a);
		assertTrue(t.contains(getString(R.string.bankdepositnotif)));
		assertLine(t, "03 " + pad("REF778899", 22) + pad("$1,500.00", 15));
		assertFalse(t.contains("RECARGA"));
		assertLine(t, "TOTAL        " + pad("1.00", 13) + " " + pad("$1,500.00", 13));
	}

	/** A carrier or a reference longer than its column is cut to the column (40 and 48 columns). */
	@Test
	public void airtimeCutsLongCarrierAndReference() {
		airtime(1, "MOVISTAR MEXICO", "2024-03-05 10:00:00", "RECARGA 100", "123456789012345678901234567890", 100);
		AirTimeRep a = open(AirTimeRep.class);
		String t = run(a);
		// At 40 columns the carrier is cut to 7 characters and the reference to 22.
		assertLine(t, "2024-03-05 10:00:00 MOVISTA RECARGA 100 ");
		assertLine(t, "03 1234567890123456789012" + pad("$100.00", 15));
		// The width is read again on each run, so the same screen redrawn at 48 columns widens
		// both cuts, to 11 and 28 characters.
		MainIntro.pcolumns = 48;
		t = run(a);
		assertLine(t, "2024-03-05 10:00:00 MOVISTAR ME RECARGA 100     ");
		assertLine(t, "03 1234567890123456789012345678" + pad("$100.00", 17));
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void item(String code, double stock, double value) {
		DBAdapter d = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		d.insertItemmnlus(code, "ARROZ 1KG", 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 8, stock, "PZA", "ARROZ", "1", value,
				"1", 0, 1, 0, 0, 0, 0, "", 1);
		d.close();
	}

	/**
	 * Current stock 20 units worth $160. From the 5th on: sale 2 ($116), purchase 5 ($40),
	 * adjustment -1 (-$8) and, after the range, sale 3 ($174): the opening is 20+2-5+1+3 = 21
	 * units and 160+116-40+8+174 = $418; each movement then moves the balance.
	 */
	@Test
	public void kardexRollsStockBackToTheStartAndRunsTheBalance() {
		item("A1", 20, 160);
		// A purchase before the range is neither listed nor rolled back into the opening.
		sql("insert into purchs (date, codigo, descripcion, cant, amount, tino) values ('2024-03-01 09:00:00','A1','ARROZ 1KG',10,80,20)");
		sale("2024-03-05 10:00:00", "A1", "ARROZ 1KG", 2, 116, 16, 0);
		// Gives the sale ticket number 11, printed on its TV line.
		sql("update sales set tino=11");
		sql("insert into purchs (date, codigo, descripcion, cant, amount, tino) values ('2024-03-06 09:00:00','A1','ARROZ 1KG',5,40,21)");
		sql("insert into adjusts (date, codigo, descripcion, reftext, cant, amount, tino) values ('2024-03-06 12:00:00','A1','ARROZ 1KG','MERMA',-1,-8,31)");
		// A sale after the range is rolled back into the opening but not listed.
		sale("2024-03-08 10:00:00", "A1", "ARROZ 1KG", 3, 174, 24, 0);
		sale("2024-03-05 11:00:00", "B2", "FRIJOL", 4, 200, 0, 0);
		CardexRep a = open(CardexRep.class);
		((EditText) a.findViewById(R.id.editText3)).setText("A1");
		String t = run(a);
		assertLine(t, "DESC.:ARROZ 1KG\nCODIGO:A1");
		assertLine(t, "INV. ACT.  UNIDS.:20.00  VALOR:$160.00");
		assertLine(t, "INV. INIC. UNIDS.:21.00  VALOR:$418.00");
		// out fills the empty entry column before an exit (9 + 1 spaces); in fills the gap and the
		// empty exit column after an entry (1 + 9 + 1).
		String out = "          ", in = "           ";
		// The sale takes its gross amount: 21 - 2 = 19 units and 418 - 116 = $302.
		assertLine(t, "2024-03-05 " + out + pad("2.00", 9) + " " + pad("19.00", 9));
		assertLine(t, "TV:     11 " + out + pad("$116.00", 9) + " " + pad("$302.00", 9));
		// The purchase adds: 19 + 5 = 24 units and 302 + 40 = $342.
		assertLine(t, "2024-03-06 " + pad("5.00", 9) + in + pad("24.00", 9));
		assertLine(t, "TC:     21 " + pad("$40.00", 9) + in + pad("$342.00", 9));
		// The adjustment is added with its sign, in the exit column: 24 - 1 = 23 and 342 - 8 =
		// $334. Rolling on through the later sale gives 23 - 3 = 20 and 334 - 174 = $160, which
		// meets the current stock.
		assertLine(t, "2024-03-06 " + out + pad("-1.00", 9) + " " + pad("23.00", 9));
		assertLine(t, "TA:     31 " + out + pad("-$8.00", 9) + " " + pad("$334.00", 9));
		assertFalse(t.contains("2024-03-01 ") || t.contains("2024-03-08 ") || t.contains(" 4.00"));
	}

	@Test
	public void kardexRejectsBadOrUnknownCodes() {
		item("A1", 7, 56);
		CardexRep a = open(CardexRep.class);
		EditText code = a.findViewById(R.id.editText3);
		// Codes must be 1 to 18 characters long: an empty code and a 19-character code fail the
		// length check, while an 18-character code passes it and then fails the lookup.
		String[][] cases = {{"", getString(R.string.errorcodelen)},
				{"1234567890123456789", getString(R.string.errorcodelen)},
				{"123456789012345678", getString(R.string.itemnotfound)}};
		for (String[] c : cases) {
			code.setText(c[0]);
			// Each failure renders nothing and keeps the entry layout on screen.
			assertEquals("", run(a));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout1).getVisibility());
		}
		code.setText("A1");
		String t = run(a);
		assertLine(t, "INV. ACT.  UNIDS.:7.00  VALOR:$56.00");
		assertLine(t, "INV. INIC. UNIDS.:7.00  VALOR:$56.00");
		assertFalse(t.contains("TV:") || t.contains("TC:") || t.contains("TA:"));
	}

	/**
	 * store is fixed to '1'; the 20 placeholders bind zno, datiz and the 18 counter and amount
	 * columns in the listed order.
	 */
	private static final String Z = "insert into cortez (zno, datiz, storez, vtactr, vtatot, canctr, cantot, purctr, purtot,"
			+ " purcctr, purctot, znosales, zgrav1, ztax1, zgrav2, ztax2, zgrav3, ztax3, zgravp1, ztaxp1, zpurcred)"
			+ " values (?,?,'1',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	@Test
	public void zClosingsListEachZAndTotalTheRange() {
		sql("insert into taxes values (1,'IVA','IMPUESTO AL VALOR AGREGADO',16)");
		// Z 7: 10 sales of $1,160, 1 cancel of -$116, 2 purchases of $500 and 1 purchase cancel of
		// $50. It also has 3 non-sale operations, an IVA base of $1,000 with $160 collected, a
		// $400 base with $64 paid, and $200 bought on credit.
		sql(Z, 7, "2024-03-05 22:00:00", 10, 1160, 1, -116, 2, 500, 1, 50, 3, 1000, 160, 0, 0, 0, 0, 400, 64, 200);
		sql(Z, 8, "2024-03-06 22:00:00", 5, 580, 0, 0, 1, 100, 0, 0, 1, 500, 80, 0, 0, 0, 0, 0, 0, 0);
		// Dated the day after the range, so its figures must not show anywhere.
		sql(Z, 9, "2024-03-07 22:00:00", 99, 9999, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		String t = run(open(CortezRep.class));
		assertLine(t, pad("7", 4) + " 2024-03-05 22:00 " + pad("10", 4) + " " + pad("$1,160.00", 13));
		assertLine(t, pad("1", 4) + " " + pad("3", 9) + "  " + pad("1", 9) + "  " + pad("-$116.00", 13));
		assertLine(t, pad("2", 25) + "  " + pad("$500.00", 13));
		assertLine(t, pad("IVA", 12) + " " + pad("$1,000.00", 13) + " " + pad("$160.00", 13));
		assertLine(t, pad("IVA", 12) + " " + pad("$400.00", 13) + " " + pad("$64.00", 13));
		assertLine(t, pad("1", 25) + "  " + pad("$50.00", 13));
		assertLine(t, "TOTAL IMPUESTOS PAGADOS  " + pad("$64.00", 15));
		assertLine(t, "COMPRAS A CRED.  " + pad("$200.00", 23));
		assertLine(t, pad("8", 4) + " 2024-03-06 22:00 " + pad("5", 4) + " " + pad("$580.00", 13));
		assertFalse(t.contains("$9,999.00"));
		// 10 + 5 = 15 sales and 1160 + 580 = $1,740; net sales are 15 - 1 = 14 and 1740 - 116 =
		// $1,624.
		assertLine(t, "TOTAL VENTAS        " + pad("15", 6) + " " + pad("$1,740.00", 13));
		assertLine(t, "TOTAL CANCEL        " + pad("1", 6) + " " + pad("-$116.00", 13));
		assertLine(t, "TOTAL VENTAS NETAS  " + pad("14", 6) + " " + pad("$1,624.00", 13));
		assertLine(t, "TOTAL COMPRAS       " + pad("3", 6) + " " + pad("$600.00", 13));
		assertLine(t, "TOTAL CANCEL COMPRAS" + pad("1", 6) + " " + pad("$50.00", 13));
		// Net purchase amount: 500 + 100 - 50 = $550.
		assertLine(t, "TOTAL COMPRAS NETAS " + pad("4", 6) + " " + pad("$550.00", 13));
		// Collected IVA adds both closings: 1000 + 500 = $1,500 base and 160 + 80 = $240.
		assertLine(t, "TOTAL           IVA " + pad("$1,500.00", 14) + pad("$240.00", 14));
		assertLine(t, "TOTAL IMPUESTOS COBRADOS " + pad("$240.00", 23));
		assertLine(t, "TOTAL           IVA " + pad("$400.00", 14) + pad("$64.00", 14));
		assertLine(t, "TOTAL IMPUESTOS PAGADOS  " + pad("$64.00", 23));
		assertLine(t, "TOT COMPS A CRED " + pad("$200.00", 23));
		assertLine(t, "TOTAL OPERACIONES DE NO VENTA: 4");
	}

	/** Tax row n reads zgrav<n>/ztax<n>; a row without name prints nothing but keeps its place. */
	@Test
	public void zClosingTaxColumnsFollowTheTaxRowPositions() {
		sql("insert into taxes values (1,'IVA','IVA',16)");
		sql("insert into taxes values (2,'','',0)");
		sql("insert into taxes values (3,'IEPS','IEPS',8)");
		// Each tax pair gets its own figures, 1000/160, 77/7 and 50/4, so a pair read from the
		// wrong position would be visible.
		sql(Z, 7, "2024-03-05 22:00:00", 1, 100, 0, 0, 0, 0, 0, 0, 0, 1000, 160, 77, 7, 50, 4, 0, 0, 0);
		String t = run(open(CortezRep.class));
		assertLine(t, pad("IVA", 12) + " " + pad("$1,000.00", 13) + " " + pad("$160.00", 13));
		assertLine(t, pad("IEPS", 12) + " " + pad("$50.00", 13) + " " + pad("$4.00", 13));
		assertFalse(t.contains("$77.00") || t.contains("$7.00"));
		// 160 + 4 = $164: the unnamed row's $7 is left out of the total.
		assertLine(t, "TOTAL IMPUESTOS COBRADOS " + pad("$164.00", 15));
		assertLine(t, "TOTAL           IVA " + pad("$1,000.00", 14) + pad("$160.00", 14));
		assertLine(t, "TOTAL          IEPS " + pad("$50.00", 14) + pad("$4.00", 14));
	}

	@Test
	public void electronicAuditListsTheTicketsOfTheRange() {
		String ins = "insert into audit (type, date, content) values (?,?,?)";
		// Two type-0 rows lie in the range, at its first and last second; the next row is one
		// second past the end, and the type-1 row is of another kind.
		sql(ins, 0, "2024-03-05 10:00:00", "TICKET 1\n");
		sql(ins, 0, "2024-03-06 23:59:59", "TICKET 2\n");
		sql(ins, 0, "2024-03-07 00:00:00", "TICKET 3\n");
		sql(ins, 1, "2024-03-05 11:00:00", "OTRO TIPO\n");
		ElectAudit a = open(ElectAudit.class);
		run(a);
		ListView list = a.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout2).getVisibility());
	}

	/** Each screen's own opening dates (today, "yyyy-MM-dd " with its space) find a row dated now. */
	@Test
	public void openingDatesFindTodaysRows() {
		// Rows are stamped with the current time, so each screen's own opening dates must reach
		// them.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		item("A1", 20, 160);
		sale(now, "A1", "ARROZ 1KG", 2, 116, 16, 0);
		sql("insert into purchs (date, codigo, cant, amount) values (?,'B2',1,1)", now);
		sql("insert into adjusts (date, codigo, cant, amount) values (?,'B2',1,1)", now);
		airtime(1, "TELCEL", now, "RECARGA 20", "1", 20);
		sql(Z, 1, now, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		sql("insert into audit (type, date, content) values (0,?,'T')", now);
		Class<?>[] screens = {SalesxDay.class, SalesxHour.class, SalesxItem.class, SalesxMonth.class,
				PurchxItem.class, AdjustxItem.class, AirTimeRep.class, CortezRep.class, ElectAudit.class, CardexRep.class};
		for (Class<?> cls : screens) {
			Activity a = open(cls.asSubclass(Activity.class));
			if (a instanceof CardexRep)
				((EditText) a.findViewById(R.id.editText3)).setText("A1");
			String t = run(a, null, null);
			assertEquals(cls.getSimpleName(), View.VISIBLE, a.findViewById(R.id.relativeLayout2).getVisibility());
			// The opening adds back today's sale: 20 + 2 = 22 units and 160 + 116 = $276. After
			// the sale, the balance on the ticket 1 line is back at $160.
			if (a instanceof CardexRep)
				// The balance, from the day's opening, reaches the current stock's value.
				assertLine(t, "TV:      1 " + pad("$116.00", 19) + " " + pad("$160.00", 9));
		}
	}

	/** A range with no rows, while rows lie a second outside both ends, only shows "no records". */
	@Test
	public void emptyRangeShowsNoRecords() {
		// Each table gets one row one second before the start of the test range and one a second
		// after its end.
		for (String d : new String[] {"2024-02-29 23:59:59", "2024-03-04 00:00:00"}) {
			sale(d, "A1", "ARROZ 1KG", 1, 1, 0, 0);
			sql("insert into purchs (date, codigo, cant, amount) values (?,'A1',1,1)", d);
			sql("insert into adjusts (date, codigo, cant, amount) values (?,'A1',1,1)", d);
			airtime(1, "TELCEL", d, "RECARGA 20", "1", 20);
			airtime(0, "BANCO", d, "DEPOSITO", "1", 20);
			// zno takes the day's last digit, so the two closings get different numbers.
			sql(Z, d.substring(9, 10), d, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			sql("insert into audit (type, date, content) values (0,?,'T')", d);
		}
		Class<?>[] screens = {SalesxDay.class, SalesxHour.class, SalesxItem.class, SalesxMonth.class,
				PurchxItem.class, AdjustxItem.class, AirTimeRep.class, CortezRep.class, ElectAudit.class};
		for (Class<?> cls : screens) {
			ShadowToast.reset();
			Activity a = open(cls.asSubclass(Activity.class));
			// Deposit notices are chosen, so the ftype 0 rows are the ones tested on this screen.
			if (a instanceof AirTimeRep)
				((RadioButton) a.findViewById(R.id.radio1)).setChecked(true);
			run(a, "2024-03-01", "2024-03-03");
			// Each screen must toast norecordsfound and keep its entry layout visible.
			assertEquals(cls.getSimpleName(), getString(R.string.norecordsfound), ShadowToast.getTextOfLatestToast());
			assertEquals(cls.getSimpleName(), View.VISIBLE, a.findViewById(R.id.relativeLayout1).getVisibility());
		}
	}
}
