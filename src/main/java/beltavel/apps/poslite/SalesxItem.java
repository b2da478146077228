/*
 * Lets the user pick a start and end date with one DatePicker, then builds a per-item sales report
 * for that range and shows it as a print preview. The picker's listener writes into whichever date
 * field has focus. OnClickPrintRep widens the dates to whole days and calls PrintSalesRep.
 * PrintSalesRep queries db.getsalesxcode and prints each item as a description line followed by a
 * code, quantity and net-amount line sized for MainIntro.pcolumns, then adds totals. Visibility
 * toggling swaps the form panel (relativeLayout1) and the preview panel (relativeLayout2): the
 * report shows the preview, and OnClickRet2 and OnClickPrintPreview restore the form.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SalesxItem extends Activity {
		
	SharedPreferences pref;
	InputMethodManager imm;	
		
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	EditText editText1;
	EditText editText2;
	TextView textView3 ;
	DatePicker datePicker1;
	int salerepstep = 1;
	/**
	 * Opened at the start of PrintSalesRep and closed at its end on both the data and no-data
	 * paths.
	 */
	DBAdapter db = new DBAdapter(this);
	String fecha1 = "";
	String fecha2 = "";
	Calendar c;	
	DatePicker.OnDateChangedListener mydcl = null;
	/**
	 * US currency format, e.g. 1234.5 prints as $1,234.50 whatever the device locale.
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * US number format; onCreate fixes it to two decimals, so quantities print as 2.00 or
	 * 1,250.00.
	 */
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	private Print mprint = new Print();
	private PrintDoc mprintdoc = new PrintDoc();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salesxitem);
        relativeLayout1 = (RelativeLayout)this.findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout)this.findViewById(R.id.relativeLayout2);
        editText1 = (EditText)this.findViewById(R.id.editText1);
        editText2 = (EditText)this.findViewById(R.id.editText2);
        textView3 = (TextView)this.findViewById(R.id.textView3);
        datePicker1  = (DatePicker)this.findViewById(R.id.datePicker1);
        nfnum.setMaximumFractionDigits(2);
        nfnum.setMinimumFractionDigits(2);
        // With no input type the date fields cannot be typed into; gfodate and the picker listener
        // are their only sources.
        editText1.setInputType(InputType.TYPE_NULL);
        editText2.setInputType(InputType.TYPE_NULL);
        c = Calendar.getInstance();
        editText1.setText(gfodate());
        editText2.setText(gfodate());
        // Formats the picker's current date as yyyy-MM-dd, padding day and month to two digits.
        // The result goes to editText1 when it has focus and to editText2 otherwise.
        mydcl =  new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
				String day = ""+datePicker1.getDayOfMonth();
				// Converts the zero-based picker month to a calendar month, e.g. 11 becomes "12".
				String month = ""+(datePicker1.getMonth() + 1); 	
				if(editText1.hasFocus()){
					if (day.length() == 1){day = "0"+day;};
					if (month.length() == 1){month = "0"+month;};				
					fecha1 = datePicker1.getYear()+"-"+month+"-"+day;
					editText1.setText(fecha1);
				}else{
					if (day.length() == 1){day = "0"+day;};
					if (month.length() == 1){month = "0"+month;};				
					fecha2 = datePicker1.getYear()+"-"+month+"-"+day;
					editText2.setText(fecha2);
				}
			}
		};
		// The picker starts at today's date with mydcl attached. editText1 gets focus so the first
		// pick fills the start date.
		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mydcl);			
		editText1.requestFocus();
	}
	
	public void OnClickPrintRep(View v){
		// Turns the two days into an inclusive range from 00:00:00 on the start day to 23:59:59 on
		// the end day.
		fecha1 = editText1.getText().toString()+" 00:00:00";
		fecha2 = editText2.getText().toString()+" 23:59:59";
		PrintSalesRep(fecha1,fecha2,true);
	}
	
	/**
	 * Writes the report into mprint's buffer. When hf is true, the header line comes from the
	 * "printerhdr" preference (default "ENCABEZADO") and the footer from "printerftr" (default
	 * "GRACIAS POR SU COMPRA"), followed by four blank lines. Without rows it only shows a toast.
	 * The cursor and database are closed either way.
	 */
	public void PrintSalesRep(String f1,String f2, boolean hf){
		db.open();	
		Cursor c = db.getsalesxcode(f1, f2);	
		if (c.getCount() !=0){
			mprint.clearcp();
			Double qty=0.0;
			Double totqty = 0.0, totamt = 0.0;
			pref=getSharedPreferences ("beltavel.apps.poslite_preferences",MODE_PRIVATE);
			if (hf){
			mprint.addtext(1,pref.getString("printerhdr","ENCABEZADO"));
			mprint.addtext(0," ");}
			mprintdoc.PrintSep();
			mprint.addtext(1,getResources().getText(R.string.salesxitem).toString());
			mprintdoc.PrintSep();
			mprint.addtext(0,"FECHA / HORA: "+gfdate());
			mprintdoc.PrintSep();
			mprint.addtext(0,"DE LA FECHA/HORA: "+f1);
			mprint.addtext(0," A LA FECHA/HORA: "+f2);
			mprintdoc.PrintSep();
			// Headings take two lines because each item takes two: description first, then code,
			// quantity and amount. Widths other than 40, 42 and 48 get no heading.
			switch(MainIntro.pcolumns){
				case 40 : {mprint.addtext(0,"DESCRIPCION                             ");
						   mprint.addtext(0,"CODIGO             CANT.          MONTO "); break;}
				case 42 : {mprint.addtext(0,"  DESCRIPCION                             ");
						   mprint.addtext(0," CODIGO              CANT.          MONTO "); break;}
				case 48 : {mprint.addtext(0,"  DESCRIPCION                                   ");
						   mprint.addtext(0,"  CODIGO                   CANT.          MONTO "); break;}
			}	
			mprintdoc.PrintSep();		
			String aux1 ="";
			String aux2 ="";
			String aux3 ="";
			for (int i = 0; i < c.getCount(); i++) {
				// The description is printed on its own full line before the item's figures.
				mprint.addtext(0,c.getString(c.getColumnIndex("desc")));
				aux3 = "";
				// The code field is 14 characters wide at 40 or 42 columns and 20 at 48. The
				// 20-space default applies to any other width.
				aux2 = "                    ";
				switch(MainIntro.pcolumns){
					case 40 : {aux2 = "              "; break;}
					case 42 : {aux2 = "              "; break;}
					case 48 : {aux2 = "                    "; break;}
				}				
				aux1 = c.getString(c.getColumnIndex("codsol"));
				// Right-aligns the code: "A17" in a 14-space field becomes 11 spaces plus "A17". A
				// code longer than the field is cut to its leftmost characters.
				if(aux1.length()<aux2.length()){
					aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
				}else{
					aux2 = aux1.substring(0,aux2.length());
				}
				aux3 = aux3+aux2+" ";
				switch(MainIntro.pcolumns){
					case 40 : {aux2= "            "; break;}
					case 42 : {aux2= "             "; break;}
					case 48 : {aux2= "             "; break;}
				}				
				aux1 = "" + nfnum.format(c.getDouble(c.getColumnIndex("qtys")));
				// Same right-alignment for the quantity, in 12 or 13 characters, e.g. "2.00"
				// becomes 8 or 9 spaces plus "2.00".
				if(aux1.length()<aux2.length()){
					aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
				}else{
					aux2 = aux1.substring(0,aux2.length());
				}
				aux3 = aux3+aux2+" ";
				qty = c.getDouble(c.getColumnIndex("qtys"));
				Double td1 = c.getDouble(c.getColumnIndex("amts"));
				// amount without the taxes stax1..stax9
				for(int j = 1;j<10;j++){
					// Example: amts 57.50 with stax1 7.50 and stax2 through stax9 all 0 leaves
					// 50.00. This net figure is both printed and added to totamt.
					td1 = td1 - c.getDouble(c.getColumnIndex("stax"+j));
				}
				switch(MainIntro.pcolumns){
					case 40 : {aux2= "            "; break;}
					case 42 : {aux2= "             "; break;}
					case 48 : {aux2= "             "; break;}
				}				
				aux1 = addcurrDouble(td1);
				if(aux1.length()<aux2.length()){
					aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
				}else{
					aux2 = aux1.substring(0,aux2.length());
				}
				aux3 = aux3+aux2;
				mprint.addtext(0,aux3);
				totqty = totqty + qty;
	 			totamt = totamt + td1;
				c.moveToNext();
			}
			mprintdoc.PrintSep();
			// The label width depends on the column count so the total quantity lines up under the
			// item quantities. The initial value only applies when pcolumns is not 40, 42 or 48.
			String aux4 = "TOTAL                ";
			aux2 ="             ";
			switch(MainIntro.pcolumns){
				case 40 : {aux4 = "TOTAL        "; aux2 = "             "; break;}
				case 42 : {aux4 = "TOTAL          "; aux2 = "             "; break;}
				case 48 : {aux4 = "TOTAL                "; aux2 = "             "; break;}
			}				
			// Total quantity is right-aligned in 13 characters and the total amount in another 13,
			// using the same pad-or-cut rule as the rows.
			aux1 = ""+nfnum.format(totqty);
			if(aux1.length()<aux2.length()){
				aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
			}else{
				aux2 = aux1.substring(0,aux2.length());
			}
			aux4 =aux4+aux2+" ";
			switch(MainIntro.pcolumns){
				case 40 : {aux2="             "; break;}
				case 42 : {aux2="             "; break;}
				case 48 : {aux2="             "; break;}
			}
			aux1 = addcurrDouble(totamt);
			if(aux1.length()<aux2.length()){
				aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
			}else{
				aux2 = aux1.substring(0,aux2.length());
			}			
			aux4 = aux4+aux2;
			mprint.addtext(0,aux4);
			mprintdoc.PrintSep();
			if (hf){
			mprint.addtext(1,pref.getString("printerftr","GRACIAS POR SU COMPRA"));
			mprint.addtext(0," ");
			mprint.addtext(0," ");
			mprint.addtext(0," ");
			mprint.addtext(0," ");}
			// printbl(4) runs only after the full report is buffered. The static Print.canvasp
			// then holds the text shown in textView3.
			mprint.printbl(4);		
			relativeLayout1.setVisibility(RelativeLayout.GONE);
			relativeLayout2.setVisibility(RelativeLayout.VISIBLE);	
			textView3.setText(Print.canvasp);
		}else{
			// Shown when getsalesxcode finds no sales in the range; no preview is opened.
			Toastforapp.toastNow(getResources().getText(R.string.norecordsfound).toString(), getApplicationContext(), Toast.LENGTH_SHORT,
					R.drawable.negativeface, R.raw.beep10);		
		}
		c.close();
		db.close();
	}


	public void OnClickRet(View v){
		finish();
	}
	
	/**
	 * Closes the preview without printing and clears its text.
	 */
	public void OnClickRet2(View v){
		relativeLayout1.setVisibility(RelativeLayout.VISIBLE);
		relativeLayout2.setVisibility(RelativeLayout.GONE);	
		textView3.setText("");
	}
	
	public void OnClickPrintPreview(View v){
    	// Sets the static Print.forcep flag, then calls cutpaper with this activity and the app
    	// preferences before returning to the form.
    	pref=getSharedPreferences ("beltavel.apps.poslite_preferences",MODE_PRIVATE);
		relativeLayout1.setVisibility(RelativeLayout.VISIBLE);
		relativeLayout2.setVisibility(RelativeLayout.GONE);	
    	Print.forcep = true;
    	mprint.cutpaper(this, pref,true);
		textView3.setText("");
    }
	
	/**
	 * Keeps the first 11 characters of "yyyy-MM-dd k:mm:ss", i.e. the date and the space after it.
	 */
	public String gfodate(){
		Date date = new Date();
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss",date).toString();
		String fecha = mydate.substring(0,11);
        return fecha;
	}
	
	/**
	 * Date followed by a zero-padded hh:mm:ss. Only the hour can come back from the k pattern as
	 * one digit, e.g. "7" becomes "07".
	 */
	public String gfdate(){
		Date date = new Date();
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss",date).toString();
		String fecha = mydate.substring(0,11);
		String time = mydate.split("\\ ")[1];			
		String hours = time.split("\\:")[0];
		String mins = time.split("\\:")[1];
		String secs = time.split("\\:")[2];
		if (hours.length() == 1){hours = "0"+hours;};
		if (mins.length() == 1){mins = "0"+mins;};
		if (secs.length() == 1){secs = "0"+secs;};
        return fecha+hours+":"+mins+":"+secs;
	}
	
	/**
	 * Formats any amount with the US currency format nf.
	 */
	public String addcurrDouble(Double a){
		return nf.format(a);
	}
}
