/*
 * Stand-in for the store server, which can't be had here. It answers the app's online queries
 * (rutinas_comunicacion) from its own SQLite database: each POST carries the UTF-8 form fields
 * sql, phoneid and one p per ? of sql; the reply is XML, a Datos root with one Registro element per
 * row whose children are named after the columns. A failed query answers HTTP 500 with the message.
 * It listens on 127.0.0.1 only.
 *
 * Run: java stubs.storeserver.StoreServer [dbfile [port]]  (defaults storeserver.db, 6002; port 0 = any free)
 * or:  mvn -q compile exec:java -Dexec.mainClass=stubs.storeserver.StoreServer -Dexec.arguments=store.db,6002
 * (not -Dexec.args, which the pom's exec:exec steps would take as their own arguments)
 */
package stubs.storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.sqlite.JDBC;

public class StoreServer {
	static final String[] TABLAS = {
		"create table if not exists mnlus (codigo NUMERIC, descripcion TEXT, desc_corta TEXT,"
			+ " precio REAL, precio2 REAL, precio3 REAL, precio4 REAL, precio5 REAL,"
			+ " rup_p1 REAL, rup_p2 REAL, rup_p3 REAL, rup_p4 REAL, rup_p5 REAL, mult_art REAL,"
			+ " unidad TEXT, departamento TEXT, imps_actv TEXT, imps_actc TEXT,"
			+ " costodereposicion REAL, flag_d INTEGER, ultimocosto1 REAL)",
		"create table if not exists codalt (codigo TEXT, codalt TEXT, unidad TEXT, mult REAL)",
		"create table if not exists Proveedores (Numero TEXT, Nombre TEXT, telefono TEXT, rfc TEXT, contacto1 TEXT)",
		"create table if not exists inve1 (codigo TEXT, existencia REAL)",
		"create table if not exists Clientes (Numero TEXT, Nombre TEXT, rfc TEXT, telefono TEXT, params INTEGER)"};

	Connection con;
	HttpServer http;

	/** Opens (or creates) dbfile, ":memory:" for a throwaway one, and listens on 127.0.0.1:port. */
	public StoreServer(String dbfile, int port) throws Exception {
		// JDBC directly, not DriverManager, which refuses a driver from another class loader (Robolectric's)
		con = JDBC.createConnection("jdbc:sqlite:" + dbfile, new Properties());
		for (String t : TABLAS)
			exec(t);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				responde(ex);
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Runs a setup statement, e.g. an insert, with its ? bound to params. */
	public synchronized void exec(String sql, String... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ps.execute();
		} finally {
			ps.close();
		}
	}

	public synchronized void stop() {
		http.stop(0);
		try {
			con.close();
		} catch (SQLException e) {
		}
	}

	void responde(HttpExchange ex) throws IOException {
		int code = 200;
		String resp;
		try {
			String sql = "";
			List<String> params = new ArrayList<String>();
			for (String par : new String(leer(ex.getRequestBody()), "UTF-8").split("&")) {
				int i = par.indexOf('=');
				if (i < 0)
					continue;
				String v = URLDecoder.decode(par.substring(i + 1), "UTF-8");
				if (par.startsWith("sql="))
					sql = v;
				else if (par.startsWith("p="))
					params.add(v);
			}
			resp = consulta(literales(sql), params);
		} catch (Exception e) {
			code = 500;
			resp = String.valueOf(e.getMessage());
		}
		byte[] b = resp.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", (code == 200 ? "text/xml" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	synchronized String consulta(String sql, List<String> params) throws SQLException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Datos>");
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++)
				ps.setString(i + 1, params.get(i));
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					sb.append("<Registro>");
					for (int i = 1; i <= md.getColumnCount(); i++)
						sb.append(campo(md.getColumnLabel(i), rs.getString(i)));
					sb.append("</Registro>");
				}
				rs.close();
			}
		} finally {
			ps.close();
		}
		return sb.append("</Datos>").toString();
	}

	/**
	 * The app quotes online values the MySQL way, "a""b" or "a\\b" (CalcPrice.dqliteral): each such
	 * literal becomes the SQL literal 'a"b' / 'a\b', so a value never turns into a column name.
	 * Single quoted literals are kept as they are.
	 */
	static String literales(String sql) {
		StringBuilder sb = new StringBuilder();
		char q = 0; // the quote we are inside of, or 0
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (q == '"') {
				boolean doble = i + 1 < sql.length() && sql.charAt(i + 1) == '"';
				if (ch == '"' && !doble) {
					sb.append('\'');
					q = 0;
					continue;
				}
				if (ch == '"' || (ch == '\\' && i + 1 < sql.length()))
					ch = sql.charAt(++i);
				sb.append(ch == '\'' ? "''" : String.valueOf(ch));
			} else if (q == '\'') {
				sb.append(ch);
				if (ch == '\'')
					q = 0;
			} else {
				sb.append(ch == '"' ? '\'' : ch);
				if (ch == '"' || ch == '\'')
					q = ch;
			}
		}
		return sb.toString();
	}

	static String campo(String name, String value) {
		String n = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (!n.matches("[A-Za-z_].*"))
			n = "_" + n;
		String v = value == null ? "" : value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "")
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + n + ">" + v + "</" + n + ">";
	}

	static byte[] leer(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) != -1;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StoreServer s = new StoreServer(args.length > 0 ? args[0] : "storeserver.db",
				args.length > 1 ? Integer.parseInt(args[1]) : 6002);
		System.out.println("StoreServer listening on 127.0.0.1:" + s.getPort());
	}
}
