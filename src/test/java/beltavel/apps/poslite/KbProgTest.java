package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keyboard programming: palette keys (linearLayout2) dropped into the slot grid (linearLayout8,
 * ids 2001..2020) go to keystl3; taps run the key's function; Accept/Return copy tl3 to keys.
 */
@RunWith(RobolectricTestRunner.class)
public class KbProgTest {
	static final String ROOT = "SUBMENU,TIEMPO AIRE,REGRESA NIVEL,REIMPRIMIR,DATOS CLIENTE,DESC. ARTICULO,"
			+ "DESC. VENTA,CANCELA TICKET,NO VENTA,GRUPO PLU,PLU DIRECTO,INICIO,TICKET PESO,MEDIA";
	static final String TL3 = "select keytext, father, keyfun, param1, kborder from keystl3 order by father, kborder";
	private Context ctx;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("online", false).commit();
	}

	private KbProgl3 open() {
		return Robolectric.buildActivity(KbProgl3.class).setup().get();
	}

	private static String palette(KbProgl3 a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.linearLayout2.getChildCount(); i++)
			sb.append(i > 0 ? "," : "").append(((TextView) a.linearLayout2.getChildAt(i)).getText());
		return sb.toString();
	}

	private static TextView key(KbProgl3 a, String text) {
		for (int i = 0; i < a.linearLayout2.getChildCount(); i++)
			if (((TextView) a.linearLayout2.getChildAt(i)).getText().toString().equals(text))
				return (TextView) a.linearLayout2.getChildAt(i);
		throw new AssertionError("no palette key " + text + " in " + palette(a));
	}

	private static TextView slot(KbProgl3 a, int n) {
		return (TextView) a.linearLayout8.findViewById(2000 + n);
	}

	/** Drops dragged on target through the drag listener the screen set on target. */
	private static void drop(View target, View dragged) {
		DragEvent e = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(e, "mAction", DragEvent.ACTION_DROP);
		ReflectionHelpers.setField(e, "mLocalState", dragged);
		Object li = ReflectionHelpers.getField(target, "mListenerInfo");
		View.OnDragListener l = li == null ? null : ReflectionHelpers.getField(li, "mOnDragListener");
		assertNotNull("no drop target", l);
		l.onDrag(target, e);
	}

	private static String id(TextView key) {
		return ((String) key.getTag()).split(";")[0];
	}

	private static void tap(TextView key) {
		assertTrue("key " + key.getText() + " does not respond", key.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types text in the latest dialog's field and presses its positive button. */
	private static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rows(String sql) {
		DBAdapter d = new DBAdapter(ctx).open();
		Cursor c = d.db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "|" : "");
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i > 0 ? ";" : "").append(c.getString(i));
		}
		c.close();
		d.close();
		return sb.toString();
	}

	@Test
	public void dragKeysIntoSlotsOverOthersAndOntoTheEraser() {
		KbProgl3 a = open();
		assertEquals(ROOT, palette(a));
		assertEquals("", slot(a, 20).getText().toString());
		// The 5 slots of each row share the width of the screen (320 px here): none is left out.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, a.linearLayout8.getWidth());
		for (int n = 1; n <= 20; n++)
			assertEquals("slot " + n, 64, slot(a, n).getWidth());
		drop(slot(a, 3), key(a, "TIEMPO AIRE"));
		assertEquals("TIEMPO AIRE", slot(a, 3).getText().toString());
		assertEquals("TIEMPO AIRE;0;101;0;3", rows(TL3));
		// A slot's key dragged onto another slot is copied there; onto a full slot it replaces it.
		drop(slot(a, 7), slot(a, 3));
		drop(slot(a, 8), key(a, "NO VENTA"));
		drop(slot(a, 8), slot(a, 7));
		assertEquals("TIEMPO AIRE", slot(a, 8).getText().toString());
		assertEquals("TIEMPO AIRE;0;101;0;3|TIEMPO AIRE;0;101;0;7|TIEMPO AIRE;0;101;0;8", rows(TL3));
		// The eraser clears slots only; a palette key dropped on it stays.
		drop(a.textView10, key(a, "NO VENTA"));
		drop(a.textView10, slot(a, 3));
		assertEquals("", slot(a, 3).getText().toString());
		assertEquals("0;0;0;0;0;3", slot(a, 3).getTag());
		assertEquals("TIEMPO AIRE;0;101;0;7|TIEMPO AIRE;0;101;0;8", rows(TL3));
		assertEquals(ROOT, palette(a));
		// The cleared slot takes a key again.
		drop(slot(a, 3), key(a, "NO VENTA"));
		assertEquals("NO VENTA", slot(a, 3).getText().toString());
	}

	@Test
	public void groupKeyIsRenamedOpensItsLevelAndIsErasedWithItsChildren() {
		KbProgl3 a = open();
		drop(slot(a, 1), key(a, "GRUPO PLU"));
		String g = id(slot(a, 1));
		tap(slot(a, 1));
		answer("BEBIDAS");
		assertEquals("GRUPO PLU,PLU DIRECTO", palette(a));
		assertEquals("", slot(a, 1).getText().toString());
		drop(slot(a, 2), key(a, "PLU DIRECTO"));
		drop(slot(a, 3), key(a, "GRUPO PLU"));
		assertEquals("BEBIDAS;0;112;0;1|PLU DIRECTO;" + g + ";113;0;2|GRUPO PLU;" + g + ";112;0;3", rows(TL3));
		a.OnClickBtnReturnLevel(null);
		assertEquals(ROOT, palette(a));
		assertEquals("BEBIDAS", slot(a, 1).getText().toString());
		assertEquals("", slot(a, 2).getText().toString());
		// At the root the button does nothing more.
		a.OnClickBtnReturnLevel(null);
		assertEquals(ROOT, palette(a));
		drop(a.textView10, slot(a, 1));
		assertEquals("", slot(a, 1).getText().toString());
		// Gone with it: the keys of its level and its palette.
		assertEquals("", rows("select * from keystl3"));
		assertEquals("", rows("select * from keysm where father=" + g));
	}

	@Test
	public void submenuKeyOpensTheTemplateLevelAndHomeKeyComesBack() {
		KbProgl3 a = open();
		drop(slot(a, 4), key(a, "SUBMENU"));
		String s = id(slot(a, 4));
		tap(slot(a, 4));
		assertEquals("REGRESA NIVEL,INICIO", palette(a));
		assertEquals("REGRESA NIVEL;" + s + ";104;0;1|INICIO;" + s + ";114;0;2",
				rows("select keytext, father, keyfun, param1, kborder from keysm where father=" + s + " order by kborder"));
		drop(slot(a, 1), key(a, "INICIO"));
		assertEquals("SUBMENU;0;100;0;4|INICIO;" + s + ";114;0;1", rows(TL3));
		tap(slot(a, 1));
		assertEquals(ROOT, palette(a));
		assertEquals("SUBMENU", slot(a, 4).getText().toString());
		assertEquals("", slot(a, 1).getText().toString());
		// Back at the root the keys work as before.
		tap(slot(a, 4));
		assertEquals("REGRESA NIVEL,INICIO", palette(a));
		assertEquals("INICIO", slot(a, 1).getText().toString());
	}

	@Test
	public void directPluKeyTakesTheItemShortDescription() {
		DBAdapter d = new DBAdapter(ctx).open();
		d.insertItemmnlus("7501", "REFRESCO COLA 600 ML", 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 10, 10, 5, "PZA",
				"COLA 600", "0", 50, "0", 0, 1, 0, 0, 1, 0, "", 1);
		d.close();
		KbProgl3 a = open();
		drop(slot(a, 2), key(a, "PLU DIRECTO"));
		tap(slot(a, 2));
		answer("7501");
		assertEquals("COLA 600", slot(a, 2).getText().toString());
		assertEquals("COLA 600;0;113;7501;2", rows(TL3));
		assertEquals(ctx.getString(R.string.okchangedone), ShadowToast.getTextOfLatestToast());
		// An unknown code leaves the key as it was.
		tap(slot(a, 2));
		answer("999");
		assertEquals(ctx.getString(R.string.nocodefound), ShadowToast.getTextOfLatestToast());
		assertEquals("COLA 600", slot(a, 2).getText().toString());
		assertEquals("COLA 600;0;113;7501;2", rows(TL3));
		// The key keeps its PLU: the dialog shows it and a copy of the key carries it.
		tap(slot(a, 2));
		assertEquals("7501", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
				.getText().toString());
		drop(slot(a, 5), slot(a, 2));
		assertEquals("COLA 600;0;113;7501;2|COLA 600;0;113;7501;5", rows(TL3));
	}

	@Test
	public void acceptAndReturnSaveBackQuitsWithoutSaving() {
		String keys = "select keytext, father, keyfun, param1, kborder from keys order by kborder";
		KbProgl3 a = open();
		drop(slot(a, 2), key(a, "TIEMPO AIRE"));
		a.OnClickBtnAccept(null);
		assertEquals("TIEMPO AIRE;0;101;0;2", rows(keys));
		assertFalse(a.isFinishing());
		drop(slot(a, 5), key(a, "NO VENTA"));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.really_quitprog), shadowOf(q).getMessage().toString());
		q.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals("TIEMPO AIRE;0;101;0;2", rows(keys));
		// Reopened, the screen shows the saved keyboard; Return saves and closes.
		KbProgl3 b = open();
		assertEquals("TIEMPO AIRE", slot(b, 2).getText().toString());
		assertEquals("", slot(b, 5).getText().toString());
		drop(slot(b, 5), key(b, "NO VENTA"));
		b.OnClickBtnReturn(null);
		assertTrue(b.isFinishing());
		assertEquals("TIEMPO AIRE;0;101;0;2|NO VENTA;0;111;0;5", rows(keys));
		ActivityController<KbProgl3> cc = Robolectric.buildActivity(KbProgl3.class).setup();
		KbProgl3 c = cc.get();
		assertEquals("NO VENTA", slot(c, 5).getText().toString());
		tap(slot(c, 5));
		assertEquals(ctx.getString(R.string.nomorelevels), ShadowToast.getTextOfLatestToast());
		// Each click's player is released when the next one starts, the last one with the screen.
		MediaPlayer first = c.mp;
		tap(slot(c, 5));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		cc.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(c.mp).getState());
	}

	@Test
	public void newKeysNeverShareAnotherKeysPalette() {
		// 22 saved keys: the next new key would take _id 23, the row of the submenu template.
		DBAdapter d = new DBAdapter(ctx).open();
		d.db.execSQL("insert into keys values (22,'NO VENTA',0,111,'0',3,20)");
		d.close();
		KbProgl3 a = open();
		drop(slot(a, 1), key(a, "GRUPO PLU"));
		// A group key replaced, then put back: its level shows one pair of keys.
		drop(slot(a, 1), key(a, "NO VENTA"));
		drop(slot(a, 1), key(a, "GRUPO PLU"));
		tap(slot(a, 1));
		answer("G1");
		assertEquals("GRUPO PLU,PLU DIRECTO", palette(a));
		// A return key at the root stays there.
		a.OnClickBtnReturnLevel(null);
		drop(slot(a, 3), key(a, "REGRESA NIVEL"));
		tap(slot(a, 3));
		assertEquals(ROOT, palette(a));
	}
}
