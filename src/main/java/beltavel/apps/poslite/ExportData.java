package beltavel.apps.poslite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Exports a table to the public Downloads folder as .csv or .xls, or imports items from such a
 * file. The table selectors are the tasks': 1 purchases, 2 sales, 3 adjustments, 4 items,
 * 5 customers, 6 vendors, 7 employees, 8 inventory, 9 airtime, 10 Z closings in the period,
 * 11 one Z closing by number (.xls only).
 */
public class ExportData extends Activity {
	DBAdapter db = new DBAdapter(this);
	boolean gresult;
	Spinner spinner1;
	EditText editText1, editText2, editText3;
	RadioButton radio0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exportdata);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		String today = android.text.format.DateFormat.format("yyyy-MM-dd", new java.util.Date()).toString();
		editText1.setText(today);
		editText2.setText(today);
	}

	public void OnClickExport(View v) {
		run("0");
	}

	public void OnClickImport(View v) {
		run("1");
	}

	public void OnClickRet(View v) {
		finish();
	}

	/**
	 * Runs the task of the chosen format; direction "0" exports, "1" imports. The file is named
	 * after the table.
	 */
	void run(String direction) {
		String sel = "" + (spinner1.getSelectedItemPosition() + 1);
		String name = getResources().getStringArray(R.array.exporttables)[spinner1.getSelectedItemPosition()];
		if (direction.equals("1")) {
			// Only items are imported: the tasks take them under selector 1, from the items file.
			sel = "1";
			name = getResources().getStringArray(R.array.exporttables)[3];
		}
		String f1 = editText1.getText().toString().trim() + " 00:00:00";
		String f2 = editText2.getText().toString().trim() + " 23:59:59";
		gresult = true;
		if (radio0.isChecked()) {
			if (sel.equals("11")) {
				Toastforapp.toastNow(getResources().getText(R.string.xlsonly).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
				return;
			}
			new ExportDatabaseCSVTask(this) {
				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					done();
				}
			}.execute(name, f1, f2, sel, direction);
		} else {
			new ExportDatabase2Excel(this) {
				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					done();
				}
			}.execute(name, f1, f2, sel, editText3.getText().toString(), direction);
		}
	}

	/** Tells the user whether the task worked. */
	void done() {
		if (gresult)
			Toastforapp.toastNow(getResources().getText(R.string.okchangedone).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.happyface, R.raw.beep8);
		else
			Toastforapp.toastNow(getResources().getText(R.string.exporterror).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
	}
}
