package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.printer.PrinterStub;

/**
 * A report reaches the stand-in printer (stubs.printer.PrinterStub) over TCP on 127.0.0.1, and
 * cutpaper's other branches: printing off sends nothing, an unreachable printer shows a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
	private static final String CUT = "\u001D\u0056\u0042\u0000";
	private Context ctx;
	private SharedPreferences pref;
	private File out;
	private PrinterStub stub;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
		pref = ctx.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		out = File.createTempFile("printer", ".out");
		stub = new PrinterStub(0, out).start();
		pref.edit().putString("printerhost", "127.0.0.1").putString("printerport", "" + stub.port()).commit();
		MainIntro.pcolumns = 40;
		Print.canvasp = "";
		Print.forcep = false;
	}

	@After
	public void tearDown() throws Exception {
		stub.stop();
		out.delete();
	}

	private String received() throws Exception {
		return new String(stub.read(), "ISO-8859-1");
	}

	@Test
	public void vendorsReportIsPrintedAndCut() throws Exception {
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		db.insertItemprvs("ABARROTES LUPITA", "12", "AV JUAREZ 5", "5551234567", "OAXACA", "OAX",
				"LUPA800101AB1", "ventas@lupita.mx", "68000", "LUPE");
		db.close();
		VendorsRep act = Robolectric.buildActivity(VendorsRep.class).setup().get();
		String shown = ((TextView) act.findViewById(R.id.textView3)).getText().toString();
		assertTrue(shown.contains("0001 ABARROTES LUPITA\n"));
		// Title lines are centred in 40 columns; separators are 40 wide.
		assertTrue(shown.startsWith("               ENCABEZADO\n \n"));
		assertTrue(shown.contains("\n" + new PrintDoc().FillStr("-") + "\n"));
		assertTrue(shown.contains("GRACIAS POR SU COMPRA\n \n \n \n \n"));

		act.OnClickPrintPreview(null);
		assertTrue(stub.waitFor(1, 5000));
		String got = received();
		assertTrue(got.startsWith("\u001B@"));
		assertTrue(got.contains(shown));
		assertTrue(got.contains("0001 ABARROTES LUPITA\n"));
		assertTrue(got.endsWith(CUT));
		assertFalse(Print.forcep);
		// Print again: a second copy of the same report.
		act.OnClickPrintPreview(null);
		assertTrue(stub.waitFor(2, 5000));
		assertEquals(got + got, received());
	}

	/** An unprinted report left on the canvas is not sent with the audit's tickets. */
	@Test
	public void auditPrintSendsOnlyTheTickets() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ReportsTest.sql("insert into sales (date, codigo, descripcion, cant, amount) values (?,'A1','ARROZ',1,10)", now);
		ReportsTest.sql("insert into audit (type, date, content) values (0,?,'TICKET 1\n')", now);
		SalesxDay day = ReportsTest.open(SalesxDay.class);
		day.OnClickPrintRep(null);
		assertTrue(Print.canvasp.contains(ctx.getString(R.string.salesxday)));
		day.OnClickRet(null);
		ElectAudit audit = ReportsTest.open(ElectAudit.class);
		audit.OnClickPrintRep(null);
		audit.OnClickPrintPreview(null);
		assertTrue(stub.waitFor(1, 5000));
		assertEquals("\u001B@\u001Bt\u0010TICKET 1\n\n\n\n" + CUT, received());
	}

	@Test
	public void printingOffAndNotForcedSendsNothing() throws Exception {
		Print p = new Print();
		p.addtext(0, "TICKET 1");
		p.cutpaper(ctx, pref, true);
		Thread.sleep(300);
		assertEquals(0, stub.connections());
		assertEquals(0, stub.read().length);
	}

	@Test
	public void printingOnSendsWithoutCutWhenAsked() throws Exception {
		pref.edit().putBoolean("printeron", true).commit();
		Print p = new Print();
		p.addtext(0, "TICKET 2");
		p.cutpaper(ctx, pref, false);
		assertTrue(stub.waitFor(1, 5000));
		String got = received();
		assertTrue(got.contains("TICKET 2\n"));
		assertFalse(got.contains(CUT));
	}

	@Test
	public void unreachablePrinterShowsToast() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		pref.edit().putString("printerport", "" + port).commit();
		Print p = new Print();
		p.addtext(0, "TICKET 3");
		Print.forcep = true;
		p.cutpaper(ctx, pref, true);
		assertEquals(ctx.getString(R.string.printererror), ShadowToast.getTextOfLatestToast());
		assertFalse(Print.forcep);
	}
}
