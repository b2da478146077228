/*
 * Builds a tax table report when the screen opens and shows it as text, with an option to send it
 * to the printer. onCreate opens the database, fetches the tax rows from
 * DBAdapter.getallitemstaxes, and calls TaxesRepPrev only when the cursor reaches a first row.
 * TaxesRepPrev reads from that position onward, so it has to run before the cursor is closed.
 * Lines go into the Print canvas, which OnClickPrintPreview sends and OnClickRet empties.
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
import java.util.Locale;

public class TaxesRep extends Activity {
	
	TextView textView3;
	Cursor lc;
	
	DBAdapter db=new DBAdapter(this);
		
	SharedPreferences pref;
	private Print mprint=new Print();
	private PrintDoc mprintdoc=new PrintDoc();
	
	private NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);

	
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxesrep);
		
		textView3=(TextView)this.findViewById(R.id.textView3);
		
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
				
		db.open();
		lc=db.getallitemstaxes();
		
		// With no rows nothing is drawn and textView3 keeps its layout text.
		if (lc.moveToFirst()){
			TaxesRepPrev();		
		}
	
		lc.close();
		db.close();
	}
	
	public void TaxesRepPrev(){
		// Starts from an empty canvas, so no earlier report's text is kept.
		mprint.clearcp();
				
		String aux1,aux2,aux3;
		
		pref=this.getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
	
		// Header text comes from the printerhdr preference, with "ENCABEZADO" when it is unset.
		mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
		mprint.addtext(0, " ");
		mprintdoc.PrintSep();
		
		mprint.addtext(1, this.getResources().getText(R.string.taxesrep).toString());
		mprintdoc.PrintSep();
		
		mprint.addtext(0, this.getResources().getText(R.string.datetime).toString()+gfdate());
		mprintdoc.PrintSep();
			
		//IMP NOMBRE LOCAL     NOMBRE FISCAL      PCT
		
		switch (MainIntro.pcolumns){
		case 40:
			mprint.addtext(0, "IMP. NOMBRE LOCAL  NOMBRE FISCAL   PCT. ");
			break;
		case 42:
			
			mprint.addtext(0, "IMP. NOMBRE LOCAL   NOMBRE FISCAL    PCT. ");
			break;
		case 48:
			//123456789012345678901234567890123456789012345678
			
			mprint.addtext(0, "IMP.   NOMBRE LOCAL      NOMBRE FISCAL     PCT. ");
			break;	
		}

			
		mprintdoc.PrintSep();
		
		//tno tname tfname
		
		for (int i=0;i<lc.getCount();i++){
			
			aux1="";
			
			// A row is the tax number between spaces, then local name, fiscal name and percentage,
			// each right-aligned in its field; with a one-digit number and 40 columns that is 3 +
			// 12 + 11 + 1 + 13 = 40.
			aux3=" "+lc.getString(lc.getColumnIndex("tno"))+" ";
			
			switch (MainIntro.pcolumns){
			case 40:
				aux1="            ";
				break;
			case 42:
				aux1="             ";
				break;
			case 48:
				//123456789012345678901234567890123456789012345678
				
				aux1="                ";
				break;	
			}
			
			
			aux2=lc.getString(lc.getColumnIndex("tname"));
			
			// A longer name keeps its first characters; a shorter one is left-padded, so "VAT" in
			// the 12-character field gets 9 spaces.
			if (aux2.length()>aux1.length()){
				aux2=aux2.substring(0,aux1.length());
				aux3+=aux2;
			}
			else
			{
				aux3+=aux1.substring(0,aux1.length()-aux2.length())+aux2;
			}
			
			switch (MainIntro.pcolumns){
			case 40:
				aux1="           ";
				break;
			case 42:
				aux1="            ";
				break;
			case 48:
				//123456789012345678901234567890123456789012345678
				
				aux1="               ";
				break;	
			}
			
			
			aux2=lc.getString(lc.getColumnIndex("tfname"));
			
			if (aux2.length()>aux1.length()){
				aux2=aux2.substring(0,aux1.length());
				aux3+=aux2;
			}
			else
			{
				aux3+=aux1.substring(0,aux1.length()-aux2.length())+aux2;
			}
			
			// The percentage always has two decimals and a percent sign, e.g. 16 gives "16.00%",
			// right-aligned in 13 characters after a space at every width.
			aux2=""+nfnum.format(lc.getDouble(lc.getColumnIndex("tpct")))+"%";
			aux1="             ";
			if (aux2.length()>aux1.length()){
				aux2=aux2.substring(0,aux1.length());
				aux3+=" "+aux2;
			}
			else
			{
				aux3+=" "+aux1.substring(0,aux1.length()-aux2.length())+aux2;
			}
			
					
			mprint.addtext(0, aux3);
			lc.moveToNext();
			
		}
		
		mprintdoc.PrintSep();
		mprintdoc.AddFooter(pref);
		
		textView3.setText(mprint.canvasp);
		
	}
	
	public void OnClickRet(View v){
		mprint.clearcp();
		finish();
	}
	
	public void OnClickPrintPreview(View v){
		// Only a non-empty canvas is sent, using the preferences loaded by TaxesRepPrev; forcep is
		// static and shared by every Print instance.
		if (!mprint.canvasp.equals("")){
			mprint.forcep=true;
			mprint.cutpaper(this, pref,true);
		}
	}
	
	
	/**
	 * Returns the current date and time as yyyy-MM-dd HH:mm:ss, zero-padding the unpadded hour
	 * from the k pattern.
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
	
	public String addcurrDouble(Double val){
		
		return nf.format(val);
		
	}
	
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
