package beltavel.apps.poslite;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Queries to the store server (online) or to the local database (offline). Both answer XML: a root
 * element with one Registro element per row, whose children are named after the columns.
 * Online the SQL goes to the url by HTTP POST, UTF-8 form fields: sql, phoneid and one p per
 * parameter, which the server binds in order to the ? of sql. No reply (refused, timeout, an HTTP
 * error) gives "".
 */
public class rutinas_comunicacion {
	// Fields of the last item or customer found by postInfoArt / postgetInfoCte
	static HashMap<String,String> valores = new HashMap<String,String>();

	/**
	 * Runs sql on the server or, offline, on the local database. "" when there are no rows; a reply
	 * that is not XML (a server message) is returned as it is.
	 */
	static String postConsultaCats(String url, String sql, boolean b, boolean online,
			DBAdapter db, String kind, String text, String phoneid, boolean b2) {
		String resp = online ? post(url, sql, phoneid) : consultaLocal(db, sql);
		Document doc = XMLfromString(resp);
		if (doc != null && doc.getElementsByTagName("Registro").getLength() == 0)
			return "";
		return resp;
	}

	/**
	 * Online runs sql on the server. Offline searches text in the local items (kind "0") or vendors
	 * (kind "1"); no match gives a root without Registro.
	 */
	static String postConsulta(String url, String sql, boolean b, boolean online,
			DBAdapter db, String kind, String text, String phoneid) {
		if (online)
			return post(url, sql, phoneid);
		String like = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		if (kind.equals("1"))
			return consultaLocal(db, "select numero as codigo, nombre as descripcion, telefono, rfc, contacto1"
					+ " from prvs where nombre like ? escape '\\'", like);
		return consultaLocal(db, "select codigo, descripcion, p1 as precio1, mr as mult_art, invpos as existencia"
				+ " from mnluspos where descripcion like ? escape '\\'", like);
	}

	/** Looks the item plu up; its fields (dcorta, the short description...) go to regresa_valor. */
	static boolean postInfoArt(String url, String storeno, String plu, boolean online,
			DBAdapter db, String phoneid) {
		return guardaValores(online
				? post(url, "select codigo, descripcion, desc_corta as dcorta, precio as p1, unidad"
						+ " from mnlus where codigo=?", phoneid, plu)
				: consultaLocal(db, "select * from mnluspos where codigo=?", plu));
	}

	/** Looks the customer cust up by numero; its fields (params, the price level...) go to regresa_valor. */
	static boolean postgetInfoCte(String url, String cust, boolean online, DBAdapter db,
			String phoneid, boolean b) {
		return guardaValores(online
				? post(url, "select Numero as numero, Nombre as nombre, rfc, telefono, params"
						+ " from Clientes where Numero=?", phoneid, cust)
				: consultaLocal(db, "select * from clts where numero=?", cust));
	}

	static String regresa_valor(String name) {
		String v = valores.get(name);
		return v == null ? "" : v;
	}

	/** The document, or null when xml is not XML. */
	static Document XMLfromString(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			try {
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
			}
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler()); // throws, without printing
			return b.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Text of the child element name of e; "" when there is none or e is null. */
	static String getValue(Element e, String name) {
		if (e == null)
			return "";
		NodeList n = e.getElementsByTagName(name);
		if (n.getLength() == 0)
			return "";
		String v = n.item(0).getTextContent();
		return v == null ? "" : v;
	}

	private static boolean guardaValores(String resp) {
		valores.clear();
		Document doc = XMLfromString(resp);
		if (doc == null || doc.getElementsByTagName("Registro").getLength() == 0)
			return false;
		NodeList campos = doc.getElementsByTagName("Registro").item(0).getChildNodes();
		for (int i = 0; i < campos.getLength(); i++)
			if (campos.item(i) instanceof Element)
				valores.put(campos.item(i).getNodeName(), campos.item(i).getTextContent());
		return true;
	}

	/** Runs sql with args on the local database, opened and closed here; "" on an error. */
	private static String consultaLocal(DBAdapter db, String sql, String... args) {
		StringBuilder sb = new StringBuilder("<Datos>");
		Cursor c = null;
		try {
			db.open();
			c = db.db.rawQuery(sql, args);
			while (c.moveToNext()) {
				sb.append("<Registro>");
				// getString gives a REAL with 6 digits only (12345.67 as 12345.7)
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(campo(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_FLOAT
							? String.valueOf(c.getDouble(i)) : c.getString(i)));
				sb.append("</Registro>");
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
		return sb.append("</Datos>").toString();
	}

	private static String campo(String name, String value) {
		String n = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (!n.matches("[A-Za-z_].*"))
			n = "_" + n;
		String v = value == null ? "" : value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "")
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + n + ">" + v + "</" + n + ">";
	}

	private static String post(final String url, String sql, String phoneid, String... args) {
		final String[] resp = {""};
		try {
			final StringBuilder body = new StringBuilder("sql=" + URLEncoder.encode(sql, "UTF-8")
					+ "&phoneid=" + URLEncoder.encode(phoneid, "UTF-8"));
			for (String a : args)
				body.append("&p=").append(URLEncoder.encode(a, "UTF-8"));
			// The callers run on the main thread, where Android forbids the network: the request
			// goes on its own thread and this one waits for it (the timeouts bound the wait).
			Thread t = new Thread(new Runnable() {
				public void run() {
					resp[0] = enviar(url, body.toString());
				}
			});
			t.start();
			t.join();
			return resp[0];
		} catch (Exception e) {
			return "";
		}
	}

	private static String enviar(String url, String body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(3000);
			con.setReadTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] b = body.getBytes("UTF-8");
			con.setFixedLengthStreamingMode(b.length);
			OutputStream os = con.getOutputStream();
			os.write(b);
			os.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) != -1;)
				bos.write(buf, 0, n);
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
