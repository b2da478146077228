/*
 * Lets a user rearrange a keyboard layout by dragging keys, working on a test copy of the key
 * table. onCreate refills that copy from the working keys and draws two bars: a palette in
 * linearLayout2 whose keys can only be dragged, and a grid in linearLayout8 whose keys can be
 * dragged, dropped onto and clicked. Drops onto grid keys insert copy rows through MyDragListener,
 * drops onto textView10 delete them through EraseDragListener, and clicks go through Function to
 * per-key handlers. keyblevelindex and levelfather form a stack of father ids that EndTrans,
 * Groupplu, Home and the Return level button push and pop to redraw both bars. The Return and
 * Accept buttons copy the test table back over the working keys.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class KbProgl3 extends Activity {
	BuildkbProg mbkb = new BuildkbProg(this);
	/**
	 * Click listener shared by grid keys that carry text; it hands the key to Function.
	 */
	View.OnClickListener okl;
	/**
	 * Long-click listener shared by palette and grid keys; it starts a drag.
	 */
	View.OnLongClickListener golcl;

	// ********************************************************
	// Configuration
	String buttonKey; // Variable que almacena el valor del boton
	int buttonIndex;
	int lastfather;

	SharedPreferences pref;
	/**
	 * Player for key sounds; plays replaces it on each click and onDestroy releases it.
	 */
	MediaPlayer mp;

	/**
	 * Raw param1 field of the last clicked key, kept even when it is not a number.
	 */
	String p1s; // Parámetro de la tecla como string

	LinearLayout linearLayout2, linearLayout8;

	int keyblevelindex = 0;
	/**
	 * Stack of father ids for the levels shown: levelfather[keyblevelindex] is the father of the
	 * bars on screen, and index 0 holds the root father 0. Redraws into a sub-level push by
	 * bumping the index, and Return level pops; Groupplu caps the index at 98, the array's last
	 * slot.
	 */
	int levelfather[] = new int[99];

	TextView textView2, textView3, textView4, textView5, textView6, textView7,
			textView10;

	CheckBox checkBox1;
	Button gbutton;
	/**
	 * PLU text from the last accepted Directplu dialog.
	 */
	String pluassigned = ""; // Describir el registro necesario para usar el
								// plu
	DBAdapter db = new DBAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.kbprogl3);

		pref = getSharedPreferences("beltavel.apps.poslite_preferences",
				MODE_PRIVATE);
		levelfather[0] = 0;

		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView10 = (TextView) findViewById(R.id.textView10); // Borrador

		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout8);

		// The test table is emptied and refilled from the working keys, so every visit starts from
		// the saved layout, and edits stay in the test table until Return or Accept copies them
		// back.
		db.open();
		db.deleteAllkeystl3(); // Borrar las teclas de prueba
		db.copywkeystotl3(); // Copiar las teclas a prueba
		db.close();

		golcl = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The clip data is empty because the dragged key travels as local state instead.
				ClipData data = ClipData.newPlainText("", "");

				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

				// Passing v as local state is what lets getLocalState in both drop listeners
				// recover the moved key and its tag.
				v.startDrag(data, shadowBuilder, v, 0);
				return false;
			}
		};

		okl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Function(v);
			}
		};

		// To build main dinamic button bar
		// To print the main bar with the buttons
		mbkb.Newkb(3, 0, linearLayout2, 1);

		int i;
		// Palette keys, the first fbb ids, lose their click listener, so they can be dragged onto
		// the grid but not run here.
		for (i = 0; i < BuildkbProg.fbb; i++) {
			buttonKey = "b" + i;
			TextView lastButton = (TextView) linearLayout2
					.findViewById(BuildkbProg.buttonsbuilt[i]);
			lastButton.setOnClickListener(null);
			lastButton.setOnLongClickListener(golcl);
		}

		// Grid at the root: keys with text run Function on click, and every key, empty or not,
		// accepts drops and can be long-clicked to drag.
		mbkb.Newkb(3, 0, linearLayout8, 2);
		for (i = 0; i < BuildkbProg.buttonsbuilt.length; i++) {
			buttonKey = "b" + i;
			TextView lastButton = (TextView) linearLayout8
					.findViewById(BuildkbProg.buttonsbuilt[i]);
			if (lastButton.getText().toString().equals("")
					|| lastButton.getText().toString() == null) {
				lastButton.setOnClickListener(null);
			} else {
				lastButton.setOnClickListener(okl);
			}
			lastButton.setOnDragListener(new MyDragListener());
			lastButton.setOnLongClickListener(golcl);
		}

		// The completion listener only stops this first player; the players that plays creates
		// later don't get it.
		mp = MediaPlayer.create(this, R.raw.beep8);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				mp.stop();
			}
		});
		// textView10 is the erase target.
		textView10.setOnDragListener(new EraseDragListener());
	}

	/**
	 * Handles drops on the erase target: the dropped key's test row is deleted, and the key
	 * becomes an empty slot that keeps its position. Example: tag 21;112;0;0;3;9 becomes
	 * 0;0;0;0;0;9 and row 21 is deleted.
	 */
	class EraseDragListener implements View.OnDragListener {
		public boolean onDrag(View v, DragEvent event) {
			TextView view = (TextView) v; // <-Lugar donde se cae el objeto
			TextView viewo = (TextView) event.getLocalState(); // <-Objeto movido
			String[] tagvals;
			// Only views whose id is at least 2000 are erased; any other dropped view is ignored,
			// while the listener still returns true.
			if (viewo.getId() >= 2000) {
				switch (event.getAction()) {
				case DragEvent.ACTION_DROP:
					viewo.setOnClickListener(null);
					tagvals = ((String) viewo.getTag()).split(";");
					// Field 5, the slot position, survives, so a later drop here still places a
					// key at this position.
					String mtag = "0;0;0;0;0;"+tagvals[5];
					viewo.setTag(mtag);
					db.open();
					db.deleteItemtl3(checkint(tagvals[0]));
					// Keys with function 112 or 100 get extra rows when dropped, so erasing them
					// also runs the two bulk deletes keyed by the same id.
					if(checkint(tagvals[1]) == 112 || checkint(tagvals[1]) == 100) {
						db.deleteAllsonstl3(checkint(tagvals[0]));
						db.deleteAllkeysmwfax(checkint(tagvals[0]));
					}
					db.close();
					viewo.setText("");
					viewo.setOnDragListener(new MyDragListener());
					break;
				default:
					break;
				}
			}
			return true;
		}
	}

	/**
	 * Handles drops onto grid keys: the dragged key's text and tag fields 1-4 are copied onto the
	 * target under a fresh test id, while the target keeps its own position field. Dropping a key
	 * on itself does nothing.
	 */
	public class MyDragListener implements View.OnDragListener {
		Cursor cursor;
		String ws1 = "";

		public boolean onDrag(View v, DragEvent event) {
			TextView view = (TextView) v; // <-Lugar donde se cae el objeto
			TextView viewo = null; // <-Objeto movido
			String tagkeyo;
			String[] tagvalso;
			String tagkeyd;
			String[] tagvalsd;
			int newid;
			String newtag;
			int idindex;

			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_ENTERED:
				// Highlights the slot under the drag.
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.b3dsblue));
				break;
			case DragEvent.ACTION_DROP:
				viewo = (TextView) event.getLocalState(); // The instance of
															// view selected
				tagkeyo = (String) viewo.getTag();
				tagvalso = tagkeyo.split(";");

				tagkeyd = (String) v.getTag();
				tagvalsd = tagkeyd.split(";");

				if (!tagkeyo.equals(tagkeyd)) { // Prevent dragging to same
												// button
					view.setText(viewo.getText().toString()); // Get the text
																// from moved
																// button and
																// set onto new
																// button

					view.setOnClickListener(okl);
					db.open();
					// The target's old row, found by its tag id, is removed before the copy is
					// inserted.
					if (!view.getText().equals("")
							|| !view.getText().equals(null)) {
						db.deleteItemtl3(checkint(tagvalsd[0]));
					}

					cursor = db.getmaxidtl3();
					// The new id is the largest test id plus one, read straight from the cursor.
					// Example: with max 20, origin 7;112;0;0;3;4 and target 0;0;0;0;0;9, the new
					// tag is 21;112;0;0;3;9.
					newid = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
					// The insert below recomputes the same id from the still-open cursor, and it
					// passes father (field 2) ahead of keyfun (field 1).
					newtag = newid + ";";
					newtag = newtag + tagvalso[1] + ";";
					newtag = newtag + tagvalso[2] + ";";
					newtag = newtag + tagvalso[3] + ";";
					newtag = newtag + tagvalso[4] + ";";
					newtag = newtag + (tagvalsd[5]);// Keep the destination
													// position as last field
					view.setTag(newtag); // The tag is set where f1=idnew to
											// indicate new created tarea

					db.insertItemkeystl3(cursor.getInt(cursor
							.getColumnIndex("_id")) + 1, viewo.getText()
							.toString(), checkint(tagvalso[2]),
							checkint(tagvalso[1]), tagvalso[3],
							checkint(tagvalso[4]), checkint(tagvalsd[5]));
					cursor.close();

					// A copied 112 key gets a sub-level of two fixed keys under the new id,
					// functions 112 and 113 in orders 1 and 2; the max-id cursor fetched first is
					// closed unread.
					if (checkint(tagvalso[1]) == 112) {
						cursor = db.getmaxidkeysm();
						cursor.close();
						db.insertItemkeysm("GRUPO PLU", newid, 112, "0", 3, 1);
						db.insertItemkeysm("PLU DIRECTO", newid, 113, "0", 3, 2);
					}
					// A copied 100 key gets a sub-level built from the rows getallkwflm(3, 23)
					// returns, each re-parented to the new id.
					if (checkint(tagvalso[1]) == 100) {
						cursor = db.getmaxidkeysm();
						idindex = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
						cursor.close();
						cursor = db.getallkwflm(3, 23);
						// The do-while reads the current row before moveToNext, so it relies on
						// the cursor already sitting on a first row.
						do {
							db.insertItemkeysm(cursor.getString(cursor
									.getColumnIndex("keytext")), newid, cursor
									.getInt(cursor.getColumnIndex("keyfun")),
									cursor.getString(cursor
											.getColumnIndex("param1")), cursor
											.getInt(cursor
													.getColumnIndex("kblev")),
									cursor.getInt(cursor
											.getColumnIndex("kborder")));
							idindex++;
						} while (cursor.moveToNext());
						cursor.close();
					}
					db.close();
				}
				break;
			default:
			}
			// Returning true for every event keeps this view receiving later drag events.
			return true;
		}
	}

	/**
	 * Replaces the working keys with the test table, then leaves; the back key leaves without this
	 * copy.
	 */
	public void OnClickBtnReturn(View view) {
		db.open();
		db.deleteAllkeys();
		db.copytl3towkeys();
		db.close();
		finish();
	}

	/**
	 * Same save as OnClickBtnReturn, but without finishing, so editing goes on.
	 */
	public void OnClickBtnAccept(View view) {
		db.open();
		db.deleteAllkeys();
		db.copytl3towkeys();
		db.close();
	}

	// El botón del nivel funcionará siempre y cuando existan niveles
	// intermedios; 1,2,3,...n
	public void OnClickBtnReturnLevel(View view) {
		// At index 0 the root is shown and nothing happens. Example: from index 1 with levelfather
		// {0, 21}, the index drops to 0 and both bars are redrawn for father 0; entries above the
		// new index stay until a later push overwrites them.
		if (keyblevelindex != 0) {
			keyblevelindex--;
			mbkb.Newkb(3, levelfather[keyblevelindex], linearLayout2, 1);

			int i;
			// Here palette keys only get the long click; their click listener is not cleared as in
			// onCreate.
			for (i = 0; i < BuildkbProg.fbb; i++) {
				buttonKey = "b" + i;
				TextView lastButton = (TextView) linearLayout2
						.findViewById(BuildkbProg.buttonsbuilt[i]);
				lastButton.setOnLongClickListener(golcl);
			}

			mbkb.Newkb(3, levelfather[keyblevelindex], linearLayout8, 2);
			for (i = 0; i < BuildkbProg.buttonsbuilt.length; i++) {
				buttonKey = "b" + i;
				TextView lastButton = (TextView) linearLayout8
						.findViewById(BuildkbProg.buttonsbuilt[i]);
				// Empty grid slots lose both click and long click, so they can only receive drops.
				if (lastButton.getText().toString().equals("")
						|| lastButton.getText().toString() == null) {
					lastButton.setOnClickListener(null);
					lastButton.setOnLongClickListener(null);
				} else {
					lastButton.setOnClickListener(okl);
					lastButton.setOnLongClickListener(golcl);
				}
				lastButton.setOnDragListener(new MyDragListener());
			}
		}
	}

	/**
	 * Opens the sub-level of key kid: both bars are redrawn with kid as father, then kid is pushed
	 * so Return level can come back. Example: at index 0, EndTrans(21) leaves index 1 and
	 * levelfather[1] = 21.
	 */
	public void EndTrans(int kid) {
		mbkb.Newkb(3, kid, linearLayout2, 1);

		int i;
		for (i = 0; i < BuildkbProg.fbb; i++) {
			buttonKey = "b" + i;
			TextView lastButton = (TextView) linearLayout2
					.findViewById(BuildkbProg.buttonsbuilt[i]);
			lastButton.setOnLongClickListener(golcl);
		}

		mbkb.Newkb(3, kid, linearLayout8, 2);
		for (i = 0; i < BuildkbProg.buttonsbuilt.length; i++) {
			buttonKey = "b" + i;
			TextView lastButton = (TextView) linearLayout8
					.findViewById(BuildkbProg.buttonsbuilt[i]);
			if (lastButton.getText().toString().equals("")
					|| lastButton.getText().toString() == null) {
				lastButton.setOnClickListener(null);
				lastButton.setOnLongClickListener(null);
			} else {
				lastButton.setOnClickListener(okl);
				lastButton.setOnLongClickListener(golcl);
			}
			lastButton.setOnDragListener(new MyDragListener());
		}
		keyblevelindex++;
		levelfather[keyblevelindex] = kid;
	}

	/**
	 * In this screen these sales functions are not run; their keys only show a short toast with a
	 * sound, as do the similar methods below.
	 */
	public void PMedia() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	/**
	 * Shows the advice toast with the keyproginother text instead of the no-more-levels one.
	 */
	public void TAire() {
		Toastforapp.toastNow(
				getResources().getText(R.string.keyproginother).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.adviceface, R.raw.beep10);
	}

	/**
	 * Pops one level as the Return level button does, so the redrawn keys get their listeners;
	 * at the root nothing changes.
	 */
	public void Return() {
		OnClickBtnReturnLevel(null);
	}

	public void Reprintt() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	public void Custdata() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	public void Itemdisc() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	public void Saledisc() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	public void Cancelticket() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	public void Nosale() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	/**
	 * Renames a group key and opens its level. The dialog can't be cancelled. On accept, the label
	 * and the test row get the new text with param1 "0", the soft keyboard is hidden, both bars
	 * are redrawn with the key's id as father, and the level is pushed.
	 */
	public void Groupplu(View butt, int kid, int kp) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		final TextView lb = (TextView) butt;
		final int lkid = kid;
		final int lkp = kp;
		input.setText(lb.getText());
		input.setSingleLine();
		input.setSelectAllOnFocus(true);

		alert.setCancelable(false); // Evita que se regrese o se cancele la
									// función

		alert.setTitle(getResources().getText(R.string.grouppludef).toString());
		alert.setView(input);
		alert.setIcon(R.drawable.questioface);
		alert.setPositiveButton(
				getResources().getText(R.string.accept).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						lb.setText(input.getText());
						db.open();
						db.upditemtl3xridkpos(lkid, input.getText().toString(),
								"0", lkp);
						db.close();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						// To print the main bar with the buttons
						mbkb.Newkb(3, lkid, linearLayout2, 1);

						int i;
						for (i = 0; i < BuildkbProg.fbb; i++) {
							buttonKey = "b" + i;
							TextView lastButton = (TextView) linearLayout2
									.findViewById(BuildkbProg.buttonsbuilt[i]);
							lastButton.setOnLongClickListener(golcl);
						}

						mbkb.Newkb(3, lkid, linearLayout8, 2);
						for (i = 0; i < BuildkbProg.buttonsbuilt.length; i++) {
							buttonKey = "b" + i;
							TextView lastButton = (TextView) linearLayout8
									.findViewById(BuildkbProg.buttonsbuilt[i]);
							if (lastButton.getText().toString().equals("")
									|| lastButton.getText().toString() == null) {
								lastButton.setOnClickListener(null);
								lastButton.setOnLongClickListener(null);
							} else {
								lastButton.setOnClickListener(okl);
								lastButton.setOnLongClickListener(golcl);
							}
							lastButton.setOnDragListener(new MyDragListener());
						}
						// The cap keeps keyblevelindex at 98 at most, the last slot of
						// levelfather; past it the bars still show the sub-level, but no level is
						// pushed.
						if (keyblevelindex < 98) {
							keyblevelindex++;
							levelfather[keyblevelindex] = lkid;
						} else
							Toastforapp.toastNow(
									getResources().getText(R.string.maxlevelreached).toString(),
									getApplicationContext(), Toast.LENGTH_SHORT,
									R.drawable.negativeface, R.raw.beep10);
					}
				});

		alert.show();
	}

	/**
	 * Assigns a PLU to a key. The dialog starts with the current PLU unless it is 0, and on accept
	 * the code is looked up through rutinas_comunicacion.postInfoArt using the server, store,
	 * online and phone id preferences. On success the key shows the short name returned as dcorta,
	 * and the test row stores that name with the PLU; on failure only a toast appears.
	 */
	public void Directplu(View butt, int plu, int rid, int kp) {
		// Preferences are read again, so each dialog uses the current server settings.
		pref = getSharedPreferences("beltavel.apps.poslite_preferences",
				MODE_PRIVATE);
		final TextView lb = (TextView) butt;
		final int lrid = rid;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		final int lkp = kp;
		if (plu != 0)
			input.setText(plu + "");
		input.setSingleLine();
		input.setSelectAllOnFocus(true);

		alert.setCancelable(false); // Evita que se regrese o se cancele la
									// función

		alert.setTitle(getResources().getText(R.string.pludef).toString());
		alert.setView(input);
		alert.setIcon(R.drawable.questioface);
		alert.setPositiveButton(
				getResources().getText(R.string.accept).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						pluassigned = input.getText().toString(); // plu
																	// (llave)
						if (rutinas_comunicacion.postInfoArt("http://"
								+ pref.getString("server", "192.168.1.15:6002"),
								pref.getString("storeno", "1"),
								pluassigned,
								pref.getBoolean("online", false), db,
								pref.getString("phoneid", "1234567890"))) {
							lb.setText(rutinas_comunicacion
									.regresa_valor("dcorta")); // Se pone el
																// nombre en
																// el boton

							db.open();
							db.upditemtl3xridkpos(lrid,
									rutinas_comunicacion.regresa_valor("dcorta"),
									pluassigned, lkp);
							db.close();
							// The tag keeps the PLU too, so the key shows it again and a copy takes it.
							String[] t = ((String) lb.getTag()).split(";");
							lb.setTag(t[0] + ";" + t[1] + ";" + t[2] + ";" + pluassigned + ";" + t[4] + ";" + t[5]);

							Toastforapp.toastNow(
									getResources().getText(R.string.okchangedone).toString(),
									getApplicationContext(), Toast.LENGTH_SHORT,
									R.drawable.happyface, R.raw.beep8);
						} else
							Toastforapp.toastNow(
									getResources().getText(R.string.nocodefound).toString(),
									getApplicationContext(), Toast.LENGTH_SHORT,
									R.drawable.negativeface, R.raw.beep10);
						// Ocultar el soft keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						// The soft keyboard is hidden whether or not the code was found.
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				});

		alert.show();
	}

	public void Home() {
		// Returning one level from level 1 redraws the root with the keys' listeners.
		keyblevelindex = 1;
		// The root father is reset to 0, so the redraw shows the top level.
		levelfather[0] = 0;
		OnClickBtnReturnLevel(null);
	}

	public void Weightticket() {
		Toastforapp.toastNow(
				getResources().getText(R.string.nomorelevels).toString(),
				getApplicationContext(), Toast.LENGTH_SHORT,
				R.drawable.notavaiface, R.raw.beep10);
	}

	/**
	 * Runs a key from its tag "_id;keyfun;father;param1;kblev;kborder". The tag needs at least six
	 * fields, and fields 0-2 must be integers or this throws.
	 */
	public void Function(View key) {
		String[] tagvals;
		String tagstring;
		int ident;
		int funct;
		int p1i;
		int kpos;
		tagstring = (String) key.getTag(); // Get the tag from button
		tagvals = tagstring.split(";"); // and split the array

		ident = Integer.parseInt(tagvals[0]);
		funct = Integer.parseInt(tagvals[1]);
		// The father field is parsed only so that a malformed tag throws here; its value is not
		// used.
		Integer.parseInt(tagvals[2]);
		p1s = tagvals[3];

		try {
			// param1 falls back to 0 when it is not numeric, so a Directplu key with no PLU opens
			// its dialog blank.
			p1i = Integer.parseInt(tagvals[3]);
		} catch (NumberFormatException nfe) {
			p1i = 0;
			System.out.println("Could not parse " + nfe);
		}
		// The position goes through checkint, so a bad value gives 0 instead of throwing.
		kpos = checkint(tagvals[5]);
		// The click sound plays before dispatch, even for codes the switch doesn't list, which
		// then do nothing else.
		plays(R.raw.buttonclick1);
		switch (funct) {
		case 1000:
			PMedia();
			break;
		case 100:
			EndTrans(ident);
			break;
		case 101:
			TAire();
			break;
		case 104:
			Return();
			break;
		case 106:
			Reprintt();
			break;
		case 107:
			Custdata();
			break;
		case 108:
			Itemdisc();
			break;
		case 109:
			Saledisc();
			break;
		case 110:
			Cancelticket();
			break;
		case 111:
			Nosale();
			break;
		case 112:
			Groupplu(key, ident, kpos);
			break;
		case 113:
			Directplu(key, p1i, ident, kpos);
			break;
		case 114:
			Home();
			break;
		case 115:
			Weightticket();
			break;
		}
	}

	/**
	 * Stops any sound still playing and releases its player, then makes a new player for each sound.
	 */
	public void plays(int s) {
		if (mp.isPlaying()) {
			mp.stop();
		}
		// mp must not be null here; onCreate creates the first player.
		mp.release();
		mp = MediaPlayer.create(this, s);
		mp.start();
	}

	/**
	 * Parses an integer leniently: anything that isn't one gives 0. Commas become dots first, so
	 * "12" gives 12, but "1,5" becomes "1.5" and gives 0; a null argument throws.
	 */
	public int checkint(String myns) {
		String s = myns.replace(',', '.');
		int myNum = 0;
		try {
			myNum = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
		}
		return myNum;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and then finishes without copying the test table back, so the
		// working keys stay as they were; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.quit)
					.setMessage(R.string.really_quitprog)
					.setPositiveButton(R.string.yesm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(R.string.nom, null).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the last player made by plays or onCreate.
		mp.release();
		super.onDestroy();
	}

}
