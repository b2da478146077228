/*
 * Shows a login screen listing every employee from the database and returns the chosen employee to
 * the caller once the right password is typed. onCreate seeds a default employee when the table is
 * empty, then binds all employee rows to the list. Picking a row loads that employee's single row
 * into the shared cursor lc and keeps its stored password in psw. OnClickBtnAccept encodes the
 * typed text with encrypta and compares it to psw. On a match it returns the employee's _id and
 * group1 as RESULT_OK.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class LogIn extends Activity{
	
	DBAdapter db = new DBAdapter(this);
	/**
	 * Holds the full employee list while it is bound to the list view; after a pick it holds that
	 * employee's own row, which OnClickBtnAccept reads.
	 */
	Cursor lc;
	
	EditText editText1;
	TextView textView4 ;
	ListView listView1;
	
	/**
	 * Stored password of the picked employee, still in encoded form; it stays null until a row is
	 * picked, so accept fails until then.
	 */
	String psw;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		editText1 = (EditText)findViewById(R.id.editText1);
		textView4 =(TextView)findViewById(R.id.textView4) ;
		listView1= (ListView)findViewById(R.id.listView1);
		
		db.open();
		lc = db.getallitemsemps();
		if(lc.getCount()==0){  // No hay ningun empleado entonces se asigna el admin por default
			// Stores the seeded password through encrypta, so it matches the encoded comparison
			// used at login.
			db.insertItememps("EMPLEADO 1", encrypta("123"), 0, "true", "true", 0.0, -1);
		}

		// Closes the first cursor and queries again, so the list also shows a row that was just
		// inserted.
		lc.close();
		lc = db.getallitemsemps();
		if(lc.moveToFirst()){	
			MyCursorAdapter transadapter = new MyCursorAdapter(this,R.layout.auxloginlist, lc,
					new String[] {"name","_id", "empsan_id"}, new int[] { R.id.textView1,R.id.textView2, R.id.textView3});
			listView1.setAdapter(transadapter);
		}else{
			Toastforapp.toastNow(getResources().getText(R.string.noempstow).toString(),getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.negativeface,R.raw.beep10);
		}
		db.close();
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{			
				if(view!=null)
				{
			    	db.open();
			    	// The list's own cursor stays open; an earlier pick's cursor is closed.
			    	if (lc != ((MyCursorAdapter) parent.getAdapter()).getCursor()) lc.close();
			    	lc = db.getItemempxno((int)id);   	
			    	// Shows the picked name as feedback; the row is kept in lc for the later
			    	// accept.
			    	textView4.setText(lc.getString(lc.getColumnIndex("name")));
			    	psw = lc.getString(lc.getColumnIndex("passw"));
			    	db.close();
				}    
			}

		});
		
	}
	
	public void OnClickBtnCancel(View v) {
		 
		// Preparar los datos para enviarlos de vuelta
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		finish();
		}
	
	
	public void OnClickBtnAccept(View v) { 
		// Both sides are in encoded form, so nothing is ever decoded; with no pick yet psw is
		// null, equals returns false and the error toast shows.
		if(encrypta(editText1.getText().toString()).equals(psw)){
			// Preparar los datos para enviarlos de vuelta
			Intent data = new Intent();
			// Reads from the picked employee's row that the item click left in lc.
			data.putExtra("currentuser", lc.getInt(lc.getColumnIndex("_id")));
			data.putExtra("currentuserg", lc.getInt(lc.getColumnIndex("group1")));
			setResult(RESULT_OK, data);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			//Cierra esta segunda actividad
			finish(); 
		}else{
			Toastforapp.toastNow(getResources().getText(R.string.passwnotmatch).toString(),getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.negativeface,R.raw.beep10);
		}		
	}
	
	/**
	 * Encodes a string character by character: each char is bitwise-complemented and XORed with
	 * the mask char at the same index. Input must be no longer than the mask array.
	 */
	public String encrypta(String cadena){
		char[] MASCARA={'K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R','_','M','A','S','K'};
		  char[] salida=new char[cadena.length()];
		  for(int i=0;i<cadena.length();i++){
		      char c=cadena.charAt(i);
		      salida[i]=(char) (~c ^ MASCARA[i]);
		    }
		  return new String(salida);
	}
	
	public class MyCursorAdapter extends SimpleCursorAdapter {
		 private MyCursorAdapter(Context context, int layout, Cursor c,	String[] from, int[] to) {
			 super(context, layout, c, from, to);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			// Get the current row's view
			 View view = super.getView(position, convertView, parent);
			 // Check the position and set background color as required
			 if (position % 2 == 0) {
				 view.setBackgroundColor(Color.rgb(44, 42, 43));
				 } else {
				 view.setBackgroundColor(Color.rgb(0, 0, 0));
				 }
		 	 // The base getView has already moved the adapter's cursor to this position, so these
		 	 // reads return this row's values.
		 	 Cursor c = super.getCursor();
				 // Settings image and text
				 TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				 TextView textView2 = (TextView) view.findViewById(R.id.textView2);
				 TextView textView3 = (TextView) view.findViewById(R.id.textView3);

				 textView1.setText(c.getString(c.getColumnIndex("name")));
				 textView2.setText(c.getString(c.getColumnIndex("_id")));
				 textView3.setText(c.getString(c.getColumnIndex("empsan_id")));

			return view;
			}
		}

}
