package beltavel.apps.poslite;

import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.prolific.driver.pl2303.PL2303Driver;

/**
 * Reads the weight from the serial scale through the PL2303 USB-serial driver.
 */
public class Weight {

	/**
	 * Sends the request 'W' and returns the number in the reply without unit or framing, e.g.
	 * STX "1.250kg" CR gives "1.250". Returns "" when the scale is off in the settings (scaleon),
	 * no device is there, or no weight came back within about half a second.
	 */
	public String Readw(SharedPreferences pref, PL2303Driver drv) {
		if (!pref.getBoolean("scaleon", false) || drv == null) return "";
		int baud = checkint(pref.getString("scalebaud", "9600"));
		if (!drv.open(baud)) return "";
		String resp = "";
		try {
			drv.write(new byte[] {'W'});
			byte[] buf = new byte[64];
			// The reply ends with CR; read what comes for up to 10 x 50 ms.
			for (int i = 0; i < 10 && resp.indexOf('\r') < 0; i++) {
				int n = drv.read(buf);
				if (n > 0) resp = resp + new String(buf, 0, n, "ISO-8859-1");
				else Thread.sleep(50);
			}
		} catch (Exception e) {
			System.out.println("Scale: " + e.getMessage());
		} finally {
			drv.end();
		}
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(resp);
		return m.find() ? m.group() : "";
	}

	private int checkint(String myns) {
		int myNum = 0;
		try {
			myNum = Integer.parseInt(myns.trim());
		} catch (NumberFormatException nfe) {
		}
		return myNum;
	}
}
