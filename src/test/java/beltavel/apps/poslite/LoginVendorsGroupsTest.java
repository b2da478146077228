/*
 * Robolectric tests that drive the login, vendor and group-permission screens through their public
 * fields and click handlers, then check toasts, result intents and the rows DBAdapter stored. The
 * static helpers are shared: cell lays a list or grid out at a fixed size so a row view exists,
 * and pick taps that row. shown reads a group's grid as a "1"/"0" string, and saved reads the
 * stored flags the same way, so screen and database can be compared. PriceCheckTest reuses pick
 * for its own lists.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Login (job 2), vendor entry (job 8) and group permissions (job 9). */
@RunWith(RobolectricTestRunner.class)
public class LoginVendorsGroupsTest {
	/**
	 * Application context, used to open DBAdapter and to read the string resources that the
	 * expected toasts and button labels come from.
	 */
	Context ctx;

	@Before
	public void setUp() {
		// Gives every MediaPlayer data source a media info, so a screen that prepares a sound does
		// not fail under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Lays the list or grid out and returns the view shown at position pos. */
	static View cell(AbsListView l, int pos) {
		// A list has no child views until it is measured and laid out. Exact 480x4000 pixels is
		// tall enough for every row of these short lists, so getChildAt below does not return
		// null.
		l.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible row, so the adapter position is shifted
		// before lookup.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/**
	 * performItemClick with the row's view, position and id reaches the screen's item-click
	 * listener the way a tap would.
	 */
	static void pick(AbsListView l, int pos) {
		l.performItemClick(cell(l, pos), pos, l.getItemIdAtPosition(pos));
	}

	@Test
	public void loginCreatesDefaultEmployeeAndAcceptsItsPassword() {
		// setup() runs the create, start and resume steps. On an empty database the list then
		// holds exactly one employee.
		LogIn a = Robolectric.buildActivity(LogIn.class).setup().get();
		assertEquals(1, a.listView1.getCount());
		pick(a.listView1, 0);
		assertEquals("EMPLEADO 1", a.textView4.getText().toString());
		a.editText1.setText("123");
		a.OnClickBtnAccept(null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		// The -1 defaults make a missing extra fail. The default employee comes back as user 1 in
		// group 0.
		assertEquals(1, r.getIntExtra("currentuser", -1));
		assertEquals(0, r.getIntExtra("currentuserg", -1));
	}

	@Test
	public void loginPicksByIdAndRefusesWrongPasswordsAndCancels() {
		DBAdapter db = new DBAdapter(ctx).open();
		// Built without setup only to call encrypta, so the stored passwords are in the form LogIn
		// compares against.
		LogIn enc = Robolectric.buildActivity(LogIn.class).get();
		db.insertItememps("ANA", enc.encrypta("77"), 2, "false", "true", 0, -1);
		db.insertItememps("LUIS", enc.encrypta("4321"), 3, "false", "true", 0, -1);
		db.close();
		// The two employees were inserted before this screen opened, and the list shows exactly
		// those two, with no default employee added.
		LogIn a = Robolectric.buildActivity(LogIn.class).setup().get();
		assertEquals(2, a.listView1.getCount());
		String bad = ctx.getString(R.string.passwnotmatch);
		a.editText1.setText("4321");
		a.OnClickBtnAccept(null); // nobody picked yet
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		// LUIS, inserted second, is row 1. His result below is user 2 with the 3 passed at insert
		// as his group.
		pick(a.listView1, 1);
		assertEquals("LUIS", a.textView4.getText().toString());
		ShadowToast.reset();
		a.editText1.setText("77"); // ANA's password, not LUIS's
		a.OnClickBtnAccept(null);
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The field keeps the mask's 20 characters at most: a longer password is refused, no crash.
		ShadowToast.reset();
		// 24 characters typed, but the field keeps 20, so the refusal comes from the password
		// check itself.
		a.editText1.setText(repeat("9", 24));
		assertEquals(20, a.editText1.length());
		a.OnClickBtnAccept(null);
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		a.editText1.setText("4321");
		a.OnClickBtnAccept(null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("currentuser", -1));
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("currentuserg", -1));
		// A separate screen, because the first one has already finished with RESULT_OK.
		LogIn b = Robolectric.buildActivity(LogIn.class).setup().get();
		b.OnClickBtnCancel(null);
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}

	@Test
	public void newVendorIsSavedAndFoundBySearchAndReport() {
		// GetVendor's New button must start Vendors. That intent is then used to build the entry
		// screen.
		GetVendor gv = Robolectric.buildActivity(GetVendor.class).setup().get();
		gv.OnClickBtnNew(null);
		Intent i = shadowOf(gv).getNextStartedActivity();
		assertEquals(Vendors.class.getName(), i.getComponent().getClassName());
		Vendors v = Robolectric.buildActivity(Vendors.class, i).setup().get();
		String[] in = {" distribuidora del norte ", "17", "av juarez 10", "8112345678", "monterrey", "nl",
				"DNO850101AB1", "ventas@dno.mx", "64000", "pedro"};
		// v.fields holds the EditText ids in the same order as in[] and cols[], so index k pairs
		// each input with its column.
		for (int k = 0; k < in.length; k++)
			((EditText) v.findViewById(v.fields[k])).setText(in[k]);
		v.OnClickSave(null);
		assertTrue(v.isFinishing());
		DBAdapter db = new DBAdapter(ctx).open();
		Cursor c = db.getAllItemsprvs();
		assertEquals(1, c.getCount());
		String[] cols = {"nombre", "numero", "direccion", "telefono", "ciudad", "estado", "rfc", "email", "codigopostal", "contacto1"};
		for (int k = 0; k < cols.length; k++)
			assertEquals(in[k].trim().toUpperCase(), c.getString(c.getColumnIndex(cols[k])));
		db.close();

		// Lower-case "del nor" is only part of the upper-case stored name, yet it still finds the
		// vendor.
		gv.editText1.setText("del nor");
		gv.OnClickSearch(null);
		assertEquals(1, gv.listView1.getAdapter().getCount());
		// Each adapter item is a Map keyed by column name.
		Map<?, ?> row = (Map<?, ?>) gv.listView1.getAdapter().getItem(0);
		assertEquals("17", row.get("numero"));
		assertEquals("DISTRIBUIDORA DEL NORTE", row.get("nombre"));
		assertEquals("PEDRO", row.get("contacto1"));

		// The report numbers vendors as "0001" and right-aligns the vendor number 17 as "  17".
		String rep = Robolectric.buildActivity(VendorsRep.class).setup().get().textView3.getText().toString();
		for (String s : new String[] {"0001 DISTRIBUIDORA DEL NORTE", "  17 AV JUAREZ 10", "MONTERREY", "VENTAS@DNO.MX", "64000"})
			assertTrue(s + " in\n" + rep, rep.contains(s));
	}

	/**
	 * Opens GroupsDef and accepts the typed group number, which shows the permission grid for that
	 * group.
	 */
	GroupsDef group(String no) {
		GroupsDef g = Robolectric.buildActivity(GroupsDef.class).setup().get();
		g.editText1.setText(no);
		g.OnClickBtnAccept(null);
		return g;
	}

	/** The boxes the grid shows, as "1"/"0" per function. */
	static String shown(GroupsDef g) {
		String s = "";
		for (int p = 0; p < g.gridView1.getCount(); p++)
			s += ((CheckBox) cell(g.gridView1, p).findViewById(R.id.checkBox1)).isChecked() ? "1" : "0";
		return s;
	}

	/**
	 * One character per row of getgroupsts, taken from column 1. The loop stops when moveToNext
	 * fails, and an empty cursor gives "".
	 */
	static String saved(int group) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getgroupsts(group);
		String s = "";
		for (boolean more = c.getCount() > 0; more; more = c.moveToNext())
			s += c.getInt(1);
		db.close();
		return s;
	}

	static String repeat(String c, int n) {
		// new char[n] is n NUL characters, each replaced by c: repeat("1", 3) is "111" and n = 0
		// gives "".
		return new String(new char[n]).replace("\0", c);
	}

	@Test
	public void groupGridTogglesEachFunctionAndKeepsIt() {
		int n = DBAdapter.FUNCTIONS.length;
		// Group 1 starts with every function marked. Groups 7 and 20 start with none.
		GroupsDef g = group("1");
		assertEquals(View.VISIBLE, g.gridView1.getVisibility());
		assertEquals(View.GONE, g.linearLayout2.getVisibility());
		assertEquals(n, g.gridView1.getCount());
		assertEquals(DBAdapter.FUNCTIONS[2], ((TextView) cell(g.gridView1, 2).findViewById(R.id.textView1)).getText().toString());
		assertEquals(repeat("1", n), shown(g));
		pick(g.gridView1, 2);
		pick(g.gridView1, n - 1);
		// Positions 2 and n-1 are cleared. With n = 6 this is "11" + "0" + "11" + "0" = "110110".
		String now = "11" + "0" + repeat("1", n - 4) + "0";
		assertEquals(now, shown(g));
		// The toggle is saved at once, with no separate save step.
		assertEquals(now, saved(1));
		// A cell that the adapter draws again (scrolled out and back) shows the toggle.
		assertFalse(((CheckBox) g.gridView1.getAdapter().getView(2, null, g.gridView1).findViewById(R.id.checkBox1)).isChecked());
		pick(g.gridView1, 2);
		now = repeat("1", n - 1) + "0";
		assertEquals(now, saved(1));
		// Reopening group 1 reads the stored flags back.
		assertEquals(now, shown(group("1")));
		// 20 is still a valid group (21 is refused below) and starts all unmarked.
		assertEquals(repeat("0", n), shown(group("20")));
	}

	@Test
	public void markAllUnmarkAllAnotherGroupAndBadGroups() {
		int n = DBAdapter.FUNCTIONS.length;
		GroupsDef g = group("7");
		assertEquals(repeat("0", n), shown(g));
		// With nothing marked, the button marks every function and saves them, and its label turns
		// to unmark-all.
		g.OnclickCancelAll(null);
		assertEquals(repeat("1", n), shown(g));
		assertEquals(repeat("1", n), saved(7));
		assertEquals(ctx.getString(R.string.unmarkall), g.button5.getText().toString());
		// Marking all in group 7 leaves group 1's flags as the earlier test left them.
		assertEquals(repeat("1", n), saved(1));
		g.OnclickCancelAll(null);
		assertEquals(repeat("0", n), shown(g));
		assertEquals(repeat("0", n), saved(7));
		assertEquals(ctx.getString(R.string.markall), g.button5.getText().toString());
		// Another hides the grid, brings back the entry row and clears the number.
		g.OnClickBtnAnother(null);
		assertEquals(View.GONE, g.gridView1.getVisibility());
		assertEquals(View.VISIBLE, g.linearLayout2.getVisibility());
		assertEquals("", g.editText1.getText().toString());
		// Groups 1, 7 and 20 are accepted, and 0 and 21 just outside are refused with inputerror.
		// The failing value is the assert message.
		for (String bad : new String[] {"0", "21"}) {
			ShadowToast.reset();
			GroupsDef b = group(bad);
			assertEquals(bad, ctx.getString(R.string.inputerror), ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, b.gridView1.getVisibility());
		}
	}
}
