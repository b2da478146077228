/*
 * Prints a stock movement report for one item over a chosen date range and shows the printed text
 * on screen. The form layout takes a start and end date, which fill only from the date picker into
 * whichever date box has focus, plus an item code typed on the keyboard. Pressing print turns the
 * dates into day-start and day-end timestamps and calls PrintCardexRep. That method reads the item
 * and its moves through DBAdapter, builds fixed-width lines sized by MainIntro.pcolumns into
 * mprint, then swaps to the preview layout showing Print.canvasp. The preview buttons either
 * return to the form or call cutpaper with Print.forcep set.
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

import java.util.Calendar;
import java.util.Date;

public class CardexRep extends Activity {
	
	/**
	 * relativeLayout1 holds the input form and relativeLayout2 the report preview; PrintCardexRep
	 * and the return and preview handlers toggle them so only one is visible.
	 */
	RelativeLayout relativeLayout1, relativeLayout2;
	/**
	 * editText1 and editText2 hold the start and end dates as year-month-day text; editText3 holds
	 * the item code looked up in PrintCardexRep.
	 */
	EditText editText1, editText2, editText3;	
	InputMethodManager imm;

	TextView textView3;
	int salerepstep = 1;
	/**
	 * Built with this at field initialisation; PrintCardexRep opens it before each report and
	 * closes it afterwards.
	 */
	DBAdapter db = new DBAdapter(this);
	/**
	 * Set by the date listener to the picked dates, then overwritten by OnClickPrintRep with full
	 * from and to timestamps.
	 */
	String fecha1 = "", fecha2 = "";
	DatePicker datePicker1;
	Calendar c;
	
	DatePicker.OnDateChangedListener mydcl = null;
	/**
	 * nf prints money in US currency style, e.g. 12.5 gives $12.50; nfnum prints quantities and is
	 * fixed to two decimals in onCreate, e.g. 1234.5 gives 1,234.50.
	 */
	java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US);
	java.text.NumberFormat nfnum = java.text.NumberFormat.getNumberInstance(java.util.Locale.US);
	SharedPreferences pref;
	private Print mprint = new Print();
	private PrintDoc mprintdoc = new PrintDoc();

    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.cardexrep);
      
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);		
		
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
				    	
    	textView3 = (TextView) findViewById(R.id.textView3);
    	
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		
		// TYPE_NULL keeps the soft keyboard off the date boxes, so their text changes only through
		// the picker listener or code.
		editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
		
	    c = Calendar.getInstance();
	    
	    // Both dates start at today, taken as the first 11 characters of the formatted timestamp,
	    // so the text keeps the separating space.
	    editText1.setText(gfodate());
		editText2.setText(gfodate());
				
		mydcl = new DatePicker.OnDateChangedListener() {   
			public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {

				// The picker is shared by both date boxes, and the box that holds focus decides
				// which date it writes. DatePicker months run 0 to 11, hence the +1, and single
				// digits get a leading zero, so month index 2 and day 5 become 03 and 05.
				if (editText1.hasFocus()) {
					String day = "" + datePicker1.getDayOfMonth();
					String month = "" + (datePicker1.getMonth()+1);
					if(day.length() == 1) day = "0" + day;
					if(month.length() == 1) month = "0" + month;
					fecha1 = "" + datePicker1.getYear() + "-" + month + "-" + day;
					editText1.setText(fecha1);
				}
				
				if (editText2.hasFocus()) {
					String day = "" + datePicker1.getDayOfMonth();
					String month = "" + (datePicker1.getMonth()+1);
					if(day.length() == 1) day = "0" + day;
					if(month.length() == 1) month = "0" + month;
					fecha2 = "" + datePicker1.getYear() + "-" + month + "-" + day;
					editText2.setText(fecha2);
				}
							
			}
		};
		
		// The item code box is the only one typed into, so the keyboard is forced up while it has
		// focus and hidden when focus leaves.
		editText3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(editText3.getWindowToken(),0);				
				}					

			}});
		
		// The listener is attached here, and focus then goes to the code box, so moving the picker
		// before focusing a date box changes neither date.
		datePicker1.init(c.get(Calendar.YEAR), 
				 c.get(Calendar.MONTH),
				 c.get(Calendar.DAY_OF_MONTH), 
				 mydcl);
		editText3.requestFocus();
    }
    
	public void OnClickPrintRep(View view) {    	
    	// Extends the chosen days to whole days, from midnight on the start date to the last
    	// second of the end date.
    	fecha1 = "" + editText1.getText().toString() + " 00:00:00";
    	fecha2 = "" + editText2.getText().toString() + " 23:59:59";
    	
    	PrintCardexRep(fecha1, fecha2, true);
		
    }

  /**
   * f1 and f2 are the from and to timestamps; hf adds the stored header and footer lines. The code
   * must be 1 to 18 characters, otherwise only an error toast is shown.
   */
  public void PrintCardexRep(String f1, String f2, boolean hf){
		Double currinv, currinvp, saldou, saldop;
	  int i;
      if (editText3.getText().toString().length() >0 &&
          editText3.getText().toString().length() < 19){
          db.open();
          Cursor c1 = db.getItemmnluscod1(editText3.getText().toString());
          // An empty lookup means the code is unknown, so the report is skipped and a toast is
          // shown, but c1 and db are still closed below.
          if (c1.getCount() > 0) {
        	mprint.clearcp();
        	// invpos and invposcst are the item's current units and cost value; saldou and saldop
        	// start from them and become the running balances.
        	currinv = c1.getDouble(c1.getColumnIndex("invpos"));
        	currinvp = c1.getDouble(c1.getColumnIndex("invposcst"));

        	saldou = currinv;
        	saldop = currinvp;
        	
        	// Roll the current stock back to the starting date
        	Cursor c2 = db.gettotalsxcode(editText3.getText().toString(), f1);
        	// Every row returned for the code and f1 has its tcant and tcost taken off the
        	// balances; e.g. 50 units now with rows of 20 and 5 gives an opening 25 units.
        	if (c2.moveToFirst()) {
        		for (i=0; i < c2.getCount(); i++){
        			saldou = saldou - c2.getDouble(c2.getColumnIndex("tcant"));
        			saldop = saldop - c2.getDouble(c2.getColumnIndex("tcost"));
        			c2.moveToNext();
        		}
        	}
        	c2.close();
        	// This local c shadows the Calendar field c for the rest of the method and holds the
        	// item's moves between f1 and f2.
        	Cursor c = db.getmovesxcode(editText3.getText().toString(), f1, f2);
        						
    		pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
    		
			// hf governs only the stored header here and the footer near the end; separators and
			// titles always print.
			if (hf){
		        mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));	        
		        mprint.addtext(0, " ");
			}
	        mprintdoc.PrintSep();
    		mprint.addtext(1, getResources().getText(R.string.cardexxitem).toString());
	        mprintdoc.PrintSep();
    		mprint.addtext(0, "FECHA / HORA: " + gfdate());
	        mprintdoc.PrintSep();
    		mprint.addtext(0, "DE LA FECHA/HORA: " + f1);
    		mprint.addtext(0, " A LA FECHA/HORA: " + f2);
    		mprintdoc.PrintSep();
    		
    		switch(MainIntro.pcolumns) {
    		case 40: 
	    		// The description is cut so that "DESC.:" (6 characters) plus the text fits one
	    		// line: 34, 36 or 42 characters for 40, 42 or 48 columns. Any other width prints
	    		// no description line.
	    		if (c1.getString(c1.getColumnIndex("descripcion")).length() <= 34)
	        		mprint.addtext(0, "DESC.:" + c1.getString(c1.getColumnIndex("descripcion")));
	    		else
	        		mprint.addtext(0, "DESC.:" + c1.getString(c1.getColumnIndex("descripcion")).substring(0,34));
    			break;
    		case 42: 
	    		if (c1.getString(c1.getColumnIndex("descripcion")).length() <= 36)
	        		mprint.addtext(0, "DESC.:" + c1.getString(c1.getColumnIndex("descripcion")));
	    		else
	        		mprint.addtext(0, "DESC.:" + c1.getString(c1.getColumnIndex("descripcion")).substring(0,36));
    			break;
    		case 48: 
	    		if (c1.getString(c1.getColumnIndex("descripcion")).length() <= 42)
	        		mprint.addtext(0, "DESC.:" + c1.getString(c1.getColumnIndex("descripcion")));
	    		else
	        		mprint.addtext(0, "DESC.:" + c1.getString(c1.getColumnIndex("descripcion")).substring(0,42));
    			break;
    		}
    		
    		mprint.addtext(0, "CODIGO:" + c1.getString(c1.getColumnIndex("codigo")));
    		// Shows both the current stock and the rolled-back opening stock, each as units and as
    		// currency value.
    		mprint.addtext(0, "INV. ACT.  UNIDS.:" + nfnum.format(currinv) + "  VALOR:" + addcurrDouble(currinvp));
    		mprint.addtext(0, "INV. INIC. UNIDS.:" + nfnum.format(saldou) + "  VALOR:" + addcurrDouble(saldop));
	        mprintdoc.PrintSep();

    		// The two header rows are hand-spaced to match the pad widths used in each data line
    		// below; a width other than 40, 42 or 48 gets no header.
    		switch(MainIntro.pcolumns) {
    		case 40: 
    			mprint.addtext(0, "  FECHA     ENTRADAS  SALIDAS    SALDO  ");
    			mprint.addtext(0, "  REF.         $         $         $    ");
    			break;
    		case 42: 
    			mprint.addtext(0, "  FECHA     ENTRADAS    SALIDAS    SALDO  ");
    			mprint.addtext(0, "  REF.         $           $         $    ");
    			break;
    		case 48: 
    			mprint.addtext(0, "  FECHA      ENTRADAS      SALIDAS      SALDO   ");
    			mprint.addtext(0, "  REF.          $             $           $     ");
    			break;
    		}

        	String aux1, aux2, aux3;
	        mprintdoc.PrintSep();
        	// Each move prints two lines and a row of dots: date, quantity and running unit
        	// balance, then type, reference, amount and running value.
        	for (i=0; i < c.getCount(); i++){
        		
        		// The first 11 characters of the stored date start the first line.
        		aux3 = c.getString(c.getColumnIndex("date")).substring(0,11);
        		// aux2 is a blank template whose length is the column width: 9, 9 or 11 for
        		// quantities, and 13 if the width matches no case.
        		aux2 = "             ";
        		switch(MainIntro.pcolumns) {
        		case 40: aux2 = "         "; break;
        		case 42: aux2 = "         "; break;
        		case 48: aux2 = "           "; break;
        		}

        		aux1 = "" + nfnum.format(c.getDouble(c.getColumnIndex("cant")));
            	// Right-aligns aux1 in that width by keeping just enough leading blanks; text as
            	// long or longer is cut to the width. Example: width 9 and "1,234.50" (8
            	// characters) gives one space, then the number.
            	if (aux1.length() < aux2.length())
                   aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
                else
                   aux2 = aux1.substring(0,aux2.length());

            	// Negative quantities and type 1 moves go in the outgoing column, after a 10 or 12
            	// space gap; all others go in the incoming column with the gap after them.
            	if (c.getDouble(c.getColumnIndex("cant")) < 0 ||  
            			c.getString(c.getColumnIndex("typot")).equals("1") ) {
            		switch(MainIntro.pcolumns) {
            		case 40: 
            			aux3 = aux3 + "          " + aux2 + " ";
            			break;
            		case 42: 
            			aux3 = aux3 + "          " + aux2 + " ";
            			break;
            		case 48: 
            			aux3 = aux3 + "            " + aux2 + " ";
            			break;
            		}
            	} else {
            		switch(MainIntro.pcolumns) {
            		case 40: 
            			aux3 = aux3 + aux2 + "          " + " ";
            			break;
            		case 42: 
            			aux3 = aux3 + aux2 + "          " + " ";
            			break;
            		case 48: 
            			aux3 = aux3 + aux2 + "            " + " ";
            			break;
            		}
            	}
    		
        		// Type 1 lowers the unit and value balances by the move's cant and amount, types 2
        		// and 3 raise them, and any other type leaves them unchanged, though its line
        		// still prints.
        		switch(c.getInt(c.getColumnIndex("typot"))) {
        		case 1: 
        			saldou = saldou - c.getDouble(c.getColumnIndex("cant"));
        			saldop = saldop - c.getDouble(c.getColumnIndex("amount"));
		     		break;
        		case 2: 
        			saldou = saldou + c.getDouble(c.getColumnIndex("cant"));
        			saldop = saldop + c.getDouble(c.getColumnIndex("amount")); 
        			break;
        		case 3:
        			saldou = saldou + c.getDouble(c.getColumnIndex("cant"));
        			saldop = saldop + c.getDouble(c.getColumnIndex("amount")); 
        			break;
        		}
        		
        		// The balance column is 9, 11 or 13 characters, wider than the quantity column for
        		// 42 and 48 columns.
        		switch(MainIntro.pcolumns) {
        		case 40: 
        			aux2 = "         ";
        			break;
        		case 42: 
        			aux2 = "           ";
        			break;
        		case 48: 
        			aux2 = "             ";
        			break;
        		}
        		aux1 = "" + nfnum.format(saldou);
            	if (aux1.length() < aux2.length())
                   aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
                else
                   aux2 = aux1.substring(0,aux2.length());
            	
        		aux3 = aux3 + aux2;
         		mprint.addtext(0, aux3);
        		
        		aux3 = "";
            	// The second line starts with TV:, TC: or TA: for type 1, 2 or 3, and with nothing
            	// for any other type.
            	switch(c.getInt(c.getColumnIndex("typot"))) {
                case 1: 
               		aux3 = "TV:";
              		break;
                case 2: 
               		aux3 = "TC:";
             		break;
                case 3:
               		aux3 = "TA:";
              		break;
              	}
            	// tino is right-aligned in 7 characters the same way, and cut to its first 7 if
            	// longer.
            	aux1 = "       ";
            	if (c.getString(c.getColumnIndex("tino")).length() > aux1.length())
            		aux2 = c.getString(c.getColumnIndex("tino")).substring(0,aux1.length());
            	else
            		aux2 = aux1.substring(0,aux1.length()-c.getString(c.getColumnIndex("tino")).length())
            					.concat(c.getString(c.getColumnIndex("tino")));
            	
        		aux3 = aux3 + aux2 + " ";
               	
        		aux2 = "             ";
        		switch(MainIntro.pcolumns) {
        		case 40: aux2 = "         "; break;
        		case 42: aux2 = "         "; break;
        		case 48: aux2 = "           "; break;
        		}

        		// The move's amount, formatted as currency, goes in the same incoming or outgoing
        		// column as its quantity above.
        		aux1 = addcurrDouble(c.getDouble(c.getColumnIndex("amount")));
            	if (aux1.length() < aux2.length())
                   aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
                else
                   aux2 = aux1.substring(0,aux2.length());
            	
            	if (c.getDouble(c.getColumnIndex("cant")) < 0 ||  
            			c.getString(c.getColumnIndex("typot")).equals("1") ) {
            		switch(MainIntro.pcolumns) {
            		case 40: 
            			aux3 = aux3 + "          " + aux2 + " ";
            			break;
            		case 42: 
            			aux3 = aux3 + "          " + aux2 + " ";
            			break;
            		case 48: 
            			aux3 = aux3 + "            " + aux2 + " ";
            			break;
            		}
            	} else {
            		switch(MainIntro.pcolumns) {
            		case 40: 
            			aux3 = aux3 + aux2 + "          " + " ";
            			break;
            		case 42: 
            			aux3 = aux3 + aux2 + "          " + " ";
            			break;
            		case 48: 
            			aux3 = aux3 + aux2 + "            " + " ";
            			break;
            		}
            	}
            	
        		switch(MainIntro.pcolumns) {
        		case 40: 
        			aux2 = "         ";
        			break;
        		case 42: 
        			aux2 = "           ";
        			break;
        		case 48: 
        			aux2 = "             ";
        			break;
        		}

        		// The running value balance closes the second line.
        		aux1 = addcurrDouble(saldop);
            	if (aux1.length() < aux2.length())
                   aux2 = aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
                else
                   aux2 = aux1.substring(0,aux2.length());
            	
        		aux3 = aux3 + aux2;
         		mprint.addtext(0, aux3);

         		// A full-width row of dots separates one move from the next.
         		mprint.addtext(1, FillStr("."));
        		c.moveToNext();
        	}
        	mprintdoc.PrintSep();
    		mprint.addtext(0, getResources().getText(R.string.cardexlegends1).toString() );
    		mprint.addtext(0, getResources().getText(R.string.cardexlegends2).toString() );

			// The footer and four blank lines are added only with hf, before the buffer is
			// printed.
			if (hf){
		        mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
		        mprint.addtext(0, " ");
		        mprint.addtext(0, " ");
		        mprint.addtext(0, " ");
		        mprint.addtext(0, " ");
			}

	        // After printing, the layouts swap and the preview shows the static Print.canvasp
	        // text.
	        mprint.printbl(4);
	        
	        relativeLayout1.setVisibility(View.GONE);
	        relativeLayout2.setVisibility(View.VISIBLE);
	        textView3.setText(Print.canvasp);
	        c.close();
          }    else {
        	  Toastforapp.toastNow(
        			  getResources().getText(R.string.itemnotfound).toString(),
        			  getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.negativeface,R.raw.beep10);    	  
	      }
          // Closed on both the found and not-found paths, and the database is closed after it.
          c1.close();
          db.close();
       } else {
    	   Toastforapp.toastNow(
    			   getResources().getText(R.string.errorcodelen).toString(),
    			   getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.negativeface,R.raw.beep10);
       }
    }
  
  /**
   * Hides the keyboard opened for the code box before closing the activity.
   */
  public void OnClickRet(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText3.getWindowToken(),0);
	  finish();
  }
  
  /**
   * Returns from the preview to the form and clears the shown report text.
   */
  public void OnClickRet2(View view) {
      relativeLayout1.setVisibility(View.VISIBLE);
      relativeLayout2.setVisibility(View.GONE);
	  textView3.setText("");
  }
  
  /**
   * Sets the static Print.forcep flag before calling cutpaper, then returns to the form.
   */
  public void OnClickPrintPreview(View view) {  
		pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		
        relativeLayout1.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.GONE);
        
		Print.forcep = true;
        mprint.cutpaper(this, pref, true);

        textView3.setText("");
  }
  
  /**
   * Today's date as the first 11 characters of yyyy-MM-dd k:mm:ss, which is the date plus the
   * following space.
   */
  public String gfodate(){
	  String fecha;
	   
	  String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
	  fecha = mydate.substring(0,11);
	  
	  return fecha;
  }

  /**
   * k gives hours 1 to 24 without a leading zero, so the time is split out and each part padded;
   * e.g. 9:05:07 becomes 09:05:07 after the date part, which already ends in the space.
   */
  public String gfdate(){
	  String fecha, time, hora, minuto, segundo;
	  
	  String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
	  fecha = mydate.substring(0,11);
      String[] fechahora = mydate.split("\\ ");
	  time = fechahora[1];
	  String[] tiempo = time.split("\\:");
	  hora = tiempo[0];
	  minuto = tiempo[1];
	  segundo = tiempo[2];
	  if (hora.length() == 1) hora = "0" + hora; 
	  if (minuto.length() == 1) minuto = "0" + minuto; 
	  if (segundo.length() == 1) segundo = "0" + segundo; 
	  
	  return (fecha+hora+":"+minuto+":"+segundo);
  }

  /**
   * Formats through the shared nf currency formatter.
   */
  public String addcurrDouble(Double val){
	  return (nf.format(val));
  }
  
  /**
   * Repeats filler MainIntro.pcolumns times, so a one-character filler makes a full printer line;
   * zero columns give an empty string.
   */
  private String FillStr(String filler){
      String work1 = "";
      int i;

      for (i=0; i<MainIntro.pcolumns; i++) 
      	work1 = work1 + filler;
      return work1;
  }
  
}
