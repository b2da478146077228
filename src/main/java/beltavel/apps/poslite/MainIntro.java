package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: one button for each screen of the back office.
 */
public class MainIntro extends Activity {
	/** Printer width in columns: 40, 42 or 48. */
	static int pcolumns = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainintro);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		pcolumns = checkint(pref.getString("pcolumns", "40"));
		NetPrefs.servertitle = pref.getBoolean("online", false) ? pref.getString("server", "")
				: getResources().getText(R.string.offline).toString();
	}

	/**
	 * Opens the screen named by the button's tag "Class" or "PriceVerif:pricecost".
	 */
	public void OnClickOpen(View v) {
		String[] tag = ((String) v.getTag()).split(":");
		Intent i = new Intent().setClassName(this, getPackageName() + "." + tag[0]);
		if (tag.length > 1) {
			i.putExtra("pricecost", checkint(tag[1]));
			i.putExtra("customer", "-1");
			i.putExtra("qty", 1.0);
		}
		startActivityForResult(i, 1);
	}

	public int checkint(String myns) {
		int myNum = 0;
		try {
			myNum = Integer.parseInt(myns);
		} catch (NumberFormatException nfe) {
			myNum = 0;
		}
		return myNum;
	}
}
