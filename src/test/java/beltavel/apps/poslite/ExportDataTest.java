/*
 * Runs ExportData through its own buttons under Robolectric. setUp seeds two items; run picks the
 * table and format, clicks, and waits for the toast that done() shows; file points at the
 * Downloads file the task reads or writes. The round trips export the items, damage them with
 * spoil and import the file, then compare the items dump taken before with the one taken after.
 * Other tests feed hand-made files, or none at all.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioGroup;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Export/import (job 13): items out to .csv/.xls and back; failures told by a toast. */
@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {
	/**
	 * Spinner selector of the items table; run selects position ITEMS - 1 because ExportData adds
	 * one to the position.
	 */
	static final int ITEMS = 4;
	DBAdapter db;
	String ok, err;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertItemmnlus("7501", "COCA COLA 600", 12.5, 12, 11.5, 11, 10.25, 0, 6, 12, 24, 48, 1, 8.25, 8,
				24, "PZA", "COCA", "1", 198, "0", 5, 3, 50, 8.5, 2, 7, "FEMSA", 1);
		// A comma and double quotes in the description check that a CSV field is quoted and read
		// back whole.
		db.insertItemmnlus("7502", "PAN, \"BLANCO\"", 30, 29, 28, 27, 26, 0, 0, 0, 0, 0, 1, 20, 20, 10, "KG", "PAN",
				"0", 200, "1", 0, 1, 0, 0, 4, 0, "", 1);
		db.close();
		ok = RuntimeEnvironment.getApplication().getString(R.string.okchangedone);
		err = RuntimeEnvironment.getApplication().getString(R.string.exporterror);
	}

	/** Picks table (selector) and format, clicks export or import and waits for the toast. */
	String run(int table, boolean xls, boolean export) throws Exception {
		ExportData a = Robolectric.buildActivity(ExportData.class).setup().get();
		a.spinner1.setSelection(table - 1);
		((RadioGroup) a.radio0.getParent()).check(xls ? R.id.radio1 : R.id.radio0);
		// Cleared so that only a toast from this click ends the wait and is returned.
		ShadowToast.reset();
		if (export)
			a.OnClickExport(null);
		else
			a.OnClickImport(null);
		// The task reports back through onPostExecute on the main thread, so the loop keeps idling
		// the main looper for up to 500 rounds of 20 ms, about 10 s. If no toast came, null is
		// returned.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	File file(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}

	/**
	 * Joins every column of every item row with | and puts one line per row, so any changed field
	 * shows in a before/after comparison.
	 */
	String items() {
		db.open();
		Cursor c = db.getAllItemsmnlus1();
		StringBuilder s = new StringBuilder();
		for (boolean more = c.getCount() > 0; more; more = c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
		c.close();
		db.close();
		return s.toString();
	}

	/** Changes one item and deletes the other: the import must update one and insert the other. */
	void spoil() {
		db.open();
		db.db.execSQL("update mnluspos set descripcion='OTRA', p1=99, depto='9' where codigo='7501'");
		db.db.execSQL("delete from mnluspos where codigo='7502'");
		db.close();
	}

	@Test
	public void csvExportWritesHeaderAndRowsAndImportRestoresItems() throws Exception {
		// A code with a leading 0 and figures past 6 digits go out and come back unchanged.
		db.open();
		db.insertItemmnlus("012000001086", "ATUN", 12345.67, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, "PZA", "ATUN",
				"0", 1234567.50, "0", 0, 1, 0, 0, 2, 0, "", 1);
		db.close();
		String before = items();
		assertEquals(ok, run(ITEMS, false, true));
		CSVReader r = new CSVReader(new FileReader(file("articulos.csv")));
		List<String[]> lines = r.readAll();
		r.close();
		assertEquals(4, lines.size());
		assertArrayEquals(DBAdapter.MNLUS_COLS, lines.get(0));
		assertEquals("12000001086", lines.get(1)[0]);
		// Column i of the file is argument i + 1 of insertItemmnlus: index 2 is the price 12345.67
		// and index 19 is the 1234567.50 value, both written in plain digits.
		assertEquals("12345.67", lines.get(1)[2]);
		assertEquals("1234567.5", lines.get(1)[19]);
		assertEquals("7501", lines.get(2)[0]);
		assertEquals("12.5", lines.get(2)[2]);
		assertEquals("FEMSA", lines.get(2)[27]);
		assertEquals("PAN, \"BLANCO\"", lines.get(3)[1]);
		spoil();
		db.open();
		// The third item is changed too, so the import must rewrite all three rows to match the
		// dump taken before.
		db.db.execSQL("update mnluspos set p1=1, invposcst=1 where codigo='012000001086'");
		db.close();
		assertEquals(ok, run(ITEMS, false, false));
		assertEquals(before, items());
	}

	@Test
	public void xlsExportWritesHeaderAndRowsAndImportRestoresItems() throws Exception {
		String before = items();
		assertEquals(ok, run(ITEMS, true, true));
		FileInputStream in = new FileInputStream(file("articulos.xls"));
		HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
		in.close();
		assertEquals("articulos", sheet.getSheetName());
		// A header row plus one row per item: 1 + 2 = 3.
		assertEquals(3, sheet.getPhysicalNumberOfRows());
		HSSFRow head = sheet.getRow(0);
		for (int i = 0; i < DBAdapter.MNLUS_COLS.length; i++)
			assertEquals(DBAdapter.MNLUS_COLS[i], head.getCell(i).getStringCellValue());
		assertEquals("7501", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(12.5, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
		assertEquals("PAN, \"BLANCO\"", sheet.getRow(2).getCell(1).getStringCellValue());
		spoil();
		assertEquals(ok, run(ITEMS, true, false));
		assertEquals(before, items());
	}

	@Test
	public void importOfMissingFileFailsAndKeepsItems() throws Exception {
		String before = items();
		file("articulos.csv").delete();
		file("articulos.xls").delete();
		// Both formats must report the missing file through the error toast.
		assertEquals(err, run(ITEMS, false, false));
		assertEquals(err, run(ITEMS, true, false));
		assertEquals(before, items());
	}

	@Test
	public void xlsExportKeepsRealsAndImportTakesNumericCodesBlanksBooleansAndFormulas() throws Exception {
		db.open();
		db.db.execSQL("update mnluspos set p1=12345.67 where codigo='7501'");
		db.close();
		assertEquals(ok, run(ITEMS, true, true));
		FileInputStream in = new FileInputStream(file("articulos.xls"));
		assertEquals(12345.67, new HSSFWorkbook(in).getSheetAt(0).getRow(1).getCell(2).getNumericCellValue(), 0);
		in.close();
		// As typed in a spreadsheet: numeric codes, a blank row, missing cells, a boolean, a formula.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sh = wb.createSheet("articulos");
		sh.createRow(0).createCell(0).setCellValue("codigo");
		HSSFRow r = sh.createRow(1);
		r.createCell(0).setCellValue(7501);
		r.createCell(1).setCellValue("NUEVA");
		r.createCell(3).setCellFormula("2*3");
		r.createCell(22).setCellValue(4);
		r.createCell(27).setCellValue(true);
		sh.createRow(3).createCell(0).setCellValue(7503);
		// Caches the formula's result, 6, in the file, and that is the value the import is
		// expected to store in column 3.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		FileOutputStream out = new FileOutputStream(file("articulos.xls"));
		wb.write(out);
		out.close();
		assertEquals(ok, run(ITEMS, true, false));
		// By column: the numeric code reads as 7501, missing numeric cells as 0, missing text
		// cells as empty, the formula as 6, column 22 as 4 and the boolean as TRUE. The empty row
		// 2 is skipped, and 7503 comes in with the defaults. Only these two rows are expected
		// after this import.
		String e = "|0|0|0|0|0|0|0|0|0|0|0|0||||0||0|";
		assertEquals("7501|NUEVA|0|6" + e + "4|0|0|0|0|TRUE|0\n7503||0|0" + e + "0|0|0|0|0||0\n", items());
	}

	@Test
	public void csvImportSkipsShortLinesAndGoesOn() throws Exception {
		String before = items();
		FileWriter w = new FileWriter(file("articulos.csv"));
		// A header, a two-field line, an empty line and a 7504 line that the loop below extends to
		// 2 + 27 = 29 fields; only 7504 is expected to be added, after the existing rows.
		w.write("codigo\n7503,CORTA\n\n7504,NUEVO");
		for (int i = 2; i < 29; i++)
			w.write(",0");
		w.close();
		assertEquals(ok, run(ITEMS, false, false));
		assertTrue(items().startsWith(before + "7504|NUEVO|"));
	}
}
