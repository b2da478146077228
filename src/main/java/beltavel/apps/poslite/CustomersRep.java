/*
 * Builds a plain-text customer catalog from every customer row and shows it as an on-screen
 * preview that can be sent to the printer. onCreate opens the database and fetches the customer
 * cursor. If there is a first row, it calls CustomerRepPrev, which writes the header, column
 * titles and four fixed-width lines per customer onto the Print canvas. Column widths follow
 * MainIntro.pcolumns (40, 42 or 48). The text stays on the canvas after the cursor closes, so the
 * preview button can print it later.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class CustomersRep extends Activity {
	//Database
	DBAdapter db = new DBAdapter(this);
	Cursor lc;
	TextView textView3;
	SharedPreferences pref;
	//Print
	private Print mprint = new Print();
	private PrintDoc mprintdoc = new PrintDoc();
	private NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	//Monetary format
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customersrep);
		//Get controls
		textView3 = (TextView) findViewById(R.id.textView3);
		//db
		db.open();
		lc = db.getAllItemsclts();
		// moveToFirst skips an empty table, which leaves the view blank, and puts the cursor on
		// the row the loop in CustomerRepPrev reads first.
		if(lc.moveToFirst()){
			CustomerRepPrev();
		}
		lc.close();
		db.close();
	}
	
	public void CustomerRepPrev(){
		// Starts from an empty canvas, so no earlier report's text is kept.
		mprint.clearcp();
		pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
		mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
		mprint.addtext(0, " ");
		mprintdoc.PrintSep();
		mprint.addtext(1, getResources().getText(R.string.customercat).toString());
		mprintdoc.PrintSep();
		mprint.addtext(0, getResources().getText(R.string.datetime).toString() + gfdate()); //Date, time
		mprintdoc.PrintSep();
		String aux1="";
		String aux2="";
		String aux3="";
		//Headers
		switch(MainIntro.pcolumns){
		// Column titles match the line width; a width other than 40, 42 or 48 prints no titles.
		case 40:
			mprint.addtext(0, "NO LOCAL                NOMBRE          ");
			mprint.addtext(0, "NO. SAN               DIRECCION         ");
			mprint.addtext(0, "    RFC               COLONIA       C.P.");
			mprint.addtext(0, " TELEFONO            CIUDAD      ESTADO ");
			break;
		case 42:
			mprint.addtext(0, "NO LOCAL                NOMBRE            ");
			mprint.addtext(0, "NO. SAN               DIRECCION           ");
			mprint.addtext(0, "    RFC               COLONIA         C.P.");
			mprint.addtext(0, " TELEFONO            CIUDAD        ESTADO ");
			break;
		case 48:
			mprint.addtext(0, "NO LOCAL                NOMBRE                  ");
			mprint.addtext(0, "NO. SAN               DIRECCION                 ");
			mprint.addtext(0, "    RFC                     COLONIA         C.P.");
			mprint.addtext(0, " TELEFONO              CIUDAD        ESTADO     ");
			break;
		}
		mprintdoc.PrintSep();
		// Reads getCount rows in order and advances with moveToNext at the end of each pass; every
		// customer gives four lines and then a separator.
		for(int i=0;i<lc.getCount();i++){
			aux1="0000";
			aux2=lc.getString(lc.getColumnIndex("_id"));
			// Left-pads the id with zeros to four digits: id "7" keeps "000" and becomes "0007".
			aux3=aux1.substring(0, aux1.length()-aux2.length())+aux2;
			aux1=lc.getString(lc.getColumnIndex("nombre"));
			// The id and one space use five columns, so the name is cut to the rest, e.g. 35
			// characters at 40 columns.
			if(aux1.length() > MainIntro.pcolumns - 5){
				aux1=aux1.substring(0, MainIntro.pcolumns - 5);
			}
			aux3=aux3 + " " +aux1;
			mprint.addtext(0, aux3);
			
			aux1="    ";
			aux2=lc.getString(lc.getColumnIndex("numero"));
			if(aux2.length() > aux1.length()){
				aux2=aux2.substring(0, aux1.length());
			}
			// Right-aligns the street number in four spaces: "12" becomes "  12".
			aux3=aux1.substring(0, aux1.length()-aux2.length())+aux2;
			aux1=lc.getString(lc.getColumnIndex("direccion"));
			aux1=aux1 + " " + lc.getString(lc.getColumnIndex("num_ext")); 
			if(lc.getString(lc.getColumnIndex("num_int")).length()!=0){
				aux1=aux1 + "-" + lc.getString(lc.getColumnIndex("num_int"));
				}
			if(aux1.length() > MainIntro.pcolumns - 5){
				aux1=aux1.substring(0, MainIntro.pcolumns - 5);
			}
			aux3=aux3 + " " +aux1;
			mprint.addtext(0, aux3);
			
			aux1="             ";
			aux2=lc.getString(lc.getColumnIndex("rfc"));
			if(aux2.length() > 13){
				aux2=aux2.substring(0, 12);
			}
			// Right-aligns the RFC in a 13-character field.
			aux3=aux1.substring(0, 13-aux2.length())+aux2;
			// The colonia width makes the third line fill the row: 13 + 1 + 20 + 1 + 5 = 40, while
			// 22 gives 42 and 28 gives 48.
			switch(MainIntro.pcolumns){
			case 40:
				aux1="                    ";
				break;
			case 42:
				aux1="                      ";
				break;
			case 48:
				aux1="                            ";
				break;
			}
			aux2=lc.getString(lc.getColumnIndex("colonia"));
			if(aux2.length() > aux1.length()){
				// A value longer than its field is cut to one less than the field width, so one
				// pad space is left in front of it.
				aux2=aux2.substring(0, aux1.length() - 1);
			}
			aux3=aux3 + " " + aux1.substring(0, aux1.length()-aux2.length())+ aux2;
			aux1="     ";
			aux2=lc.getString(lc.getColumnIndex("codigopostal"));
			if(aux2.length() > aux1.length()){
				aux2=aux2.substring(0, aux1.length() - 1);
			}
			aux3=aux3 + " " + aux1.substring(0, aux1.length()-aux2.length())+ aux2;
			mprint.addtext(0, aux3);
			
			aux1="          ";
			aux2=lc.getString(lc.getColumnIndex("telefono"));
			if(aux2.length() > aux1.length()){
				aux2=aux2.substring(0, aux1.length() - 1);
			}
			aux3=aux1.substring(0, 10-aux2.length())+aux2;
			// The phone takes 10 characters, and the city and state take 14, 15 or 18 each, with a
			// space between fields: 10 + 1 + 14 + 1 + 14 = 40.
			switch(MainIntro.pcolumns){
			case 40:
				aux1="              ";
				break;
			case 42:
				aux1="               ";
				break;
			case 48:
				aux1="                  ";
				break;
			}
			aux2=lc.getString(lc.getColumnIndex("ciudad"));
			if(aux2.length() > aux1.length()){
				aux2=aux2.substring(0, aux1.length() - 1);
			}
			aux3=aux3 + " " + aux1.substring(0, aux1.length()-aux2.length())+ aux2;
			//Estado
			switch(MainIntro.pcolumns){
			case 40:
				aux1="              ";
				break;
			case 42:
				aux1="               ";
				break;
			case 48:
				aux1="                  ";
				break;
			}
			aux2=lc.getString(lc.getColumnIndex("estado"));
			if(aux2.length() > aux1.length()){
				aux2=aux2.substring(0, aux1.length() - 1);
			}
			aux3=aux3 + " " + aux1.substring(0, aux1.length()-aux2.length())+ aux2;
			mprint.addtext(0, aux3);
			mprintdoc.PrintSep();
			lc.moveToNext();
		}
		mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));//Footer from preferences
		mprint.printbl(4);
		textView3.setText(mprint.canvasp);
	}
	
	/**
	 * Clears the canvas first so this report's text is not left on the Print object.
	 */
	public void OnClickRet(View v){
		mprint.clearcp();
		finish();
	}
	
	/**
	 * Prints whatever the canvas holds after CustomerRepPrev ran; forcep is set before cutpaper is
	 * called.
	 */
	public void OnClickPrintPreview(View v){
		pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
		mprint.forcep = true;
		mprint.cutpaper(this, pref, true);
	}

	/**
	 * Returns the date and time with hour, minute and second each padded to two digits.
	 */
	public String gfdate(){
		//ENG - Get date and time [yyyy-MM-dd hh:mm:ss]
		//ESP - Obtiene fecha y hora [yyyy-MM-dd hh:mm:ss]
		String fecha="";
		String hora="";
		String minuto="";
		String segundo="";
		String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		// The first 11 characters are the date plus the following space, so the time can be
		// appended directly. The time after the space is split on colons and each part padded, so
		// hour 9 becomes 09.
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
	
	/**
	 * Returns the parsed integer, or 0 when parsing fails; commas become dots first, so "12" gives
	 * 12 and "1,5" becomes "1.5", which gives 0.
	 */
	public int checkint(String myns) {
		//This function converts string to int.
		String s = myns.replace(',','.');
		int myNum = 0;
		try {
		   myNum = Integer.parseInt(s);
		} catch(NumberFormatException nfe) {
		   return myNum;
		}
		return myNum;
	}
}
