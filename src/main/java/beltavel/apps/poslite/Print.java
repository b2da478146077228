package beltavel.apps.poslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Builds the receipt text in canvasp and sends it to the network receipt printer (ESC/POS over
 * TCP, host and port from the settings). canvasp and forcep are static, so every Print instance
 * shares the same text.
 */
public class Print {
	public static String canvasp = "";
	public static boolean forcep = false;

	/**
	 * Appends one line. Style 1 is the title line: it is centred within MainIntro.pcolumns.
	 */
	public void addtext(int style, String line) {
		if (style == 1) {
			int pad = (MainIntro.pcolumns - line.length()) / 2;
			for (int i = 0; i < pad; i++) line = " " + line;
		}
		canvasp = canvasp + line + "\n";
	}

	/**
	 * Appends n blank lines, the same " " lines that the reports add with addtext(0, " ").
	 */
	public void printbl(int n) {
		for (int i = 0; i < n; i++) addtext(0, " ");
	}

	public void clearcp() {
		canvasp = "";
	}

	/**
	 * Prints the canvas when printing is on (printeron) or forcep is set, then clears forcep; the
	 * canvas stays, for another copy. cut adds the paper cut. An unreachable printer only shows a toast.
	 */
	public void cutpaper(Context ctx, SharedPreferences pref, boolean cut) {
		// Some reports pass a pref that is still null when no report was built.
		if (pref == null) pref = ctx.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		if ((pref.getBoolean("printeron", false) || forcep) && canvasp.length() != 0) {
			if (!send(pref.getString("printerhost", "127.0.0.1"), checkint(pref.getString("printerport", "9100")), canvasp, cut)) {
				Toastforapp.toastNow(ctx.getResources().getText(R.string.printererror).toString(),
						ctx, Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
			}
		}
		forcep = false;
	}

	/**
	 * Sends ESC @, ESC t 16 (code page WPC1252, which matches the ISO-8859-1 text bytes), the
	 * text, three line feeds and, when cut is true, GS V 66 0. The socket work runs on a short
	 * thread that is joined, so the main thread does no networking itself.
	 */
	private boolean send(final String host, final int port, final String text, final boolean cut) {
		final boolean[] ok = {false};
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, port), 2000);
					OutputStream os = s.getOutputStream();
					os.write(new byte[] {0x1B, 0x40, 0x1B, 0x74, 16});
					os.write(text.getBytes("ISO-8859-1"));
					os.write(new byte[] {0x0A, 0x0A, 0x0A});
					if (cut) os.write(new byte[] {0x1D, 0x56, 0x42, 0x00});
					os.flush();
					ok[0] = true;
				} catch (Exception e) {
					System.out.println("Printer: " + e.getMessage());
				} finally {
					try { s.close(); } catch (Exception e) { }
				}
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return ok[0];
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
