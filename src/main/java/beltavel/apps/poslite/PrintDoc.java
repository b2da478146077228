package beltavel.apps.poslite;

import android.content.SharedPreferences;

/**
 * Lines that many reports share: separator, header and footer. They go to the static Print
 * canvas.
 */
public class PrintDoc {
	private Print mprint = new Print();

	/**
	 * A line of "-" as wide as the printer.
	 */
	public void PrintSep() {
		mprint.addtext(0, FillStr("-"));
	}

	/**
	 * Repeats the filler once per printer column.
	 */
	public String FillStr(String filler) {
		String work1 = "";
		for (int i = 0; i < MainIntro.pcolumns; i++)
			work1 = work1 + filler;
		return work1;
	}

	/**
	 * The header text from the settings and one blank line. Every caller passes true; the flag
	 * changes nothing.
	 */
	public void AddHeader(SharedPreferences pref, boolean flag) {
		mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
		mprint.addtext(0, " ");
	}

	/**
	 * The footer text from the settings and four blank lines.
	 */
	public void AddFooter(SharedPreferences pref) {
		mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
		mprint.printbl(4);
	}
}
