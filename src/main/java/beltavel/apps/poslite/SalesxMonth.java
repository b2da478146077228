/*
 * Lets the user pick a start and end date with one date picker, then builds a monthly sales text
 * report and shows it in place of the date panel. The picker's listener writes into whichever date
 * field has focus. OnClickPrintRep turns both fields into a whole-day range, and PrintSalesRep
 * queries DBAdapter.getsalesxmonth and writes one line per cursor row, labelled by its monthp and
 * yearp, into the Print canvas before switching panels. OnClickRet2 returns to the date panel, and
 * OnClickPrintPreview hands the buffered canvas to Print.cutpaper. Column widths follow
 * MainIntro.pcolumns, laid out for 40, 42 or 48.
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

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class SalesxMonth extends Activity {
	
	SharedPreferences pref;
	
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	
	
	EditText editText1;
	EditText editText2;
	
	DatePicker datePicker1;
	TextView textView3;
	
	
	Calendar c;
	InputMethodManager imm;
	
	int salerepstep=1;
	
	DBAdapter db=new DBAdapter(this);
	
	/**
	 * Hold the picked dates as yyyy-MM-dd text; OnClickPrintRep later overwrites them with the
	 * time-suffixed range bounds.
	 */
	String fecha1="";
	String fecha2="";
	
	DatePicker.OnDateChangedListener mydcl=null;

	/**
	 * nf formats amounts as US currency; nfnum is fixed to two decimals in onCreate, so a quantity
	 * of 3 prints as "3.00".
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	private Print mprint=new Print();
	private PrintDoc mprintdoc=new PrintDoc();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesxmonth);
		
		
		relativeLayout1=(RelativeLayout)this.findViewById(R.id.relativeLayout1); 
		relativeLayout2=(RelativeLayout)this.findViewById(R.id.relativeLayout2);
		
		editText1=(EditText)this.findViewById(R.id.editText1); 
		editText2=(EditText)this.findViewById(R.id.editText2);
		textView3=(TextView)this.findViewById(R.id.textView3);
		datePicker1=(DatePicker)this.findViewById(R.id.datePicker1);
		
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		
		// With no input type the soft keyboard cannot edit the date fields, so their text comes
		// only from gfodate or the picker listener.
		editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
				
		c = Calendar.getInstance();
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		
		
		mydcl = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
				
				String day;
				String month;
				
				// Focus decides which end of the range the picker edits: anything but editText1
				// having focus sends the change to editText2, so the requestFocus at the end of
				// onCreate makes the start date the first one set.
				if (editText1.hasFocus()){
					
					day=""+datePicker1.getDayOfMonth();
					// DatePicker months are zero-based, hence the +1; single digits get a leading
					// zero, so month index 2 and day 5 become "03" and "05" and the text stays in
					// yyyy-MM-dd form.
					month=""+(datePicker1.getMonth()+1);
										
					if (day.length()==1){day="0"+day;}
					if (month.length()==1){month="0"+month;}
					
					fecha1=datePicker1.getYear()+"-"+month+"-"+day;
					editText1.setText(fecha1);
				} else
				{
					day=""+datePicker1.getDayOfMonth();
					month=""+(datePicker1.getMonth()+1);
										
					if (day.length()==1){day="0"+day;}
					if (month.length()==1){month="0"+month;}
									
					fecha2=datePicker1.getYear()+"-"+month+"-"+day;
					editText2.setText(fecha2);
					
				}
			}
		};
		
		// Starts the picker on today and attaches the listener that fills the date fields.
		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), mydcl);
		editText1.requestFocus();				
					
	}
	
	public void OnClickPrintRep(View v){
		// Start-of-day and end-of-day times make the range include both whole days, so equal start
		// and end dates cover that day from 00:00:00 to 23:59:59.
		fecha1=editText1.getText().toString()+" 00:00:00";
		fecha2=editText2.getText().toString()+" 23:59:59";
		
		PrintSalesRep(fecha1,fecha2,true);
	}
	
	/**
	 * hf chooses whether PrintDoc's header and footer are added. The database is opened here and
	 * closed at the end on both branches, along with the cursor; an empty result only shows a
	 * no-records toast and leaves the panels as they are.
	 */
	public void PrintSalesRep(String f1, String f2, boolean hf){
		
		db.open();
		Cursor c = db.getsalesxmonth(f1, f2);
		
		//verificamos si hay registros en el query anterior para proceder
		if (c.getCount()!=0)
		{
			// Clearing first makes each run a fresh report instead of adding to the previous
			// canvas text.
			mprint.clearcp();
			
			Double totqty=0.0;
			Double totamt=0.0;
			String aux1,aux2,aux3;
			
			// Loaded before the header because AddHeader and the later AddFooter both read these
			// preferences.
			pref=this.getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
			if (hf){mprintdoc.AddHeader(pref,true);}
			
			mprint.addtext(1, this.getResources().getText(R.string.salesxmonth).toString());
			mprintdoc.PrintSep();
			
			mprint.addtext(0, "FECHA / HORA: "+gfdate());
			mprintdoc.PrintSep();
			
			mprint.addtext(0, "DE LA FECHA/HORA: "+f1);
			mprint.addtext(0, " A LA FECHA/HORA: "+f2);
			mprintdoc.PrintSep();
			
			// For a width other than 40, 42 or 48 no column header line is printed.
			switch (MainIntro.pcolumns){
			case 40:
				mprint.addtext(0," MES              CANT.           MONTO ");
				break;
			case 42:
				mprint.addtext(0,"  MES               CANT.           MONTO ");
				break;
			case 48:
				//123456789012345678901234567890123456789012345678
				mprint.addtext(0,"  MES                     CANT.           MONTO ");
				break;	
			}
			mprintdoc.PrintSep();
					
			for (int i=0;i<c.getCount();i++){
				
				
				aux3="";
				// monthp is a 1-based month number turned into an index into the default locale's
				// month names: "3" gives index 2, the third month, cut to its first three letters
				// ("Mar" in English).
				aux2=new DateFormatSymbols().getMonths()[checkint(c.getString(c.getColumnIndex("monthp")))-1];
				
				aux2=aux2.substring(0,3);
				
				// With a four-digit year, "Mar/yyyy" is 8 characters plus 4 spaces, 12 in all for
				// 40 columns; 12 + 13 (quantity and a space) + 15 (amount) fills 40, and 42 and 48
				// only widen this label.
				switch (MainIntro.pcolumns){
				case 40:
					aux3+=aux2+"/"+c.getString(c.getColumnIndex("yearp"))+"    ";
					break;
				case 42:
					aux3+=aux2+"/"+c.getString(c.getColumnIndex("yearp"))+"      ";
					break;
				case 48:
					aux3+=aux2+"/"+c.getString(c.getColumnIndex("yearp"))+"            ";
					break;	
				}
				
				
				switch (MainIntro.pcolumns){
				case 40:
					aux2="            ";
					break;
				case 42:
					aux2="            ";
					break;
				case 48:
					aux2="            ";
					break;	
				}
					
				// Right-aligns the quantity in the 12-space field: "1,234.50" (8 characters) gets
				// 4 leading spaces, while a value of 12 or more characters keeps only its first
				// 12.
				aux1=""+nfnum.format(c. getDouble(c.getColumnIndex("qtys")));
				if (aux1.length()<aux2.length()){
					aux2=aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
				}else {
					aux2=aux1.substring(0,aux2.length());
				}
				aux3+=aux2+" ";
					
				// The printed amount is net of tax: stax1 through stax9 are subtracted, so amts
				// 110.00 with stax1 10.00 and the rest zero prints $100.00.
				Double td1=c.getDouble(c. getColumnIndex("amts"));
				
				//restamos taxes.
				
				for (int n=1;n<10;n++){
					td1=td1-c.getDouble(c.getColumnIndex("stax"+n));	
				}
						
				switch (MainIntro.pcolumns){
				case 40:
					aux2="               ";
					break;
				case 42:
					aux2="               ";
					break;
				case 48:
					aux2="               ";
					break;	
				}

				aux1=addcurrDouble(td1);
				if (aux1.length()<aux2.length()){
					aux2=aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
				}else {
					aux2=aux1.substring(0,aux2.length());
				}
				aux3+=aux2;
				
				mprint.addtext(0,aux3);
											
				totqty+=c.getDouble(c.getColumnIndex("qtys"));
				// The total adds the net amount, so TOTAL matches the sum of the printed amounts.
				totamt+=td1;
				
				// Each pass reads the cursor's current row and then advances it.
				c.moveToNext();					
			}
			mprintdoc.PrintSep();
			
			
			// These values are the 48-column layout and stay in force for any other width; for 40
			// columns "TOTAL" padded to 11, the 13-wide quantity, a space and the 15-wide amount
			// add up to 40.
			aux2="             ";
			aux3="TOTAL              ";
			switch (MainIntro.pcolumns){
			case 40:
				aux3="TOTAL      ";
				aux2="             ";
				break;
			case 42:
				aux3="TOTAL        ";
				aux2="             ";
				break;
			case 48:
				//123456789012345678901234567890123456789012345678
				aux3="TOTAL              ";
				aux2="             ";
				break;	
			}
			
			aux1=""+nfnum.format(totqty);
			if (aux1.length()<aux2.length()){
				aux2=aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
			}else {
				aux2=aux1.substring(0,aux2.length());
			}
			aux3+=aux2+" ";
			
			
			switch (MainIntro.pcolumns){
			case 40:
				aux2="               ";
				break;
			case 42:
				aux2="               ";
				break;
			case 48:
				aux2="               ";
				break;	
			}
			

			aux1=addcurrDouble(totamt);
			if (aux1.length()<aux2.length()){
				aux2=aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
			}else {
				aux2=aux1.substring(0,aux2.length());
			}
			aux3+=aux2;
			
			
			mprint.addtext(0,aux3);
			mprintdoc.PrintSep();
			if (hf){mprintdoc.AddFooter(pref);}
						
			mprint.printbl(4);
						
			// The report panel replaces the date panel, and textView3 shows the canvas text.
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			
			textView3.setText(mprint.canvasp);
		}
		else
		{
			Toastforapp.toastNow(this.getResources().getText(R.string.norecordsfound).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
		}
		c.close();
		db.close();
	}
	
		
	
	public void OnClickRet(View v){
		finish();
	}
	
	/**
	 * Returns to the date panel and empties the preview so a new range can be chosen.
	 */
	public void OnClickRet2(View v){
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
		textView3.setText("");

	}
	
	public void OnClickPrintPreview(View v){
		pref=this.getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);
		// forcep is a static field, so setting it affects every Print instance; cutpaper gets the
		// preferences read just above.
		Print.forcep=true;
		mprint.cutpaper(this, pref, true);
		textView3.setText("");
	}
	
	/**
	 * Keeps the first 11 characters of "yyyy-MM-dd k:mm:ss", which are the date and the space
	 * after it.
	 */
	public String gfodate(){
		//convertimos fecha a string
		String mydate;
		String fecha;
		
		mydate= DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		fecha=mydate.substring(0,11);
		
		return fecha;
	}
	
	/**
	 * The k pattern gives an unpadded hour, so the time part is split and zero-padded: "9:05:07"
	 * becomes "09:05:07", appended after the date-and-space prefix.
	 */
	public String gfdate(){
		//convertimos fecha a string
		String mydate;
		String fecha;
		String hora;
		String minuto;
		String segundo;
		
		mydate= DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		
		fecha=mydate.substring(0,11);
		mydate=mydate.split("\\ ")[1];
		
		hora=mydate.split("\\:")[0];
		minuto=mydate.split("\\:")[1];
		segundo=mydate.split("\\:")[2];
		
		if (hora.length()==1) {hora="0"+hora;}
		if (minuto.length()==1) {minuto="0"+minuto;}
		if (segundo.length()==1) {segundo="0"+segundo;}
		
		return fecha+hora+":"+minuto+":"+segundo ;
		
	}
	
	/**
	 * US currency with two decimals, e.g. 1234.5 gives "$1,234.50".
	 */
	public String addcurrDouble(Double val){
		
		return nf.format(val);
		
	}
	
	/**
	 * Commas become dots before parsing, so only plain whole numbers parse; "3.0" or "3,0" returns
	 * 0.
	 */
	public int checkint(String myns){
				
		int myNum = 0;
		String aux=myns.replace(',', '.');
		
		try {
        myNum = Integer.parseInt(aux);
		} catch(NumberFormatException nfe) {
		}
	    return myNum;
	}

}
