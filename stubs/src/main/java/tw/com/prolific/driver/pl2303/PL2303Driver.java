package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for Prolific's PL2303 USB-serial driver (the vendor's library is not available), with
 * a scale behind it. A run or test places the weight with placeWeight("1.250"); the scale then
 * answers the request byte 'W' with STX, the weight, "kg" and CR. With no weight placed it
 * answers nothing; unplug() makes open() find no device. The state is static, like a scale that
 * stays connected while driver objects come and go.
 */
public class PL2303Driver {
	private static String weight = null;
	private static boolean plugged = true;

	private boolean opened = false;
	private byte[] reply = new byte[0];

	public PL2303Driver(UsbManager manager, Context ctx, String permission) {
	}

	public static void placeWeight(String kg) {
		weight = kg;
		plugged = true;
	}

	/** Empties the scale and plugs it back in. */
	public static void clearScale() {
		weight = null;
		plugged = true;
	}

	public static void unplug() {
		plugged = false;
	}

	/** Finds the device and opens the line at the baud rate; false when no device is there. */
	public boolean open(int baud) {
		opened = plugged && baud > 0;
		return opened;
	}

	public int write(byte[] buf) {
		if (!opened) return -1;
		for (byte b : buf) {
			if (b == 'W' && weight != null) reply = ("\u0002" + weight + "kg\r").getBytes();
		}
		return buf.length;
	}

	/** Copies what the scale answered into buf; returns the count (0 when nothing is there). */
	public int read(byte[] buf) {
		if (!opened) return -1;
		int n = Math.min(buf.length, reply.length);
		System.arraycopy(reply, 0, buf, 0, n);
		byte[] rest = new byte[reply.length - n];
		System.arraycopy(reply, n, rest, 0, rest.length);
		reply = rest;
		return n;
	}

	public void end() {
		opened = false;
		reply = new byte[0];
	}
}
