/*
 * Keeps the point-of-sale data in one SQLite file through SQLiteOpenHelper, whose onCreate builds
 * every table and seeds the group permissions and the key palette. A caller calls open() before
 * any other method, since all of them use db, and close() when done, as BuildkbProg.Newkb does.
 * Reads go through query, which binds each argument as text. The report methods filter a date
 * column by an inclusive range. The three key tables share one layout, and whole-table copies move
 * the keys between the working table and its editing copy.
 */
package beltavel.apps.poslite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database. Every query returns its Cursor already on the first row. Dates are text
 * "yyyy-MM-dd HH:mm:ss", and a range f1..f2 includes both ends. The ends are read through
 * datetime(), which also takes the screens' "yyyy-MM-dd  HH:mm:ss" (two spaces).
 */
public class DBAdapter {
	static final String DATABASE_NAME = "poslite.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when the file does not exist yet, so a schema change
	 * there reaches an existing install only through onUpgrade, and only once this number is
	 * raised.
	 */
	static final int DATABASE_VERSION = 1;
	/** The items' columns in the order insertItemmnlus and updateItemmnlus1 take them. */
	static final String[] MNLUS_COLS = {"codigo", "descripcion", "p1", "p2", "p3", "p4", "p5",
			"r1", "r2", "r3", "r4", "r5", "mr", "cstrep", "uc1", "invpos", "unidad", "dcorta",
			"tv", "invposcst", "tc", "invmin", "depto", "invmax", "uc2", "flagsd", "prov",
			"marca", "status"};
	/**
	 * keys, keystl3 and keysm all use this one column list, so "insert into keys select * from
	 * keystl3" and its reverse line up column by column.
	 */
	static final String KEY_COLS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, keytext TEXT, "
			+ "father INTEGER, keyfun INTEGER, param1 TEXT, kblev INTEGER, kborder INTEGER)";
	/** The functions whose permission GroupsDef sets for each group. */
	static final String[] FUNCTIONS = {"VENTAS", "DEVOLUCIONES", "CANCELAR TICKET",
			"DESCUENTO ARTICULO", "DESCUENTO VENTA", "REIMPRIMIR TICKET", "TIEMPO AIRE",
			"VERIFICAR PRECIO", "COMPRAS", "AJUSTES", "REPORTES", "CORTE Z", "CATALOGOS",
			"PROGRAMAR TECLADO", "EXPORTAR / IMPORTAR", "CONFIGURACION"};

