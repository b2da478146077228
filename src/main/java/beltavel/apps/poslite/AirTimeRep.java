/*
 * Builds an air-time report for a chosen date range and shows it as a text preview. One DatePicker
 * feeds two read-only date fields, writing into whichever field has focus. The print button turns
 * those dates into a full-day range and passes it to PrintSalesRep. PrintSalesRep queries one of
 * two DBAdapter result sets depending on radio0 and lays out each record as three fixed-width
 * lines sized by MainIntro.pcolumns. It then appends totals and swaps the form layout for the
 * preview. From the preview, the user can return to the form or pass the report on to
 * mprint.cutpaper.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AirTimeRep extends Activity {
	int salerepstep = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.airtimerep);
        
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        textView3 = (TextView) findViewById(R.id.textView3);
        datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        
        // Two fixed fraction digits make nfnum print the row count in the total line as, e.g., 5 →
        // "5.00".
        nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
        
        // TYPE_NULL keeps the soft keyboard from editing the date fields, so their text comes only
        // from gfodate and the DatePicker listener.
        editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
		
		// c holds the current time and is used only to set the picker's starting position below.
		c = Calendar.getInstance();
		// Both fields start with gfodate's value, so a form the user never touches reports on the
		// current day.
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		
		mydcl = new DatePicker.OnDateChangedListener(){

			@Override
			public void onDateChanged(DatePicker dp, int newYear, int newMonth,
					int newDay) {
				// The picker has no separate target: a change goes to editText1 (range start)
				// while it has focus, and to editText2 in every other case.
				if (editText1.hasFocus()){
					// DatePicker months count from 0, hence the +1. Day and month are zero-padded
					// to give yyyy-MM-dd text, so day 5 of month index 1 ends in "-02-05".
					String day = "" + datePicker1.getDayOfMonth();
					String month = "" + (datePicker1.getMonth() + 1);
					if (day.length() == 1 ){day = "0" + day;}
					if (month.length() == 1){month = "0" + month;}
					fecha1 = datePicker1.getYear() + "-" + month + "-" + day;
					editText1.setText(fecha1);
				}else{
					String day = "" + datePicker1.getDayOfMonth();
					String month = "" + (datePicker1.getMonth() + 1);
					if (day.length() == 1 ){day = "0" + day;}
					if (month.length() == 1){month = "0" + month;}	
					fecha2 = datePicker1.getYear() + "-" + month + "-" + day;
					editText2.setText(fecha2);
				}
			}
		};
		
		// init positions the picker on today and attaches the listener; only from here on do date
		// changes reach the fields.
		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mydcl);
		// Focusing the start field first makes the first picker change land in editText1.
		editText1.requestFocus();
		
        
    }

	DBAdapter db	= new DBAdapter(this);
	/*inicial*/
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	EditText editText1;
	EditText editText2;
	TextView textView3;
	DatePicker datePicker1;
	RadioButton radio0;
	/**
	 * fecha1 and fecha2 are reused: the listener stores date-only text in them, and
	 * OnClickPrintRep overwrites them with the full timestamps used as query bounds.
	 */
	String fecha1="";
	String fecha2="";
	/**
	 * pref is assigned only inside PrintSalesRep when records are found; OnClickPrintPreview later
	 * hands it to cutpaper.
	 */
	SharedPreferences pref;
	
	/**
	 * nf formats amounts as US currency, e.g. 1234.5 → "$1,234.50", and the length of that text
	 * drives the amount column's padding.
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	InputMethodManager imm;
	/*printer preview*/
	private Print mprint = new Print();	/*Inicializamos nuestra clase impresora*/
	DatePicker.OnDateChangedListener mydcl = null;
	private PrintDoc mprintdoc = new PrintDoc();
	Calendar c;
	
	public void OnClickPrintRep(View v){
		// Whole days are covered: the start date gets 00:00:00 and the end date 23:59:59 before
		// both are passed as bounds.
		fecha1 = editText1.getText().toString() + " 00:00:00";
		fecha2 = editText2.getText().toString() + " 23:59:59";
		
		
		
		// true asks for the preference header and footer around the report.
		PrintSalesRep(fecha1,fecha2,true);
	}

	/**
	 * f1 and f2 go straight to the DBAdapter query, and hf adds the header and footer. The report
	 * is rebuilt in mprint after clearcp. The database is opened here and closed at the end on
	 * both branches.
	 */
	public void PrintSalesRep(String f1,String f2,boolean hf){
		mprint.clearcp();
		db.open();
		Cursor c;
		// radio0 selects the query here and the subtitle below, so the data and the title always
		// match.
		if (radio0.isChecked()){
			c = db.getairtimexrdate(f1,f2);
		}else{
			c = db.getairtimexrdatef0(f1,f2);
		}
		
		// An empty result shows a toast instead of a preview and leaves the form visible.
		if (c.getCount() !=0){
			Double totqty=0.0;
			Double totamt=0.0;
			// The header and footer texts come from the app's default preference file, with
			// built-in fallbacks when they are unset.
			pref = getSharedPreferences("beltavel.apps.poslite_preferences",Context.MODE_PRIVATE);
			/*Print header*/
			if (hf){
				mprint.addtext(1,pref.getString("printerhdr", "ENCABEZADO"));
				mprint.addtext(0," ");
			}
			mprintdoc.PrintSep();
			mprint.addtext(1,getResources().getText(R.string.airtime).toString());
			if (radio0.isChecked()){
				mprint.addtext(1,getResources().getText(R.string.atrefills).toString());
			}else{
				mprint.addtext(1,getResources().getText(R.string.bankdepositnotif).toString());
			}
			
			mprintdoc.PrintSep();
			mprint.addtext(0,"FECHA / HORA: " + gfdate());
			mprintdoc.PrintSep();
			mprint.addtext(0,"DE LA FECHA/HORA: " + f1);
			mprint.addtext(0," A LA FECHA/HORA: " + f2);
			mprintdoc.PrintSep();
			// Column headings depend on the printer width. MainIntro.pcolumns is read again for
			// every row. With a width other than 40, 42 or 48, no headings print and each row
			// shrinks to the two-digit pos.
			switch (MainIntro.pcolumns){
			case 40:
				mprint.addtext(0,"       FECHA       |PROVEED|  PRODUCTO  ");
				mprint.addtext(0,"      FECHA TA  |PROD ID|NTRANS | FOLIO ");
				mprint.addtext(0,"CJ|            REFERENCIA|     MONTO    ");
				break;
			case 42:
				mprint.addtext(0,"       FECHA       |PROVEED|   PRODUCTO   ");
				mprint.addtext(0,"      FECHA TA     |PROD ID|NTRANS| FOLIO ");
				mprint.addtext(0,"CJ|            REFERENCIA|       MONTO    ");
				break;
			case 48:
				mprint.addtext(0,"       FECHA       | PROVEEDOR |     PRODUCTO   ");
				mprint.addtext(0,"      FECHA TA     |PRODUCT ID | NTRANS | FOLIO ");
				mprint.addtext(0,"CJ|                  REFERENCIA|       MONTO    ");
				break;
			}
			mprintdoc.PrintSep();
	        
			// The loop reads the current row before calling moveToNext at its end, so the cursor
			// must already sit on its first row. Each record yields three printed lines followed
			// by a separator.
			for (int i=0;i<c.getCount();i++){
				String aux1="";
				String aux2="";
				String aux3="";
				switch (MainIntro.pcolumns){
				case 40:
					// First line: the carrier name is left-aligned in 7 columns (11 at width 48)
					// plus a space, and the product is padded or cut to 12, 14 or 16. For example,
					// carrier "ABC" at width 40 gets four spaces to reach 7.
					if (c.getString(c.getColumnIndex("nomcarrier")).length() < 7){
						aux2 = c.getString(c.getColumnIndex("nomcarrier")) + "       " .substring(0,7 - c.getString(c.getColumnIndex("nomcarrier")).length());
						aux2 = aux2 + " ";
					}else{
						aux2 = c.getString(c.getColumnIndex("nomcarrier")).substring(0, 7) + " ";
					}
					aux1 = c.getString(c.getColumnIndex("fecha")) + " " + aux2;
					if (c.getString(c.getColumnIndex("producto")).length() < 12 ){
						aux2 = c.getString(c.getColumnIndex("producto")) + "            " .substring(0,12 - c.getString(c.getColumnIndex("producto")).length());
					}else{
						aux2 = c.getString(c.getColumnIndex("producto")).substring(0, 12);
					}
					
					break;
				case 42:
					if (c.getString(c.getColumnIndex("nomcarrier")).length() < 7){
						aux2 = c.getString(c.getColumnIndex("nomcarrier")) + "       " .substring(0,7 - c.getString(c.getColumnIndex("nomcarrier")).length());
						aux2 = aux2 + " ";
					}else{
						aux2 = c.getString(c.getColumnIndex("nomcarrier")).substring(0, 7) + " ";
					}
					aux1 = c.getString(c.getColumnIndex("fecha")) + " " + aux2;
					if (c.getString(c.getColumnIndex("producto")).length() < 14 ){
						aux2 = c.getString(c.getColumnIndex("producto")) + "              " .substring(0,14 - c.getString(c.getColumnIndex("producto")).length());
					}else{
						aux2 = c.getString(c.getColumnIndex("producto")).substring(0, 14);
					}
					break;
				case 48:
					if (c.getString(c.getColumnIndex("nomcarrier")).length() < 11){
						aux2 = c.getString(c.getColumnIndex("nomcarrier")) + "           " .substring(0,11 - c.getString(c.getColumnIndex("nomcarrier")).length());
						aux2 = aux2 + " ";
					}else{
						aux2 = c.getString(c.getColumnIndex("nomcarrier")).substring(0, 11) + " ";
					}
					aux1 = c.getString(c.getColumnIndex("fecha")) + " " + aux2;
					if (c.getString(c.getColumnIndex("producto")).length() < 16 ){
						aux2 = c.getString(c.getColumnIndex("producto")) + "                " .substring(0,16 - c.getString(c.getColumnIndex("producto")).length());
					}else{
						aux2 = c.getString(c.getColumnIndex("producto")).substring(0, 16);
					}
					
					break;
				}
				aux1 = aux1 + aux2;
				mprint.addtext(0,aux1);
				
				switch (MainIntro.pcolumns){
				case 40:
					// An empty fechata is replaced by blanks as wide as the 16 (19 at widths 42
					// and 48) characters kept from it plus the space, which keeps the later
					// columns aligned.
					if (c.getString(c.getColumnIndex("fechata")).length() != 0){
						aux1 = c.getString(c.getColumnIndex("fechata")).substring(0,16) + " ";
					}else{
						aux1 = "                 ";
					}
					// idprod, transno and folio are right-aligned by putting the padding before
					// the value. For example, idprod "123" in 7 columns becomes four spaces then
					// "123". A longer value keeps only its first 7 characters.
					if (c.getString(c.getColumnIndex("idprod")).length() < 7 ){
						aux2 = "       " .substring(0,7 - c.getString(c.getColumnIndex("idprod")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("idprod"));
					}else{
						aux2 = c.getString(c.getColumnIndex("idprod")).substring(0, 7);
					}
					aux1 = aux1 + aux2 + " ";
					if (c.getString(c.getColumnIndex("transno")).length() < 7 ){
						aux2 = "       " .substring(0,7 - c.getString(c.getColumnIndex("transno")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("transno"));
					}else{
						aux2 = c.getString(c.getColumnIndex("transno")).substring(0, 7);
					}
					aux1 = aux1 + aux2 + " ";
					if (c.getString(c.getColumnIndex("folio")).length() < 7 ){
						aux2 = "       " .substring(0,7 - c.getString(c.getColumnIndex("folio")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("folio"));
					}else{
						aux2 = c.getString(c.getColumnIndex("folio")).substring(0, 7);
					}
					break;
				case 42:
					if (c.getString(c.getColumnIndex("fechata")).length() != 0){
						aux1 = c.getString(c.getColumnIndex("fechata")).substring(0,19) + " ";
					}else{
						aux1 = "                    ";
					}
					if (c.getString(c.getColumnIndex("idprod")).length() < 7 ){
						aux2 = "       " .substring(0,7 - c.getString(c.getColumnIndex("idprod")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("idprod"));
					}else{
						aux2 = c.getString(c.getColumnIndex("idprod")).substring(0, 7);
					}
					aux1 = aux1 + aux2 + " ";
					if (c.getString(c.getColumnIndex("transno")).length() < 6 ){
						aux2 = "      " .substring(0,6 - c.getString(c.getColumnIndex("transno")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("transno"));
					}else{
						aux2 = c.getString(c.getColumnIndex("transno")).substring(0, 6);
					}
					aux1 = aux1 + aux2 + " ";
					if (c.getString(c.getColumnIndex("folio")).length() < 7 ){
						aux2 = "       " .substring(0,7 - c.getString(c.getColumnIndex("folio")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("folio"));
					}else{
						aux2 = c.getString(c.getColumnIndex("folio")).substring(0, 7);
					}
					break;
				case 48:
					if (c.getString(c.getColumnIndex("fechata")).length() != 0){
						aux1 = c.getString(c.getColumnIndex("fechata")).substring(0,19) + " ";
					}else{
						aux1 = "                    ";
					}
					if (c.getString(c.getColumnIndex("idprod")).length() < 11 ){
						aux2 = "           " .substring(0,11 - c.getString(c.getColumnIndex("idprod")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("idprod"));
					}else{
						aux2 = c.getString(c.getColumnIndex("idprod")).substring(0, 11);
					}
					aux1 = aux1 + aux2 + " ";
					if (c.getString(c.getColumnIndex("transno")).length() < 8 ){
						aux2 = "        " .substring(0,8 - c.getString(c.getColumnIndex("transno")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("transno"));
					}else{
						aux2 = c.getString(c.getColumnIndex("transno")).substring(0, 8);
					}
					aux1 = aux1 + aux2 + " ";
					if (c.getString(c.getColumnIndex("folio")).length() < 7 ){
						aux2 = "       " .substring(0,7 - c.getString(c.getColumnIndex("folio")).length());
						aux2 = aux2 + c.getString(c.getColumnIndex("folio"));
					}else{
						aux2 = c.getString(c.getColumnIndex("folio")).substring(0, 7);
					}
					break;
				}
				aux1 = aux1 + aux2;
				mprint.addtext(0,aux1);
				
				// The third line starts with pos zero-padded to two digits, e.g. "3" → "03".
				if (c.getString(c.getColumnIndex("pos")).length() == 1){
					aux1 = "0" + c.getString(c.getColumnIndex("pos"));
				}else{
					aux1 = c.getString(c.getColumnIndex("pos"));
				}
				
				aux2="";
				aux3="";
				switch (MainIntro.pcolumns){
				case 40:
					// The reference is right-aligned in 22 columns (28 at width 48), a longer one
					// cut to its first 22 (28), and the formatted amount is right-aligned after it.
					aux3 = c.getString(c.getColumnIndex("referencia"));
					if (aux3.length() > 22){aux3 = aux3.substring(0, 22);}
					aux2 = "                      ".substring(0,22 - aux3.length());
					aux1 = aux1 + " " + aux2 + aux3;
					// The amount padding fills the rest of the line: 2 + 1 + 22 + 15 = 40. So
					// "$1,234.50" (9 characters) gets 6 leading spaces and ends on the last
					// column.
					aux3 = addcurr(c.getString(c.getColumnIndex("monto")));
					aux2 = "              ".substring(0,15 - aux3.length());
					break;
				case 42:
					aux3 = c.getString(c.getColumnIndex("referencia"));
					if (aux3.length() > 22){aux3 = aux3.substring(0, 22);}
					aux2 = "                      ".substring(0,22 - aux3.length());
					aux1 = aux1 + " " + aux2 + aux3;
					aux3 = addcurr(c.getString(c.getColumnIndex("monto")));
					// Here 2 + 1 + 22 + 17 = 42, and in the 48 case 2 + 1 + 28 + 17 = 48, so the
					// amount always ends on the last column.
					aux2 = "                ".substring(0,17 - aux3.length());
					break;
				case 48:
					aux3 = c.getString(c.getColumnIndex("referencia"));
					if (aux3.length() > 28){aux3 = aux3.substring(0, 28);}
					aux2 = "                            ".substring(0,28 - aux3.length());
					aux1 = aux1 + " " + aux2 + aux3;
					aux3 = addcurr(c.getString(c.getColumnIndex("monto")));
					aux2 = "                ".substring(0,17 - aux3.length());
					break;
				}
				aux1 = aux1 + aux2 + aux3;				
				mprint.addtext(0,aux1);
				mprintdoc.PrintSep();
				// An amount that does not parse as a number adds 0.0, so its row still counts
				// toward the quantity but not the total.
				totamt= totamt + getdvalue(c.getString(c.getColumnIndex("monto")),0.0);
				c.moveToNext();
			}

			// The quantity is the row count turned into a Double so nfnum can print it with two
			// decimals.
			totqty = c.getCount() + 0.0;
			String aux3="TOTAL                ";
			// Each label is sized so that label + 13 + 1 + 13 equals the width: 13 + 27 = 40, 15 +
			// 27 = 42, 21 + 27 = 48. The initial value serves any other width.
			switch (MainIntro.pcolumns){
			case 40:
				aux3="TOTAL        ";
				break;
			case 42:
				aux3="TOTAL          ";
				break;
			case 48:
				aux3="TOTAL                ";
				break;
			}
			String aux2="             ";
			String aux1 = nfnum.format(totqty) + "";
			// Both total fields are right-aligned in 13 columns; a longer value keeps only its
			// first 13 characters.
			if (aux1.length()<13){
				aux2 = aux2.substring(0, 13-aux1.length()).concat(aux1);
			}else{
				aux2 = aux1.substring(0,13);
			}
			aux3 = aux3 + aux2 + " ";
			aux2="             ";
			aux1 = addcurrDouble(totamt) + "";
			if (aux1.length()<13){
				aux2 = aux2.substring(0, 13-aux1.length()).concat(aux1);
			}else{
				aux2 = aux1.substring(0,13);
			}
			aux3 = aux3 + aux2;
			
			mprint.addtext(0,aux3);			
			mprintdoc.PrintSep();
			
			/*Print the trailer*/
			if (hf){
				mprint.addtext(1,pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
				mprint.printbl(4);	
			}
			
			mprint.printbl(4);
			
			// Swapping layouts hides the form and shows the preview, which displays the text
			// accumulated in mprint.canvasp.
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			textView3.setText(mprint.canvasp);   
		}else{
			Toastforapp.toastNow(
					getResources().getText(R.string.norecordsfound).toString(),
					getApplicationContext(),
					Toast.LENGTH_SHORT,
					R.drawable.negativeface,
					R.raw.beep10);
		}
		c.close();
		db.close();
	}
	
	public void OnClickRet(View v){
		finish();
	}
	
	/**
	 * Returns from the preview to the form without passing anything to cutpaper and clears the
	 * preview text.
	 */
	public void OnClickRet2(View v){
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
		textView3.setText("");
	}
	/**
	 * Leaves the preview and hands the built report to mprint.cutpaper, with forcep set and the
	 * preferences loaded by PrintSalesRep.
	 */
	public void OnClickPrintPreview(View v){
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
		mprint.forcep=true;
		mprint.cutpaper(this, pref,true);
		textView3.setText("");
	}
	
	/**
	 * Keeps the first 11 characters of the "yyyy-MM-dd k:mm:ss" text, which is the date plus the
	 * space that follows it.
	 */
	public String gfodate(){
		String mydate = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		String fecha = mydate.substring(0, 11);
		return fecha;
	}
	public String gfdate(){
		String mydate = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		String fecha = mydate.substring(0, 11);
		// The time part is split on the space and the colons, and each piece is padded to two
		// digits because the single k pattern can give a one-digit hour. The result is the date
		// prefix followed by HH:mm:ss.
		String hora = mydate.split("\\ ")[1].split("\\:")[0];
		String minuto = mydate.split("\\ ")[1].split("\\:")[1];
		String segundo = mydate.split("\\ ")[1].split("\\:")[2];
		if (hora.length()==1){hora = "0" + hora;}
		if (minuto.length()==1){minuto = "0" + minuto;}
		if (segundo.length()==1){segundo = "0" + segundo;}
		return fecha + hora + ":" + minuto + ":" + segundo;
	}
	
    public String addcurrDouble(Double val){
		return nf.format(val);
	}
    /**
     * Parses the string as a float and formats it with nf. Text that is not a number is returned
     * unchanged, so the amount column shows it raw.
     */
    public String addcurr(String v){
		String formattedValue;
		try
		{
			formattedValue = nf.format(Float.valueOf(v));
		}catch(NumberFormatException nfe){
		System.out.println("Nfe:" + nfe.getMessage());
		formattedValue = v;
		}
		return formattedValue;
	}
    /**
     * Parses val as a double and returns def when it is not a number; PrintSalesRep passes 0.0 as
     * def.
     */
    public Double getdvalue(String val,Double def){
    	Double resp;
    	try {
    		resp = Double.parseDouble(val);
    	} catch(NumberFormatException e){
    		resp= def;
    	}
    	return resp;
    }
}
