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

/**
 * Builds a text preview of the employee catalog, two lines per employee plus a separator, and
 * shows it in textView3.
 */
public class EmpsRep extends Activity {
	//Database
	DBAdapter db=new DBAdapter(this);
	Cursor lc;
	TextView textView3;
	SharedPreferences pref;
	//Print
	private Print mprint=new Print();
	private PrintDoc mprintdoc=new PrintDoc();
	private NumberFormat nfnum=NumberFormat.getNumberInstance(Locale.US);
	//Monetary format
	NumberFormat nf=NumberFormat.getCurrencyInstance(Locale.US);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empsrep);
		//Get controls
		textView3=(TextView)findViewById(R.id.textView3);
		// Commissions always show two decimals, so 5 becomes "5.00".
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		//db
		db.open();
		lc = db.getallitemsemps();
		if(lc.moveToFirst()){
			EmpsRepPrev();
		}
		lc.close();
		db.close();
	}
	
	public void EmpsRepPrev(){
		// Starts from an empty canvas, so no earlier report's text is kept.
		mprint.clearcp();
		pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
		mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
		mprint.addtext(0, " ");
		mprintdoc.PrintSep();
		mprint.addtext(1, getResources().getText(R.string.employeecat).toString());
		mprintdoc.PrintSep();
		mprint.addtext(0, getResources().getText(R.string.datetime).toString() + gfdate()); //Date, time
		mprintdoc.PrintSep();
		String aux1="";
		String aux2="";
		String aux3="";
		//Headers
		switch(MainIntro.pcolumns){
			case 40:
				mprint.addtext(0,"NO LOCAL            NOMBRE              ");
				mprint.addtext(0,"NO. SAN GRUP SUPERV. VENDEDOR  PCT. COM.");
				//0123456789012345678901234567890123456789
				//NO LOCAL            NOMBRE
				//NO. SAN GRUP SUPERV. VENDEDOR  PCT. COM.
				break;
			case 42:
				mprint.addtext(0,"NO LOCAL             NOMBRE               ");
				mprint.addtext(0,"NO. SAN GRUP  SUPERV.  VENDEDOR  PCT. COM.");
				//0123456789012345678901234567890123456789012
				//NO LOCAL             NOMBRE
				//NO. SAN GRUP  SUPERV.  VENDEDOR  PCT. COM.
				break;
			case 48:
				mprint.addtext(0,"NO LOCAL                NOMBRE                  ");
				mprint.addtext(0,"NO. SAN GRUPO  SUPERVISOR  VENDEDOR    PCT. COM.");
				//0123456789012345678901234567890123456789012345678
				//NO LOCAL                NOMBRE
				//NO. SAN GRUPO  SUPERVISOR  VENDEDOR    PCT. COM.
				break;
		}
		mprintdoc.PrintSep();
		for(int i=0;i<lc.getCount();i++){
			aux1="    ";
			aux2=lc.getString(lc.getColumnIndex("_id"));
			// Left-pads the id with spaces to four characters, so "12" becomes "  12". The id must
			// be at most four characters.
			aux3=aux1.substring(0, aux1.length()-aux2.length())+aux2;
			aux1=lc.getString(lc.getColumnIndex("name"));
			// Cuts the name to pcolumns - 5 so the id, a space and the name fit on one line.
			if(aux1.length() > MainIntro.pcolumns - 5){
				aux1=aux1.substring(0, MainIntro.pcolumns - 5);
			}
			aux3=aux3 + " " +aux1;
			mprint.addtext(0, aux3);
			
			aux1="    ";
			aux2=lc.getString(lc.getColumnIndex("empsan_id"));
			aux3=aux1.substring(0, aux1.length()-aux2.length())+aux2;
			aux3=aux3 + "     " +lc.getString(lc.getColumnIndex("group1"));
			// The gap before the supervisor flag widens with the paper: 5, 6 or 9 spaces.
			switch(MainIntro.pcolumns){
				case 40:
					aux3=aux3 + "     ";
					break;
				case 42:
					aux3=aux3 + "      ";
					break;
				case 48:
					aux3=aux3 + "         ";
					break;
			}
			// Only the exact text "True" prints SI. Any other value, such as "true" or "1", prints
			// NO.
			if((lc.getString(lc.getColumnIndex("sup"))).equals("True")){
				aux3=aux3 + "SI";
			}else{
				aux3=aux3 + "NO";
			}
			switch(MainIntro.pcolumns){
				case 40:
					aux3=aux3 + "     ";
					break;
				case 42:
					aux3=aux3 + "      ";
					break;
				case 48:
					aux3=aux3 + "         ";
					break;
			}
			if((lc.getString(lc.getColumnIndex("sale"))).equals("True")){
				aux3=aux3 + "SI";
			}else{
				aux3=aux3 + "NO";
			}
			aux1="                ";
			// Right-aligns the commission in a 16-character field. "12.50 %" is 7 characters and
			// gets 9 spaces. The text must not exceed 16 characters.
			aux2=nfnum.format(lc.getDouble(lc.getColumnIndex("comi"))) + " %";
			aux3=aux3 + aux1.substring(0, 16-aux2.length()) + aux2;
			mprint.addtext(0, aux3);
			mprintdoc.PrintSep();
			lc.moveToNext();
		}
		mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));//Footer from preferences
		mprint.printbl(4);
		textView3.setText(mprint.canvasp);
	}

	/**
	 * canvasp is shared through Print, so clear it before leaving.
	 */
	public void OnClickRet(View v){
		mprint.clearcp();
		finish();
	}
	
	public void OnClickPrintPreview(View v){
		// Nothing is sent while the canvas is an empty string.
		if(!mprint.canvasp.equals("")){
			pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
			mprint.forcep = true;
			mprint.cutpaper(this, pref, true);
		}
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
