/*
 * An Android screen that prints a report of the rows returned by db.getadjustxcode for a date
 * range the user picks. Two keyboard-less text fields take their dates from one shared DatePicker,
 * and whichever field has focus receives each picked date. The print button widens the range to
 * whole days, builds fixed-width lines into the Print buffer with separators from PrintDoc, then
 * swaps layouts to show a preview in textView3. From the preview, one button sends the buffer
 * through cutpaper and another returns to range entry.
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

public class AdjustxItem extends Activity {

	RelativeLayout relativeLayout1,relativeLayout2;
	EditText editText1,editText2;
	TextView textView3;
	DatePicker datePicker1;
	Calendar c;
	int salerepstep = 1;
	InputMethodManager imm;

	DBAdapter db = new DBAdapter(this);
	
	/**
	 * Hold the picked start and end dates as yyyy-MM-dd; OnClickPrintRep later overwrites them
	 * with time-suffixed bounds.
	 */
	String fecha1 = "";
	String fecha2 = "";
    DatePicker.OnDateChangedListener mydcl = null;
    // Currency formatter
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    /**
     * Set in onCreate to exactly two decimals with US grouping, so 3 prints as "3.00" and 1234.5
     * as "1,234.50".
     */
    NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
    
	private Print mprint = new Print();   
	private PrintDoc mprintdoc = new PrintDoc();
	SharedPreferences pref;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjustxitem);

		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		textView3 = (TextView) findViewById(R.id.textView3);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
 		
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		
		// Editextos
		editText1.setInputType(InputType.TYPE_NULL);
		// TYPE_NULL keeps the soft keyboard away, so these fields are filled only through the date
		// picker.
		editText2.setInputType(InputType.TYPE_NULL);
	    
		c = Calendar.getInstance();
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		
		// on date change write the selected date into the focused text field
		mydcl = new DatePicker.OnDateChangedListener(){
			
	        @Override
	        public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay)
	     	{
				
				// The start field gets the date only while it has focus; any other case, including
				// no focus at all, writes the end field.
				if (editText1.hasFocus()) {

			    	// The picker's month is zero-based, hence the +1; day and month are padded to
			    	// two digits, so month 2 and day 5 become "03" and "05".
			    	String day = ""+datePicker1.getDayOfMonth();
			    	String month = ""+(datePicker1.getMonth()+1);
			    	if (day.length()==1) {
			    		day = "0"+day;
			    	}
			    	if (month.length()==1) {
			    		month = "0"+month;
			    	}
					fecha1 = ""+datePicker1.getYear()+"-"+month+"-"+day;
					
					editText1.setText(fecha1);
					
				}
				else {

			    	String day = ""+datePicker1.getDayOfMonth();
			    	String month = ""+(datePicker1.getMonth()+1);
			    	if (day.length()==1) {
			    		day = "0"+day;
			    	}
			    	if (month.length()==1) { 	 
			    		month = "0"+month;
			    	}
					fecha2 = ""+datePicker1.getYear()+"-"+month+"-"+day;
					editText2.setText(fecha2);
					
				}
			
	        }
	    };

	    // Starts the picker on today; the listener fires only on later changes, so the fields keep
	    // their gfodate text until the user picks.
	    datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DATE), mydcl);

	    // Focusing the start field first routes the first picked date to it.
	    editText1.requestFocus();

		
	}
	
	public void OnClickPrintRep(View v) {
		
	    pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		
		// Appending midnight and 23:59:59 makes the range cover both chosen days in full.
		fecha1 = editText1.getText().toString()+ " 00:00:00";
		fecha2 = editText2.getText().toString()+ " 23:59:59";
		
		PrintAdjustRep(fecha1, fecha2, true);
		
	}

	/**
	 * hf adds the preference header and footer. The database stays open until the end, and the
	 * cursor and database are closed whether or not rows were found.
	 */
	public void PrintAdjustRep(String f1, String f2, boolean hf) {
		
		String aux1,aux2,aux3 = "";
		
		db.open();
		Cursor c = db.getadjustxcode(f1,f2);
		
		if (c.getCount() != 0)
		{

			mprint.clearcp();

			// Running totals over every row, printed after the loop.
			Double totqty = Double.valueOf(0),totamt = Double.valueOf(0);

			//PRINT INFORMATION
		    pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		    if (hf) {
		    	mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
		    	mprint.addtext(0, " ");
		    }
    		
	    	mprintdoc.PrintSep();
	    	
	    	mprint.addtext(1, getResources().getText(R.string.adjustxitem).toString() );

	    	mprintdoc.PrintSep();

			mprint.addtext(0, "FECHA / HORA: "+gfdate() );

			mprintdoc.PrintSep();
			
	    	mprint.addtext(0, "DE LA FECHA/HORA: "+f1);
	    	mprint.addtext(0, " A LA FECHA/HORA: "+f2);

	    	mprintdoc.PrintSep();

		    // Headings exist only for 40, 42 and 48 columns; any other width prints no heading
		    // rows.
		    switch (MainIntro.pcolumns) {
			case 40:
				mprint.addtext(0, "  DESCRIPCION                           ");
				mprint.addtext(0, "  REFERENCIA                            ");
				mprint.addtext(0, "  CODIGO           CANT.          MONTO ");
				break;
			case 42:
				mprint.addtext(0, "  DESCRIPCION                             ");
				mprint.addtext(0, "  REFERENCIA                              ");
				mprint.addtext(0, "  CODIGO             CANT.          MONTO ");
				break;
			case 48:	
				mprint.addtext(0, "  DESCRIPCION                                   ");
				mprint.addtext(0, "  REFERENCIA                                    ");
				mprint.addtext(0, "  CODIGO                   CANT.          MONTO ");
				break;
			}
	    	
			mprintdoc.PrintSep();
			
			int i = 0;
			
			while (i<c.getCount()) {

				mprint.addtext(0, c.getString(c.getColumnIndex("descad")));
				mprint.addtext(0, c.getString(c.getColumnIndex("reftextad")));

		     	//CODSOL
				aux3 = "";
		     	// The 20-space default is kept when pcolumns matches no case.
		     	aux2 = "                    ";
		     	switch (MainIntro.pcolumns) {
				case 40:
					aux2 = "              ";
					break;
				case 42:
					aux2 = "              ";
					break;
				case 48:
					aux2 = "                    ";
					break;
				}
		     	aux1 = c.getString(c.getColumnIndex("codsolad"));
		     	// Right-aligns the value in the field: width 14 with code "A12" gives 11 spaces
		     	// plus "A12". A value at least as long as the field is cut to its leftmost
		     	// characters.
		     	if (aux1.length() < aux2.length()) {
		     		aux2= aux2.substring(0, (aux2.length() - aux1.length())).concat(aux1);
		     	}
		     	else {
		     		aux2=aux1.substring(0, aux2.length());
		     	}
		     	// Field widths add up to the paper width: 14+1+12+1+12 = 40, 14+1+13+1+13 = 42,
		     	// and 20+1+13+1+13 = 48.
		     	aux3 = aux3 + aux2 + " ";

		     	//QTY
		     	switch (MainIntro.pcolumns) {
				case 40:
					aux2 = "            ";
					break;
				case 42:
					aux2 = "             ";
					break;
				case 48:
					aux2 = "             ";
					break;
				}
		     	// The quantity uses nfnum, so it always shows two decimals.
		     	aux1 = "" + nfnum.format(c.getDouble(c.getColumnIndex("qtys")));
		     	if (aux1.length() < aux2.length()) {
		     		aux2= aux2.substring(0, (aux2.length() - aux1.length())).concat(aux1);
		     	}
		     	else {
		     		aux2=aux1.substring(0, aux2.length());
		     	}
		     	aux3 = aux3 + aux2 + " ";

		     	//AMT
		        Double td1 = c.getDouble(c.getColumnIndex("amts"));
				
				switch (MainIntro.pcolumns) {
				case 40:
					aux2 = "            ";
					break;
				case 42:
					aux2 = "             ";
					break;
				case 48:
					aux2 = "             ";
					break;
				}
		     	// The amount is formatted as US currency, for example 1234.5 becomes "$1,234.50",
		     	// then padded like the other fields.
		     	aux1 = addcurrDouble(td1);
		     	if (aux1.length() < aux2.length()) {
		     		aux2= aux2.substring(0, (aux2.length() - aux1.length())).concat(aux1);
		     	}
		     	else {
		     		aux2=aux1.substring(0, aux2.length());
		     	}
		     	aux3 = aux3 + aux2;

		     	//ADD TO LINE
		     	mprint.addtext(0, aux3);

		     	// Totals add the raw column values, not the formatted text, so rounding for
		     	// display does not build up.
		     	totqty = totqty + c.getDouble(c.getColumnIndex("qtys"));
				totamt = totamt + td1;
				
				c.moveToNext();
				i++;
				
			}

			mprintdoc.PrintSep();

			//Print Totals
			aux3 ="TOTAL                ";
			aux2 = "             ";
	     	switch (MainIntro.pcolumns) {
			case 40:
				aux3 ="TOTAL        ";
				aux2 = "             ";
				break;
			case 42:
				aux3 ="TOTAL          ";
				aux2 = "             ";
				break;
			case 48:
				aux3 ="TOTAL                ";
				aux2 = "             ";
				break;
			}
	     	//QTY TOTAL
	     	aux1 = "" + nfnum.format(totqty);
	     	if (aux1.length() < aux2.length()) {
	     		aux2= aux2.substring(0, (aux2.length() - aux1.length())).concat(aux1);
	     	}
	     	else {
	     		aux2=aux1.substring(0, aux2.length());
	     	}
	     	aux3 = aux3 + aux2 + " ";
	     	
	     	//AMT TOTAL
	     	switch (MainIntro.pcolumns) {
			case 40:
				aux2 = "             ";
				break;
			case 42:
				aux2 = "             ";
				break;
			case 48:
				aux2 = "             ";
				break;
			}
	     	aux1 = addcurrDouble(totamt);
	     	if (aux1.length() < aux2.length()) {
	     		aux2= aux2.substring(0, (aux2.length() - aux1.length())).concat(aux1);
	     	}
	     	else {
	     		aux2=aux1.substring(0, aux2.length());
	     	}
	     	aux3 = aux3 + aux2;
	     	
	     	mprint.addtext(0, aux3);

	    	mprintdoc.PrintSep();
	    	
		    if (hf) {
		    	mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
		    	mprint.addtext(0, " ");
		    	mprint.addtext(0, " ");	    	
		    	mprint.addtext(0, " ");	    	
		    	mprint.addtext(0, " ");    	
		    }
		    
		    mprint.printbl(4);
		    
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			
		    // The preview shows Print.canvasp; the entry layout is hidden so only the preview and
		    // its buttons remain.
		    textView3.setText(Print.canvasp);

			
		}
		else {
			
			// With no rows, only a toast is shown and the layouts are left unchanged.
			Toastforapp.toastNow(getResources().getText(R.string.norecordsfound).toString() ,
					getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.negativeface,R.raw.beep10);

		}
		
		c.close();
		db.close();
		
	}

	/**
	 * Closes the screen without printing.
	 */
	public void OnClickRet(View v) {
	
		this.finish();
	
	}

	/**
	 * Returns to range entry and clears the preview text; the print buffer is left as it is.
	 */
	public void OnClickRet2(View v) {
		
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
		
		textView3.setText("");
		
	}
	
	/**
	 * Print.forcep is set to true before cutpaper is called with the preferences; the screen then
	 * goes back to range entry.
	 */
	public void OnClickPrintPreview(View v) {
		
	    pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
		Print.forcep = true;
		mprint.cutpaper(AdjustxItem.this, pref,true);
		textView3.setText("");
		
	}

	// Returns the current date part (first 11 characters of "yyyy-MM-dd k:mm:ss")
	public String gfodate() {
		
		String fecha = "";
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		fecha = mydate.substring(0, 11);
		return fecha;
	
	}

	/**
	 * Builds the current date and time with two-digit hour, minute and second. The "k" pattern
	 * gives hours 1 to 24 without a leading zero, so a time of "9:05:07" becomes "09:05:07".
	 */
	public String gfdate() {
		
		String fecha = "";
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		fecha = mydate.substring(0, 11);
		
		// Splits at the space, then at the colons, to pad each time part on its own.
		String time = mydate.split("\\ ")[1];
		String hora = time.split("\\:")[0];
		String minuto = time.split("\\:")[1];
		String segundo = time.split("\\:")[2];

		if (hora.length()==1) {hora="0"+hora;}
		if (minuto.length()==1) {minuto="0"+minuto;}
		if (segundo.length()==1) {segundo="0"+segundo;}

		fecha = fecha + hora + ":" + minuto + ":" + segundo; 
		
		return fecha;
	
	}

	//Convierte a formato de moneda
	public String addcurrDouble(Double val) {
		
		// Uses a US currency instance, so 5 becomes "$5.00".
		return nf.format(val);
		
	}

}
