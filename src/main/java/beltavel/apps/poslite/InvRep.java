/*
 * Builds an inventory report as printable text, shows it on screen and can send it to the printer.
 * onCreate loads the item rows from DBAdapter, and when there is at least one, InvRepPrev lays
 * each row out in two fixed-width report lines. Their width follows MainIntro.pcolumns (40, 42 or
 * 48 characters), and a line of quantity and cost totals comes last. The text builds up in the
 * shared Print buffer and is copied from Print.canvasp into textView3. The cursor lc is opened and
 * closed in onCreate around the InvRepPrev call, which reads it from the first row.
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

public class InvRep extends Activity {
	Cursor lc;
	DBAdapter db = new DBAdapter(this);
	SharedPreferences pref;
	TextView textView3;
	private Print mprint = new Print();
	private PrintDoc mprintdoc = new PrintDoc();

    private NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * Running sums of quantity and cost over the rows actually printed.
	 */
	Double total = 0.0, totalcst=0.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invrep);
		
		textView3 = (TextView) findViewById(R.id.textView3);
		// Quantities always show two decimals, so 3 prints as 3.00.
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);

        db.open();
        lc = db.getAllItemsmnlus1();
        // The report is built only when the query returns a row, and moveToFirst leaves the cursor
        // on the row that InvRepPrev reads first.
        if (lc.moveToFirst())
            InvRepPrev();
        lc.close();
        db.close();
	}
	
	public void InvRepPrev() {		

		pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
        // Empties the shared print buffer so the report starts fresh.
        mprint.clearcp();
        // Width of the code field on the second report line; the default is 13.
        int codigo = checkint(pref.getString("charscode", "13"));
        
        // Capped at the padding length used for that width (14, 16 or 22), so substring(0, codigo)
        // later stays inside the padding.
        switch (MainIntro.pcolumns) {
        case -1:
      	  break;
        case 40:
      	  if (codigo > 14) codigo = 14;
      	  break;
        case 42:
      	  if (codigo > 16) codigo = 16;
      	  break;
        case 48:
      	  if (codigo > 22) codigo = 22;
      	  break;
        }
        
        mprint.addtext(1,pref.getString("printerhdr", "ENCABEZADO"));
        mprint.addtext(0," ");
  	    mprintdoc.PrintSep();
    	mprint.addtext(1, getResources().getText(R.string.invreport).toString());
  	    mprintdoc.PrintSep();
 	    mprint.addtext(0,getResources().getText(R.string.datetime).toString()+gfdate());
  	    mprintdoc.PrintSep();
  	    
        switch (MainIntro.pcolumns) {
        case -1:
      	  break;
        case 40:
     	    mprint.addtext(0,"DESCRIPCION                        DEPTO");
			mprint.addtext(0,"CODIGO             EXISTENCIA      COSTO");
      	  break;
        case 42:
     	    mprint.addtext(0,"  DESCRIPCION                        DEPTO");
			mprint.addtext(0,"  CODIGO             EXISTENCIA      COSTO");
      	  break;
        case 48:
     	    mprint.addtext(0,"  DESCRIPCION                             DEPTO ");
			mprint.addtext(0,"  CODIGO                  EXISTENCIA      COSTO ");
      	  break;
        }
		    
  	    mprintdoc.PrintSep();
  	    
  	    String aux3;
        for (int i=0; i<lc.getCount(); i++) {
      	  // A row is skipped only when ignore_z_reps is on and its quantity invpos is zero.
      	  // Skipped rows add nothing to the totals.
      	  if (!pref.getBoolean("ignore_z_reps",false)||lc.getDouble(lc.getColumnIndex("invpos"))!=0) {
      	  
      	  // line 1: description padded to the column width
      	  String aux1 = "                                             ";
          switch (MainIntro.pcolumns) {
              case -1:
            	  break;
              case 40:
            	  aux1 = "                                     ";
            	  break;
              case 42:
            	  aux1 = "                                       ";
            	  break;
              case 48:
            	  aux1 = "                                             ";
            	  break;
          }
          	
          String aux2 = lc.getString(lc.getColumnIndex("descripcion"));
          
	      // Descriptions that fill the field are cut to one less than its width, plus a space.
	      // Shorter ones are padded with spaces to the width. At 40 columns the field is 37 wide,
	      // so LECHE gets 32 spaces.
	      if (aux2.length()>=aux1.length()) {
			 aux2 = aux2.substring(0, aux1.length()-1) + " ";
		  } else {
			 aux2 = aux2 + aux1.substring(0, aux1.length()-aux2.length());
		  }
		  
		  // 000 depto
      	  aux1 = "000";
      	  aux3 = lc.getString(lc.getColumnIndex("depto"));
      	  // The department is left-padded with zeros to three digits, so 7 becomes 007. That
      	  // brings the line to 37+3=40 at 40 columns.
      	  aux2 = aux2 + aux1.substring(0,3-aux3.length())+aux3;
      	  
		  mprint.addtext(0,aux2);
		  //linea 2 codigo inventario costo
		  aux3 = "                      ";
		  switch (MainIntro.pcolumns) {
		      case -1:
		    	  break;
		      case 40:
				aux3 = "              ";
		        break;
		      case 42:
				aux3 = "                ";
		        break;
		      case 48:
				aux3 = "                      ";
		        break;
		  }

		  aux2 = aux3;
	      // aux2 becomes a blank field of codigo characters. A longer code keeps its first codigo
	      // characters, and a shorter one is right-aligned in the field.
	      aux2 = aux2.substring(0,codigo);
	      aux1 = lc.getString(lc.getColumnIndex("codigo"));
	      if (aux1.length()>=aux2.length()) {
			 aux2 = aux1.substring(0, aux2.length());
		  } else {
			 aux1 = aux2.substring(0, aux2.length()-aux1.length()).concat(aux1);
        	 aux2 = aux1;
		  }
	      
      	  // The code field is then right-aligned within the pad width. At 40 columns with codigo
      	  // 13 and code 12345, 8 spaces plus 12345 make 13, one leading space makes 14, and the
      	  // trailing space makes 15.
      	  aux3 = aux3.substring(0,aux3.length()-aux2.length()).concat(aux2);
      	  aux3 = aux3+" ";
      		
      	  aux2 = "            ";
          aux1 = ""+nfnum.format(lc.getDouble(lc.getColumnIndex("invpos")));
          // Quantity is right-aligned in 12 characters and cost in 12 after a space, so the line
          // is 15+12+1+12=40 at 40 columns; 42 and 48 add up the same way.
          aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
          
      	  aux3 = aux3+aux2+" ";
      		
      	  aux2 = "            ";
          aux1 = addcurrDouble(lc.getDouble(lc.getColumnIndex("invposcst")));
          aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
          
      	  aux3 = aux3+aux2;
      		
		  mprint.addtext(0,aux3);
		  mprintdoc.PrintSep();
        
  	        total = total+lc.getDouble(lc.getColumnIndex("invpos"));
  	        totalcst = totalcst+lc.getDouble(lc.getColumnIndex("invposcst"));
	      }
          // Advances for every row, printed or skipped, so each row is visited once.
          lc.moveToNext();
	    }
	      // Total line: a label of 15, 17 or 23 characters, the quantity in 10, a space, and the
	      // cost in 14, matching the 40, 42 and 48 widths.
	      aux3 = "";
          switch (MainIntro.pcolumns) {
              case -1:
            	  break;
              case 40:
      	        aux3 = "   TOTAL       ";
      		    break;
              case 42:
      	        aux3 = "     TOTAL       ";
      		   	break;
              case 48:
      	        aux3 = "     TOTAL             ";
      		    break;
          }
          String aux2 = "          ";
	      String aux1 = ""+nfnum.format(total);
          aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
      	  aux3 = aux3+aux2+" ";
      		
      	  aux2 = "              ";
          aux1 = addcurrDouble(totalcst);
          aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
          
      	  aux3 = aux3+aux2;
		  mprint.addtext(0,aux3);
    	mprintdoc.PrintSep();
    	mprint.printbl(4);

		  // Shows the text built up in the Print buffer.
		  textView3.setText(Print.canvasp);
  	    }
	
	
  public void OnClickRet(View v) {
	  // Clears the shared buffer so the next report does not begin with this one's text.
	  mprint.clearcp();
	  finish();
  }

  public void OnClickPrintPreview(View v) {
	  pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
	  Print.forcep = true;
	  mprint.cutpaper(this,pref,true);
  }
	  
  public String gfdate() {
	  String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
  	  // The first 11 characters keep the date and its trailing space.
  	  String fecha = mydate.substring(0,11);
  	  String time = mydate.split("\\ ")[1];
  	  String hora = time.split("\\:")[0];
  	  String minuto = time.split("\\:")[1];
  	  String segundo = time.split("\\:")[2];
  	  // Hour, minute and second are each zero-padded to two digits, so 9:05:07 becomes 09:05:07.
  	  if (hora.length()==1) hora = "0"+hora;
  	  if (minuto.length()==1) minuto = "0"+minuto;
  	  if (segundo.length()==1) segundo = "0"+segundo;
  	  mydate = fecha+hora+":"+minuto+":"+segundo;
  	  return mydate;
  }

  public String addcurrDouble(Double val) {
    	return nf.format(val);
  }	

  public int checkint(String myns) {
      int myNum = 0;
      // Turning commas into dots makes any decimal fail parseInt, so non-integer or empty text
      // gives 0.
      myns = myns.replace(',', '.');
      try {
          myNum = Integer.parseInt(myns);
        } catch (NumberFormatException nfe) {
            myNum = 0;
      }
      return myNum;
  }

}
