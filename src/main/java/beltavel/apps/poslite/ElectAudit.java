/*
 * Lets the user pick a start and end date with one date picker. It then finds the audit records
 * stored between them and lists each record's saved content text, and records can be reprinted
 * from the list. The picker writes into whichever of the two read-only fields has focus.
 * PrintSalesRep runs the query, keeps the cursor in cea for the list adapter and the long-press
 * handler, and swaps the date form for the result list. Print preview joins every record in the
 * range and prints them together.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ElectAudit extends Activity {
	int salerepstep=1;
	//Database
	DBAdapter db=new DBAdapter(this);
	String fecha1="";
	String fecha2="";
	NumberFormat nf=NumberFormat.getCurrencyInstance(Locale.US);//Monetary format
	NumberFormat nfnum=NumberFormat.getNumberInstance(Locale.US);
	Calendar c;
	EditText editText1;
	EditText editText2;
	DatePicker datePicker1;
	DatePicker.OnDateChangedListener mydcl=null;
	/**
	 * Audit rows from the last query; it stays open because the list adapter and the long-press
	 * handler read from it.
	 */
	Cursor cea;
	ListView listView1;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	InputMethodManager imm;
	//Preferences
	SharedPreferences pref;
	//Print
	private Print mprint = new Print();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electaudit);
		//Preferences
		pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
		//Get Controls
		relativeLayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
		relativeLayout2=(RelativeLayout)findViewById(R.id.relativeLayout2);
		editText1=(EditText)findViewById(R.id.editText1);
		editText2=(EditText)findViewById(R.id.editText2);
		listView1=(ListView)findViewById(R.id.listView1);
		datePicker1=(DatePicker)findViewById(R.id.datePicker1);
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		listView1.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		          //Print
		    	cea.moveToPosition(pos);
		    	Print.canvasp=cea.getString(cea.getColumnIndex("content"));
				Print.forcep=true;
				mprint.cutpaper(getApplicationContext(), pref, true);
		  	    return true;
		    }
		    });
		// No keyboard input; dates reach these fields only through the picker listener.
		editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
		c=Calendar.getInstance();
		// Both ends of the range start at today's date.
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		mydcl=new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay){
				// The focused field decides which end of the range changes; when the first field
				// lacks focus, the end date is updated.
				if(editText1.hasFocus()==true){
					String day="";
					String month="";
					day = day + datePicker1.getDayOfMonth();
					// getMonth is zero-based, hence the +1; day and month are zero-padded, so
					// month index 2 and day 5 give "03" and "05".
					month = month + (datePicker1.getMonth()+1);
					if(day.length()==1){
						day="0" + day;
					}
					if(month.length()==1){
						month="0" + month;	
					}
					fecha1=datePicker1.getYear() + "-" +  month + "-" + day;
					editText1.setText(fecha1);
				}else{
					String day="";
					String month="";
					day = day + datePicker1.getDayOfMonth();
					month = month + (datePicker1.getMonth()+1);
					if(day.length()==1){
						day="0" + day;
					}
					if(month.length()==1){
						month="0" + month;	
					}
					fecha2=datePicker1.getYear() + "-" +  month + "-" + day;
					editText2.setText(fecha2);
				}
			}
		};
		datePicker1.init(c.get(Calendar.YEAR), 
		          		 c.get(Calendar.MONTH), 
		          		 c.get(Calendar.DAY_OF_MONTH), mydcl);
		// Focus starts on the first field, so the first pick sets the start date.
		editText1.requestFocus();
	}

	public void OnClickPrintRep(View v){
		// The added times make the range cover both whole days, from midnight of the first to the
		// last second of the second.
		fecha1=editText1.getText().toString() + " 00:00:00";
		fecha2=editText2.getText().toString() + " 23:59:59";
		PrintSalesRep(fecha1,fecha2,true);
	}
	
	public void PrintSalesRep(String f1, String f2, boolean hf){
		db.open();
		// Closes the cursor from an earlier search before replacing it.
		if(cea!=null){
			cea.close();
		}
		cea = db.getaudittxrdate(0,f1, f2);
		if(cea.getCount()!=0){
			// Binds only the content column to textView1 in each auditaux row.
			SimpleCursorAdapter auditadap=new SimpleCursorAdapter(this, R.layout.auditaux, cea, new String[]{"content"}, new int []{R.id.textView1}, 0);
			listView1.setAdapter(auditadap);
			// relativeLayout1 holds the date form and relativeLayout2 the result list; these
			// handlers show one and hide the other.
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
		}else{
			Toastforapp.toastNow(getResources().getText(R.string.norecordsfound).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
		}
		db.close();
	}
	
	public void OnClickRet(View v){
		finish();
	}

	/**
	 * Returns from the list to the date form without leaving the screen.
	 */
	public void OnClickRet2(View v){
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
	}
	
	public void OnClickPrintPreview(View v){
		fecha1=editText1.getText().toString() + " 00:00:00";
		fecha2=editText2.getText().toString() + " 23:59:59";
		db.open();
		cea.close();
		cea = db.getaudittxrdate(0,fecha1, fecha2);
		// Starts from an empty canvas, so only the tickets are printed.
		mprint.clearcp();
		// Appends each row's content in cursor order onto the emptied canvas, so all records in
		// the range print as one job.
		do{
		mprint.canvasp = mprint.canvasp + cea.getString(cea.getColumnIndex("content"));
		}while(cea.moveToNext());
		cea.close();
		db.close();
		mprint.forcep = true;
		mprint.cutpaper(this, pref, true);
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the first 11 characters of the formatted timestamp, that is, the date and the space
	 * after it.
	 */
	public String gfodate(){
		//ENG - Get only date [yyyy-MM-dd ]
		//ESP - Obtiene solo fecha [yyyy-MM-dd ]
		String fecha="";
		String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		fecha=mydate.substring(0, 11);
		//Format date
		return (fecha);
	}
	
	public String gfdate(){
		//ENG - Get date and time [yyyy-MM-dd hh:mm:ss]
		//ESP - Obtiene fecha y hora [yyyy-MM-dd hh:mm:ss]
		String fecha="";
		String hora="";
		String minuto="";
		String segundo="";
		String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		fecha=mydate.substring(0, 11);
		String output[]=mydate.split("\\ ");
		String output2[]=output[1].split("\\:");
		hora=output2[0];
		minuto=output2[1];
		segundo=output2[2];
		//Set Hour double digit
		if(hora.length()==1){
			hora="0" + hora;
		}
		//Set Minute double digit
		if(minuto.length()==1){
			minuto="0" + minuto;
		}
		//Set double digit second
		if(segundo.length()==1){
			segundo="0" + segundo;
		}
		//Format date
		return (fecha + hora + ":" + minuto + ":" +segundo);
	}
	
	public String addcurrDouble(Double val){
		//ENG - Formats a double with US currency format
		//ESP - Da formato de moneda de US a un double
		return nf.format(val);
	}
}
