package beltavel.apps.poslite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the key bars of the keyboard editor. Each key is a TextView whose tag is
 * "_id;keyfun;father;param1;kblev;kborder" and whose text is its label.
 */
public class BuildkbProg {
	static final int ROWS = 4, COLS = 5;
	/** Number of palette keys last built. */
	static int fbb = 0;
	/** Ids of the keys last built. */
	static int[] buttonsbuilt = new int[0];
	Context ctx;
	DBAdapter db;

	public BuildkbProg(Context ctx) {
		this.ctx = ctx;
		db = new DBAdapter(ctx);
	}

	/**
	 * Empties the layout and builds bar 1, the palette ("keysm" keys, ids below 2000), or bar 2,
	 * the fixed grid of slots showing the "tl3" keys at their kborder (ids from 2000 up).
	 */
	public void Newkb(int kblev, int father, LinearLayout layout, int bar) {
		layout.removeAllViews();
		db.open();
		if (bar == 1) {
			Cursor c = db.getallkwflm(kblev, father);
			fbb = c.getCount();
			buttonsbuilt = new int[fbb];
			for (int i = 0; i < fbb; i++) {
				buttonsbuilt[i] = 1000 + i;
				layout.addView(newKey(buttonsbuilt[i], c, 0));
				c.moveToNext();
			}
			c.close();
		} else {
			Cursor c = db.getallkwfltl3(kblev, father);
			buttonsbuilt = new int[ROWS * COLS];
			LinearLayout row = null;
			for (int slot = 1; slot <= ROWS * COLS; slot++) {
				if ((slot - 1) % COLS == 0) {
					row = new LinearLayout(ctx);
					layout.addView(row);
				}
				while (!c.isAfterLast() && c.getInt(c.getColumnIndex("kborder")) < slot)
					c.moveToNext();
				buttonsbuilt[slot - 1] = 2000 + slot;
				// The slots of a row share its width, so all COLS show on any screen.
				row.addView(newKey(buttonsbuilt[slot - 1], c.isAfterLast()
						|| c.getInt(c.getColumnIndex("kborder")) != slot ? null : c, slot),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			c.close();
		}
		db.close();
	}

	private TextView newKey(int id, Cursor c, int slot) {
		TextView key = new TextView(ctx);
		key.setId(id);
		key.setGravity(Gravity.CENTER);
		key.setMinWidth(120);
		key.setMinHeight(80);
		key.setPadding(4, 4, 4, 4);
		key.setBackgroundColor(Color.DKGRAY);
		key.setTextColor(Color.WHITE);
		if (c == null) {
			key.setText("");
			key.setTag("0;0;0;0;0;" + slot);
		} else {
			key.setText(c.getString(c.getColumnIndex("keytext")));
			key.setTag(c.getInt(c.getColumnIndex("_id")) + ";" + c.getInt(c.getColumnIndex("keyfun")) + ";"
					+ c.getInt(c.getColumnIndex("father")) + ";" + c.getString(c.getColumnIndex("param1")) + ";"
					+ c.getInt(c.getColumnIndex("kblev")) + ";" + c.getInt(c.getColumnIndex("kborder")));
		}
		return key;
	}
}
