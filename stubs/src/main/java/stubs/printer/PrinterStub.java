package stubs.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Stand-in for the network receipt printer (a device): it listens on a port of 127.0.0.1 and
 * appends the raw bytes of each connection (ESC/POS commands and text) to a file.
 * Run: java stubs/src/main/java/stubs/printer/PrinterStub.java PORT FILE  (PORT 0 = a free port)
 * Tests: new PrinterStub(0, file).start(), port(), waitFor(n, ms), read(), stop().
 */
public class PrinterStub {
	private final ServerSocket server;
	private final File out;
	private volatile int connections = 0;
	private Thread loop;

	public PrinterStub(int port, File out) throws IOException {
		this.out = out;
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public PrinterStub start() {
		loop = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						receive(s);
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		});
		loop.setDaemon(true);
		loop.start();
		return this;
	}

	/** Reads one connection to its end and appends what came to the file. */
	private void receive(Socket s) throws IOException {
		try {
			s.setSoTimeout(5000);
			InputStream is = s.getInputStream();
			FileOutputStream fos = new FileOutputStream(out, true);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0) fos.write(buf, 0, n);
			} finally {
				fos.close();
			}
		} finally {
			s.close();
			connections++;
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Connections received to their end so far. */
	public int connections() {
		return connections;
	}

	/** Waits up to ms for n connections in all; true when they came. */
	public boolean waitFor(int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (connections < n && System.currentTimeMillis() < end) Thread.sleep(20);
		return connections >= n;
	}

	/** Everything that arrived, as stored in the file. */
	public byte[] read() throws IOException {
		return out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		File file = new File(args.length > 1 ? args[1] : "printer.out");
		PrinterStub ps = new PrinterStub(port, file).start();
		System.out.println("PrinterStub listening on 127.0.0.1:" + ps.port() + ", writing to " + file);
		ps.loop.join();
	}
}
