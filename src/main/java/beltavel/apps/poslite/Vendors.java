package beltavel.apps.poslite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Vendor entry, opened by GetVendor's New: Save adds the vendor to the local vendors table.
 */
public class Vendors extends Activity {
	DBAdapter db = new DBAdapter(this);
	/** nombre, numero, direccion, telefono, ciudad, estado, rfc, email, codigopostal, contacto1 */
	int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5,
			R.id.editText6, R.id.editText7, R.id.editText8, R.id.editText9, R.id.editText10};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendors);
	}

	public void OnClickSave(View v) {
		String[] s = new String[fields.length];
		for (int i = 0; i < fields.length; i++)
			s[i] = ((EditText) findViewById(fields[i])).getText().toString().trim().toUpperCase();
		db.open();
		db.insertItemprvs(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9]);
		db.close();
		finish();
	}

	public void OnClickRet(View v) {
		finish();
	}
}