	final DatabaseHelper DBHelper;
	/**
	 * Null until open() assigns it.
	 */
	SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table emps (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, passw TEXT, "
					+ "group1 INTEGER, sup TEXT, sale TEXT, comi REAL, empsan_id INTEGER)");
			// Integer fields of the items are kept as text, so an exported file imports back as
			// it was written. The code is NUMERIC, as the code compares it with a number: a
			// numeric code is kept as that number, one with letters as text.
			String cols = "";
			// Each name must match the regex as a whole, so p1..p5, r1..r5, mr, cstrep, uc1, uc2
			// and the four inv columns become REAL DEFAULT 0. For example, "invmin" matches but
			// "prov" does not fit p\d and becomes TEXT DEFAULT ''.
			for (String col : MNLUS_COLS)
				cols += ", " + col + (col.matches("p\\d|r\\d|mr|cstrep|uc\\d|inv.*") ? " REAL DEFAULT 0"
						: col.equals("codigo") ? " NUMERIC" : " TEXT DEFAULT ''");
			// substring(2) drops the ", " that the loop puts before the first column.
			db.execSQL("create table mnluspos (" + cols.substring(2) + ", PRIMARY KEY (codigo))");
			db.execSQL("create table codaltpos (codigo TEXT, codalt TEXT, unidad TEXT, mult REAL)");
			db.execSQL("create table clts (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, numero TEXT, "
					+ "direccion TEXT, num_ext TEXT, num_int TEXT, rfc TEXT, colonia TEXT, codigopostal TEXT, "
					+ "telefono TEXT, ciudad TEXT, estado TEXT, params INTEGER DEFAULT 0)");
			db.execSQL("create table prvs (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, numero TEXT, "
					+ "direccion TEXT, telefono TEXT, ciudad TEXT, estado TEXT, rfc TEXT, email TEXT, "
					+ "codigopostal TEXT, contacto1 TEXT)");
			db.execSQL("create table taxes (tno INTEGER PRIMARY KEY, tname TEXT, tfname TEXT, tpct REAL)");
			String taxes = "";
			// Runs for i from 1 to 9, giving the nine columns tax1..tax9 that staxes sums.
			for (int i = 1; i < 10; i++)
				taxes += ", tax" + i + " REAL DEFAULT 0";
			db.execSQL("create table sales (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, codigo TEXT, "
					+ "descripcion TEXT, cant REAL, amount REAL" + taxes + ", tino INTEGER)");
			db.execSQL("create table purchs (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, codigo TEXT, "
					+ "descripcion TEXT, cant REAL, amount REAL, tino INTEGER)");
			db.execSQL("create table adjusts (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, codigo TEXT, "
					+ "descripcion TEXT, reftext TEXT, cant REAL, amount REAL, tino INTEGER)");
			String zcols = "";
			// Four prefixes times nine gives 36 columns, from zgrav1..zgrav9 to ztaxp1..ztaxp9.
			for (String col : new String[] {"zgrav", "ztax", "zgravp", "ztaxp"})
				for (int i = 1; i < 10; i++)
					zcols += ", " + col + i + " REAL DEFAULT 0";
			db.execSQL("create table cortez (zno INTEGER PRIMARY KEY, datiz TEXT, storez TEXT, vtactr INTEGER, "
					+ "vtatot REAL, canctr INTEGER, cantot REAL, purctr INTEGER, purtot REAL, purcctr INTEGER, "
					+ "purctot REAL, znosales INTEGER" + zcols + ", zpurcred REAL DEFAULT 0)");
			// ftype 1 is a refill, 0 a bank deposit notice.
			db.execSQL("create table airtime (_id INTEGER PRIMARY KEY AUTOINCREMENT, nomcarrier TEXT, "
					+ "proveedor TEXT, fecha TEXT, producto TEXT, fechata TEXT, idprod TEXT, transno TEXT, "
					+ "folio TEXT, pos TEXT, referencia TEXT, monto REAL, ftype INTEGER)");
			db.execSQL("create table audit (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, date TEXT, content TEXT)");
			String gcols = "";
			// Makes g1..g20. Only g1 defaults to 1, so group 1 starts with every function allowed
			// and the other groups with none.
			for (int i = 1; i < 21; i++)
				gcols += ", g" + i + " INTEGER DEFAULT " + (i == 1 ? 1 : 0);
			db.execSQL("create table groupsts (_id INTEGER PRIMARY KEY AUTOINCREMENT, fname TEXT" + gcols + ")");
			// On the new, empty table these rows get _id 1..16 in FUNCTIONS order. That _id is the
			// row that updgroupstsfgf takes, and getgroupsts returns rows in that order.
			for (String f : FUNCTIONS)
				db.execSQL("insert into groupsts (fname) values (?)", new Object[] {f});
			// Working keys, their editing copy and the palette.
			db.execSQL("create table keys " + KEY_COLS);
			db.execSQL("create table keystl3 " + KEY_COLS);
			db.execSQL("create table keysm " + KEY_COLS);
			// The 14 palette keys get father 0, kblev 3 and kborder i+1 (1..14). On the fresh
			// table they also get ids 1..14.
			Object[][] palette = {{"SUBMENU", 100}, {"TIEMPO AIRE", 101}, {"REGRESA NIVEL", 104},
					{"REIMPRIMIR", 106}, {"DATOS CLIENTE", 107}, {"DESC. ARTICULO", 108},
					{"DESC. VENTA", 109}, {"CANCELA TICKET", 110}, {"NO VENTA", 111},
					{"GRUPO PLU", 112}, {"PLU DIRECTO", 113}, {"INICIO", 114},
					{"TICKET PESO", 115}, {"MEDIA", 1000}};
			for (int i = 0; i < palette.length; i++)
				db.execSQL("insert into keysm (keytext, father, keyfun, param1, kblev, kborder) values (?,0,?,'0',3,?)",
						new Object[] {palette[i][0], palette[i][1], i + 1});
			// Row 23 holds the keys that a new submenu key (function 100) starts with.
			db.execSQL("insert into keysm (_id, keytext, father, keyfun, param1, kblev, kborder) values (23,'SUBMENU',-1,100,'0',0,0)");
			db.execSQL("insert into keysm (keytext, father, keyfun, param1, kblev, kborder) values ('REGRESA NIVEL',23,104,'0',3,1)");
			db.execSQL("insert into keysm (keytext, father, keyfun, param1, kblev, kborder) values ('INICIO',23,114,'0',3,2)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * getWritableDatabase creates the file through onCreate on first use.
	 */
	public DBAdapter open() {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * rawQuery binds only strings, so each argument goes through String.valueOf, turning the int 5
	 * into "5". SQLite applies the column's INTEGER or NUMERIC affinity when comparing, so "5"
	 * still matches _id 5 and "123" matches a numeric code 123.
	 */
	private Cursor query(String sql, Object... args) {
		String[] sargs = new String[args.length];
		for (int i = 0; i < args.length; i++)
			sargs[i] = String.valueOf(args[i]);
		Cursor c = db.rawQuery(sql, sargs);
		c.moveToFirst();
		return c;
	}

	// Employees
	public long insertItememps(String name, String passw, int group1, String sup, String sale, double comi, int empsan_id) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("passw", passw);
		cv.put("group1", group1);
		cv.put("sup", sup);
		cv.put("sale", sale);
		cv.put("comi", comi);
		cv.put("empsan_id", empsan_id);
		return db.insert("emps", null, cv);
	}

	public Cursor getallitemsemps() {
		return query("select * from emps order by _id");
	}

	public Cursor getItemempxno(int id) {
		return query("select * from emps where _id=?", id);
	}

	// Items
	private ContentValues mnlusValues(Object... vals) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < vals.length; i++)
			cv.put(MNLUS_COLS[i], vals[i] == null ? "" : vals[i].toString());
		return cv;
	}

	public long insertItemmnlus(String codigo, String descripcion, double p1, double p2, double p3, double p4,
			double p5, double r1, double r2, double r3, double r4, double r5, double mr, double cstrep,
			double uc1, double invpos, String unidad, String dcorta, String tv, double invposcst, String tc,
			double invmin, int depto, double invmax, double uc2, int flagsd, int prov, String marca, int status) {
		// codigo is the primary key, so inserting an existing code fails and this returns -1.
		return db.insert("mnluspos", null, mnlusValues(codigo, descripcion, p1, p2, p3, p4, p5, r1, r2, r3, r4,
				r5, mr, cstrep, uc1, invpos, unidad, dcorta, tv, invposcst, tc, invmin, depto, invmax, uc2, flagsd,
				prov, marca, status));
	}

	public int updateItemmnlus1(String codigo, String descripcion, double p1, double p2, double p3, double p4,
			double p5, double r1, double r2, double r3, double r4, double r5, double mr, double cstrep,
			double uc1, double invpos, String unidad, String dcorta, String tv, double invposcst, String tc,
			double invmin, int depto, double invmax, double uc2, int flagsd, int prov, String marca, int status) {
		// The row is found by the same codigo that is written, so an item's code cannot change
		// here. This returns the number of rows changed, which is 0 when the code is absent.
		return db.update("mnluspos", mnlusValues(codigo, descripcion, p1, p2, p3, p4, p5, r1, r2, r3, r4, r5, mr,
				cstrep, uc1, invpos, unidad, dcorta, tv, invposcst, tc, invmin, depto, invmax, uc2, flagsd, prov,
				marca, status), "codigo=?", new String[] {codigo});
	}

	public Cursor getItemmnluscod1(String codigo) {
		return query("select * from mnluspos where codigo=?", codigo);
	}

	/** The code as text, as the exports write it (a text cell in .xls) and the imports read it. */
	static final String CODE_TEXT = "cast(codigo as text) as codigo";

	public Cursor getAllItemsmnlus1() {
		// replaceFirst swaps only the first "codigo" in the joined list, which is the first
		// column. The column keeps its name but comes back as text, so a numeric 123 reads as
		// "123".
		return query("select " + android.text.TextUtils.join(",", MNLUS_COLS).replaceFirst("codigo", CODE_TEXT)
				+ " from mnluspos order by codigo");
	}

	public Cursor getAllItemsmnlusInv() {
		return query("select " + CODE_TEXT + ", descripcion, depto, unidad, invpos, invposcst from mnluspos order by codigo");
	}

	public void deleteAllmnlus() {
		db.delete("mnluspos", null, null);
	}

	// Customers, vendors and taxes
	public Cursor getAllItemsclts() {
		return query("select * from clts order by _id");
	}

	public Cursor getAllItemsprvs() {
		return query("select * from prvs order by _id");
	}

	public long insertItemprvs(String nombre, String numero, String direccion, String telefono, String ciudad,
			String estado, String rfc, String email, String codigopostal, String contacto1) {
		ContentValues cv = new ContentValues();
		cv.put("nombre", nombre);
		cv.put("numero", numero);
		cv.put("direccion", direccion);
		cv.put("telefono", telefono);
		cv.put("ciudad", ciudad);
		cv.put("estado", estado);
		cv.put("rfc", rfc);
		cv.put("email", email);
		cv.put("codigopostal", codigopostal);
		cv.put("contacto1", contacto1);
		return db.insert("prvs", null, cv);
	}

	public Cursor getallitemstaxes() {
		return query("select * from taxes order by tno");
	}

	// Sales, purchases and adjustments
	private static String staxes() {
		String s = "";
		for (int i = 1; i < 10; i++)
			s += ", sum(tax" + i + ") as stax" + i;
		return s;
	}

	/**
	 * Sales at 09:15 and at 18:40 of one day fall in one group. The integer casts drop leading
	 * zeros ("07" becomes 7), while yearp stays text.
	 */
	public Cursor getsalesxday(String f1, String f2) {
		return query("select cast(strftime('%d',date) as integer) as dayp, cast(strftime('%m',date) as integer) as monthp, "
				+ "strftime('%Y',date) as yearp, sum(cant) as qtys, sum(amount) as amts" + staxes()
				+ " from sales where date between datetime(?) and datetime(?) group by date(date) order by date(date)", f1, f2);
	}

	public Cursor getsalesxhour(String f1, String f2) {
		// hourp is two-digit text, "00" to "23", so its text order is also time order.
		return query("select strftime('%H',date) as hourp, sum(cant) as qtys, sum(amount) as amts" + staxes()
				+ " from sales where date between datetime(?) and datetime(?) group by hourp order by hourp", f1, f2);
	}

	public Cursor getsalesxmonth(String f1, String f2) {
		// The "%Y-%m" key keeps the same month of different years apart.
		return query("select cast(strftime('%m',date) as integer) as monthp, strftime('%Y',date) as yearp, "
				+ "sum(cant) as qtys, sum(amount) as amts" + staxes()
				+ " from sales where date between datetime(?) and datetime(?) group by strftime('%Y-%m',date) order by strftime('%Y-%m',date)", f1, f2);
	}

	public Cursor getsalesxcode(String f1, String f2) {
		// desc is quoted because it is an SQL keyword. SQLite takes descripcion from one row of
		// each code group.
		return query("select descripcion as \"desc\", codigo as codsol, sum(cant) as qtys, sum(amount) as amts" + staxes()
				+ " from sales where date between datetime(?) and datetime(?) group by codigo order by codigo", f1, f2);
	}

	public Cursor getsalesxPeriod(String f1, String f2) {
		return query("select * from sales where date between datetime(?) and datetime(?) order by date", f1, f2);
	}

	public Cursor getPurchxcode(String f1, String f2) {
		return query("select descripcion as descp, codigo as codsolp, sum(cant) as qtysp, sum(amount) as amtsp"
				+ " from purchs where date between datetime(?) and datetime(?) group by codigo order by codigo", f1, f2);
	}

	public Cursor getpurchsxPeriod(String f1, String f2) {
		return query("select * from purchs where date between datetime(?) and datetime(?) order by date", f1, f2);
	}

	public Cursor getadjustxcode(String f1, String f2) {
		// The grouping is by code and reftext, so each reason for an adjustment gets its own row.
		return query("select descripcion as descad, reftext as reftextad, codigo as codsolad, sum(cant) as qtys, "
				+ "sum(amount) as amts from adjusts where date between datetime(?) and datetime(?) group by codigo, reftext order by codigo", f1, f2);
	}

	public Cursor getadjustxPeriod(String f1, String f2) {
		return query("select * from adjusts where date between datetime(?) and datetime(?) order by date", f1, f2);
	}

	// Kardex: typot 1 sale, 2 purchase, 3 adjustment.
	private static final String MOVES = "select date, cant, amount, 1 as typot, tino from sales where codigo=?1"
			+ " union all select date, cant, amount, 2, tino from purchs where codigo=?1"
			+ " union all select date, cant, amount, 3, tino from adjusts where codigo=?1";

	public Cursor getmovesxcode(String codigo, String f1, String f2) {
		// The numbered ?1 appears in all three selects of MOVES, so the code is bound once,
		// followed by f1 as ?2 and f2 as ?3. The outer filter applies to the union, whose column
		// names come from its first select.
		return query("select * from (" + MOVES + ") where date between datetime(?2) and datetime(?3) order by date", codigo, f1, f2);
	}

	/** The item's movements from f1 on, signed as they changed the stock: a sale lowers it. */
	public Cursor gettotalsxcode(String codigo, String f1) {
		// There is no upper date bound. A sale of 2 gives tcant -2 and a purchase of 5 gives 5.
		// Rows come back one per movement, for the caller to add up.
		return query("select case typot when 1 then -cant else cant end as tcant, "
				+ "case typot when 1 then -amount else amount end as tcost from (" + MOVES + ") where date >= datetime(?2)", codigo, f1);
	}

	// Z closings
	public Cursor getcortezbydate(String f1, String f2) {
		return query("select * from cortez where datiz between datetime(?) and datetime(?) order by zno", f1, f2);
	}

	public Cursor getcortezbyzno(int zno) {
		return query("select * from cortez where zno=?", zno);
	}

	// Airtime
	private static final String AIRTIME = "select nomcarrier, proveedor, fecha, producto, fechata, idprod, transno, "
			+ "folio, pos, referencia, monto from airtime where fecha between datetime(?) and datetime(?)";

	public Cursor getairtimexrdate(String f1, String f2) {
		// Only refills (ftype 1), in the period.
		return query(AIRTIME + " and ftype=1 order by fecha", f1, f2);
	}

	public Cursor getairtimexrdatef0(String f1, String f2) {
		// Only bank deposit notices (ftype 0).
		return query(AIRTIME + " and ftype=0 order by fecha", f1, f2);
	}

	public Cursor getairtimexPeriod(String f1, String f2) {
		return query(AIRTIME + " order by fecha", f1, f2);
	}

	// Electronic audit
	public Cursor getaudittxrdate(int type, String f1, String f2) {
		return query("select _id, content from audit where type=? and date between datetime(?) and datetime(?) order by date", type, f1, f2);
	}

	// Group permissions
	public Cursor getgroupsts(int group) {
		// A placeholder cannot name a column, so the group number is pasted into it. Groups 1..20
		// exist, and any other number makes SQLite reject the query for a missing column. The
		// second column is named g plus the number, so read it by index 1.
		return query("select fname, g" + group + " from groupsts order by _id");
	}

	public void updgroupstsfgf(int sts, int row, String group) {
		// parseInt throws on a non-numeric group before any SQL runs. row is the function's
		// groupsts _id, which is its FUNCTIONS index plus 1.
		db.execSQL("update groupsts set g" + Integer.parseInt(group) + "=? where _id=?", new Object[] {sts, row});
	}

	public void updgroupstsall(int sts, String group) {
		// Sets one group's permission for every function at once.
		db.execSQL("update groupsts set g" + Integer.parseInt(group) + "=?", new Object[] {sts});
	}

	// Keys: the working keys, their editing copy tl3 and the palette keysm
	public void deleteAllkeystl3() {
		db.delete("keystl3", null, null);
	}

	public void copywkeystotl3() {
		// _id is copied as well, so keystl3 must be emptied first with deleteAllkeystl3. Otherwise
		// a clashing _id aborts the whole statement.
		db.execSQL("insert into keystl3 select * from keys");
	}

	public void copytl3towkeys() {
		// Likewise, call deleteAllkeys first, or the copied ids clash in keys.
		db.execSQL("insert into keys select * from keystl3");
	}

	public void deleteAllkeys() {
		db.delete("keys", null, null);
	}

	public void deleteItemtl3(int id) {
		db.delete("keystl3", "_id=?", new String[] {"" + id});
	}

	public void deleteAllsonstl3(int father) {
		// Removes only the direct children of father. Keys hanging below those children stay.
		db.delete("keystl3", "father=?", new String[] {"" + father});
	}

	/**
	 * The id that a new key goes above: the highest of tl3's ids and of the keys that palette
	 * rows hang from (23 is the submenu template), so a new key never finds another's palette.
	 */
	public Cursor getmaxidtl3() {
		// The inner max() is an aggregate, so one row comes back even from an empty table, with
		// ifnull turning its null into 0. The outer two-argument max() picks the larger value. For
		// example, tl3 ids up to 40 give 40, while an empty keystl3 gives 23, the template's id.
		return query("select max(ifnull(max(_id), 0), (select ifnull(max(father), 0) from keysm)) as _id from keystl3");
	}

	/**
	 * The caller supplies _id, and a duplicate fails with -1.
	 */
	public long insertItemkeystl3(int id, String text, int father, int keyfun, String param1, int kblev, int kborder) {
		ContentValues cv = keyValues(text, father, keyfun, param1, kblev, kborder);
		cv.put("_id", id);
		return db.insert("keystl3", null, cv);
	}

	public int upditemtl3xridkpos(int id, String text, String param1, int kborder) {
		ContentValues cv = new ContentValues();
		cv.put("keytext", text);
		cv.put("param1", param1);
		// The key must still be at this kborder. If it has moved, no row matches and this returns
		// 0. Only the label and param1 change.
		return db.update("keystl3", cv, "_id=? and kborder=?", new String[] {"" + id, "" + kborder});
	}

	/** The editing copy's keys of one level, for the key slots. */
	public Cursor getallkwfltl3(int kblev, int father) {
		// BuildkbProg walks this cursor forward slot by slot, which works only because the rows
		// arrive in ascending kborder.
		return query("select * from keystl3 where kblev=? and father=? order by kborder", kblev, father);
	}

	public Cursor getmaxidkeysm() {
		// Always returns one row, with a null _id when keysm is empty.
		return query("select max(_id) as _id from keysm");
	}

	public long insertItemkeysm(String text, int father, int keyfun, String param1, int kblev, int kborder) {
		// _id comes from AUTOINCREMENT, so new rows get ids above every id keysm has used.
		return db.insert("keysm", null, keyValues(text, father, keyfun, param1, kblev, kborder));
	}

	private ContentValues keyValues(String text, int father, int keyfun, String param1, int kblev, int kborder) {
		ContentValues cv = new ContentValues();
		cv.put("keytext", text);
		cv.put("father", father);
		cv.put("keyfun", keyfun);
		cv.put("param1", param1);
		cv.put("kblev", kblev);
		cv.put("kborder", kborder);
		return cv;
	}

	public void deleteAllkeysmwfax(int father) {
		// With father 0 this removes the 14 base palette keys. With 23 it removes the submenu
		// template's keys.
		db.delete("keysm", "father=?", new String[] {"" + father});
	}

	public Cursor getallkwflm(int kblev, int father) {
		// BuildkbProg builds one palette key per row returned. kblev 3 with father 0 gives the 14
		// base keys, and with father 23 it gives the template's two.
		return query("select * from keysm where kblev=? and father=? order by kborder", kblev, father);
	}
}
