/*
 * An Android activity that lets the user pick a start and end date, then builds and previews a
 * text report of the records that db.getcortezbydate returns for that range. Each record produces
 * lines of sales, cancellation and purchase counts and amounts, then rows for collected and paid
 * tax and a credit-purchase line. Running totals across records are printed at the end. Every line
 * goes into the shared Print buffer (mprint), laid out for the width in MainIntro.pcolumns (40, 42
 * or 48). After the report is built, the date-entry layout is hidden and the preview layout shows
 * Print.canvasp; the button handlers return to date entry, start printing or close the screen.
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

/**
 * Uses two overlapping layouts: relativeLayout1 holds the date fields and picker, and
 * relativeLayout2 holds the report preview in textView3. Only one of them is visible at a time.
 */
public class CortezRep extends Activity {

	
	int salerepstep = 1;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	EditText editText1;
	EditText editText2;
	TextView textView3;
	SharedPreferences pref;
	/**
	 * Created with this activity as its context. PrintSalesRep opens it at the start of each
	 * report and closes it at the end, on both the data branch and the empty branch.
	 */
	DBAdapter db = new DBAdapter(this);
	Calendar c;

	InputMethodManager imm;

	/**
	 * Hold the range typed by the picker as "yyyy-MM-dd". OnClickPrintRep overwrites them with
	 * time suffixes appended before passing them on.
	 */
	String fecha1 = "";
	String fecha2 = "";
	/**
	 * Kept as a field so the taxes cursor from the last record is still open after the record
	 * loop, where the grand tax totals read it again. It is closed before each requery and after
	 * the report is done.
	 */
	Cursor lc;

	DatePicker datePicker1;

	/**
	 * Assigned in onCreate and passed to datePicker1.init, so it runs on every date change after
	 * the picker is set up.
	 */
	DatePicker.OnDateChangedListener mydcl = null;
    /**
     * Formats amounts as US currency, for example 1234.5 becomes "$1,234.50". Every amount column
     * in the report is built from this string, so its length decides the padding.
     */
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    /**
     * Set to exactly two fraction digits in onCreate.
     */
    NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);

	/**
	 * mprint collects the report lines and its buffer is cleared before each report and when
	 * leaving the preview. mprintdoc provides the separator and fill lines added between sections.
	 */
	private Print mprint = new Print();
	private PrintDoc mprintdoc = new PrintDoc();			

	
	
  @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.cortezrep);

      relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
      relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
      editText1 = (EditText)findViewById(R.id.editText1);
      editText2 = (EditText)findViewById(R.id.editText2);
      textView3 = (TextView)findViewById(R.id.textView3);
      datePicker1=(DatePicker)findViewById(R.id.datePicker1);
      // Setting both minimum and maximum to 2 makes nfnum always show two decimals, for example 3
      // becomes "3.00".
      nfnum.setMaximumFractionDigits(2);
      nfnum.setMinimumFractionDigits(2);
      // TYPE_NULL keeps the soft keyboard from editing these fields, so their text changes only
      // through the date picker listener below.
      editText1.setInputType(InputType.TYPE_NULL);
      editText2.setInputType(InputType.TYPE_NULL);

      // Current date and time, used only to seed the picker's initial year, month and day.
      this.c = Calendar.getInstance();

      // Both fields start at today's date as returned by gfodate, which includes the trailing
      // space that follows the date.
      editText1.setText(gfodate());
      editText2.setText(gfodate());

      // the date picker writes into whichever date field has focus
      mydcl = new DatePicker.OnDateChangedListener() {

  		@Override
  		public void onDateChanged(DatePicker dp, int newYear, int newMonth,
  				int newDay) {
  			// Reads the picker itself rather than the callback arguments. The month comes back
  			// zero-based, so 1 is added, and single digits are padded: month index 2 becomes "03"
  			// and day 5 becomes "05".
  			if(editText1.hasFocus()) {
  	      	   String tday = "" + datePicker1.getDayOfMonth();
  	      	   String tmonth = "" + (datePicker1.getMonth() + 1);
  	      	   if (tday.length() == 1) {
  	      		   tday = "0"+tday;
  	      	   }
  	      	   if (tmonth.length() == 1) {
  	      		  tmonth = "0"+tmonth;
  	      	   }

  	      	   fecha1 = datePicker1.getYear() + "-" + tmonth + "-" + tday;
  	      	   editText1.setText(fecha1);

  			} else {
  	      	   String tday = "" + datePicker1.getDayOfMonth();
  	      	   String tmonth = "" + (datePicker1.getMonth() + 1);
  	      	   if (tday.length() == 1) {
  	      		   tday = "0"+tday;
  	      	   }
  	      	   if (tmonth.length() == 1) {
  	      		  tmonth = "0"+tmonth;
  	      	   }

  	      	   fecha2 = datePicker1.getYear() + "-" + tmonth + "-" + tday;
  	      	   editText2.setText(fecha2);

  			}
  		}
  		};
  		
  		// Calendar.MONTH is zero-based, as DatePicker expects, so the value is passed unchanged.
  		// Passing mydcl here is what attaches the listener.
  		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), mydcl);
  		
      // Focusing the start field first means the first picker change fills the start date.
      editText1.requestFocus();

  	editText1.requestFocus();
      

      
    }
  
  /**
   * Widens the chosen days to their first and last second, so records on both end days fall inside
   * the range. Passes ph=true so the header and footer from preferences are printed.
   */
  public void OnClickPrintRep(View v) {
	  
	  // These assign the activity fields, which the parameters of PrintSalesRep then shadow.
	  fecha1 = editText1.getText().toString()+" 00:00:00";
	  fecha2 = editText2.getText().toString()+" 23:59:59";
		PrintSalesRep(fecha1, fecha2, true);
  }
	
  /**
   * Runs one query for the date range and, if it returns rows, writes a header, four lines per
   * record, per-tax collected and paid sections, and a credit-purchase line into mprint. It then
   * writes grand totals, prints, and switches to the preview layout. ph controls only the header
   * and footer text. With zero rows it shows a toast and prints nothing.
   */
  public void PrintSalesRep(String fecha1, String fecha2, boolean ph) {
		String aux1 = "";
		String aux2 = "";
		String aux3 = "";
		// auxtot2 and auxtot3 total the collected and paid tax over all records. The arrays hold
		// per-tax totals by row position, with nine positions. auxpctot sums credit purchases. pt
		// records whether any named tax row was printed in the current section.
		Double auxtot2 = 0.00;
		Double auxgtot[] = new Double[9];
		Double auxttot[] = new Double[9];
		Double auxtot3 = 0.00;
		Double auxgtotp[] = new Double[9];
		Double auxttotp[] = new Double[9];
		Double auxpctot = 0.00;
		boolean pt = false;
		
		// Arrays of Double start as nulls, so each slot must be set to 0.00 before the += below,
		// or unboxing would throw a NullPointerException.
		for (int i=0;i<9;i++) {
			auxgtot[i] = 0.00;
			auxttot[i] = 0.00;
		}
		for (int i=0;i<9;i++) {
			auxgtotp[i] = 0.00;
			auxttotp[i] = 0.00;
		}
		
		// Running counts and amounts over all records, printed in the totals block after the loop.
		int tcanctr = 0;
		int tvtactr = 0;
		int tpurctr = 0;
		int tpurcctr = 0;
		int tnosalesctr = 0;
		Double tcan = 0.00;
		Double tvta = 0.00;
		Double tpur = 0.00;
		Double tpurc = 0.00;
		
  	  db.open();

      Cursor c = db.getcortezbydate(fecha1, fecha2);
      // getCount of zero sends control to the toast branch. The cursor and database are still
      // closed afterwards.
      if (c.getCount() != 0) {

		  // Clears lines left from an earlier report so the preview and the printout contain only
		  // this one.
		  mprint.clearcp();
          // Read here and reused for the footer, so pref is set before the footer is written.
          pref  = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);


          if (ph) {
            mprint.addtext(1,pref.getString("printerhdr", "ENCABEZADO"));
            mprint.addtext(0, " ");
          }
            
            
            mprintdoc.PrintSep();
            mprint.addtext(1,getResources().getText(R.string.closingz).toString());
            mprintdoc.PrintSep();
            mprint.addtext(0,"FECHA / HORA: "+gfdate());
            
            mprintdoc.PrintSep();
            mprint.addtext(0,"DE LA FECHA/HORA: "+fecha1);
            mprint.addtext(0,  " A LA FECHA/HORA: "+fecha2);
            mprintdoc.PrintSep();
            // The column-heading block has a case only for widths 40, 42 and 48. Any other width
            // prints no heading and, below, leaves aux3 empty for each record line.
            switch (MainIntro.pcolumns) {
            case 40:
              mprint.addtext(0, "Z NO.     FECHA           VENTAS        ");
              mprint.addtext(0, "TDA       NO VENT         CANCEL        ");
              mprint.addtext(0, "                          COMPRAS       ");
              mprint.addtext(0, "                         CANCEL C.      ");
              mprint.addtext(0, "IMPUESTO      GRAVABLE      IMP. COBRADO");
              mprint.addtext(0, "   :             :                :     ");
              mprint.addtext(0, "   :             :                :     ");
              mprint.addtext(0, "IMPUESTO      GRAVABLE      IMP. PAGADOS");
              break;
            case 42:
              mprint.addtext(0, " Z NO.      FECHA           VENTAS        ");
              mprint.addtext(0, " TDA        NO VENT         CANCEL        ");
              mprint.addtext(0, "                            COMPRAS       ");
              mprint.addtext(0, "                           CANCEL C.      ");
              mprint.addtext(0, "  IMPUESTO      GRAVABLE      IMP. COBRADO");
              mprint.addtext(0, "     :             :                :     ");
              mprint.addtext(0, "     :             :                :     ");            
              mprint.addtext(0, "  IMPUESTO      GRAVABLE      IMP. PAGADOS");
              break;
            case 48:
              mprint.addtext(0, " Z NO.       FECHA                VENTAS        ");
              mprint.addtext(0, " TDA        NO VENTA              CANCEL        ");
              mprint.addtext(0, "                                  COMPRAS       ");
              mprint.addtext(0, "                                 CANCEL C.      ");
              mprint.addtext(0, "     IMPUESTO         GRAVABLE      IMP. COBRADO");
              mprint.addtext(0, "        :                :                :     ");
              mprint.addtext(0, "        :                :                :     ");            
              mprint.addtext(0, "     IMPUESTO         GRAVABLE      IMP. PAGADOS");
            break;
            }
            mprintdoc.PrintSep();

     
        // The cursor moves forward with moveToNext at the end of each pass, and the loop runs
        // getCount times.
        for (int i = 0; i<c.getCount(); i++) {
          
          aux3 = "";
          // Right-aligns each field by taking leading blanks from a blank string of the field
          // width: zno "7" in a 4-wide field gives substring(0, 3) plus "7", which is "   7". A
          // value longer than its blank string makes substring throw, so every field must fit its
          // width.
          switch (MainIntro.pcolumns) {
          case 40:
            aux1 = "    ";
            aux2 = c.getString(c.getColumnIndex("zno"));
            aux3 = aux1.substring(0, aux1.length()-aux2.length()) + aux2;
            // Only the first 16 characters of datiz are kept at widths 40 and 42. The 48-column
            // case prints the whole value.
            aux3 = aux3 + " "+c.getString(c.getColumnIndex("datiz")).substring(0, 16);
            aux1 = "    ";
            aux2 = c.getString(c.getColumnIndex("vtactr"));
            aux3 = aux3 + " " + aux1.substring(0, aux1.length()-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("vtatot")));
            aux3 = aux3 + " " + aux1.substring(0, aux1.length()-aux2.length()) + aux2;
            break;
          case 42:
            aux1 = "      ";
            aux2 = c.getString(c.getColumnIndex("zno"));
            aux3 = aux1.substring(0, 6-aux2.length()) + aux2;
            aux3 = aux3 + " "+c.getString(c.getColumnIndex("datiz")).substring(0, 16);
            aux1 = "    ";
            aux2 = c.getString(c.getColumnIndex("vtactr"));
            aux3 = aux3 + " " + aux1.substring(0, 4-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("vtatot")));
            aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 48:
            aux1 = "      ";
            aux2 = c.getString(c.getColumnIndex("zno"));
            aux3 = aux1.substring(0, 6-aux2.length()) + aux2;
            aux3 = aux3 + " "+c.getString(c.getColumnIndex("datiz"));
            aux1 = "     ";
            aux2 = c.getString(c.getColumnIndex("vtactr"));
            aux3 = aux3 + "  " + aux1.substring(0, 5-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("vtatot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          }
          mprint.addtext(0, aux3);
          // Second record line: store, no-sale count, cancellation count and cancellation amount.
          switch (MainIntro.pcolumns) {
          case 40:
            aux1 = "    ";
            aux2 = c.getString(c.getColumnIndex("storez"));
            aux3 = aux1.substring(0, 4-aux2.length()) + aux2;
            aux1 = "         ";
            aux2 = c.getString(c.getColumnIndex("znosales"));
            aux3 = aux3 + " " + aux1.substring(0, 9-aux2.length()) + aux2;
            aux1 = "         ";
            aux2 = c.getString(c.getColumnIndex("canctr"));
            aux3 = aux3 + "  " + aux1.substring(0, 9-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("cantot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 42:
            aux1 = "    ";
            aux2 = c.getString(c.getColumnIndex("storez"));
            aux3 = aux1.substring(0, 4-aux2.length()) + aux2;
            aux1 = "          ";
            aux2 = c.getString(c.getColumnIndex("znosales"));
            aux3 = aux3 + " " + aux1.substring(0, 10-aux2.length()) + aux2;
            aux1 = "          ";
            aux2 = c.getString(c.getColumnIndex("canctr"));
            aux3 = aux3 + "  " + aux1.substring(0, 10-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("cantot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 48:
            aux1 = "    ";
            aux2 = c.getString(c.getColumnIndex("storez"));
            aux3 = aux1.substring(0, 4-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = c.getString(c.getColumnIndex("znosales"));
            aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = c.getString(c.getColumnIndex("canctr"));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("cantot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          }
          mprint.addtext(0, aux3);
          // Third record line: purchase count and amount, right-aligned under the purchase
          // heading.
          switch (MainIntro.pcolumns) {
          case 40:
            aux1 = "                         ";
            aux2 = c.getString(c.getColumnIndex("purctr"));
            aux3 = aux1.substring(0, 25-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("purtot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 42:
            aux1 = "                           ";
            aux2 = c.getString(c.getColumnIndex("purctr"));
            aux3 = aux1.substring(0, 27-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("purtot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 48:
            aux1 = "                                 ";
            aux2 = c.getString(c.getColumnIndex("purctr"));
            aux3 = aux1.substring(0, 33-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("purtot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          }
          mprint.addtext(0, aux3);


          // Fourth record line: purchase-cancellation count and amount, laid out the same way as
          // the purchase line.
          switch (MainIntro.pcolumns) {
          case 40:
            aux1 = "                         ";
            aux2 = c.getString(c.getColumnIndex("purcctr"));
            aux3 = aux1.substring(0, 25-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("purctot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 42:
            aux1 = "                           ";
            aux2 = c.getString(c.getColumnIndex("purcctr"));
            aux3 = aux1.substring(0, 27-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("purctot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          case 48:
            aux1 = "                                 ";
            aux2 = c.getString(c.getColumnIndex("purcctr"));
            aux3 = aux1.substring(0, 33-aux2.length()) + aux2;
            aux1 = "             ";
            aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("purctot")));
            aux3 = aux3 + "  " + aux1.substring(0, 13-aux2.length()) + aux2;
            break;
          }          

          
          mprint.addtext(0, aux3);
          // Adds this record's counts and amounts to the report totals before the tax sections,
          // which read the same row.
          tcanctr = tcanctr + c.getInt(c.getColumnIndex("canctr"));
          tvtactr = tvtactr + c.getInt(c.getColumnIndex("vtactr"));
          tpurctr = tpurctr + c.getInt(c.getColumnIndex("purctr"));
          tpurcctr = tpurcctr + c.getInt(c.getColumnIndex("purcctr"));
          tcan = tcan + c.getDouble(c.getColumnIndex("cantot"));
          tvta = tvta + c.getDouble(c.getColumnIndex("vtatot"));
          tpur = tpur + c.getDouble(c.getColumnIndex("purtot"));
          tpurc = tpurc + c.getDouble(c.getColumnIndex("purctot"));
          tnosalesctr = tnosalesctr + c.getInt(c.getColumnIndex("znosales"));
          
          
          // The taxes table is queried again for every record, so the previous cursor is closed
          // first to avoid leaving one open per record.
          if (lc != null) {
            lc.close();
          }
          lc = db.getallitemstaxes();

          //imprimir sumado el impuesto
          if (lc.moveToFirst()) {
            int auxc1 = 1;
            Double auxtot = 0.00;
            do {
              if (lc.getString(lc.getColumnIndex("tname")).length() > 0) {
                pt = true;
                // The name width plus two 13-wide amounts and two spaces fills the line:
                // 12+1+13+1+13 = 40, 14+28 = 42 and 20+28 = 48.
                aux1 = "                    ";
                switch (MainIntro.pcolumns) {
                case 40:
                  aux1 = "            ";
                  break;
                case 42:
                  aux1 = "              ";
                  break;
                case 48:
                  aux1 = "                    ";
                  break;
                }
                aux2 = lc.getString(lc.getColumnIndex("tname"));
                // Long tax names are cut to the field width instead of padded, which keeps the
                // substring below from going negative.
                if (aux2.length() > aux1.length()) {
                  aux3 = aux2.substring(0, aux1.length());
                } else {
                  aux3 = aux1.substring(0, aux1.length() - aux2.length()) + aux2;
                }
                aux1 = "             ";
                aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("zgrav"+auxc1)));
                // Amounts longer than 13 characters are cut to their first 13 so the line keeps
                // its width.
                if (aux2.length() > 13) {
                  aux3 = aux3 + " " + aux2.substring(0, 13); 
                } else {
                  aux3 = aux3 + " " + aux1.substring(0, 13 - aux2.length()) + aux2; 
                }
                aux1 = "             ";
                aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("ztax"+auxc1)));
                if (aux2.length() > 13) {
                  aux3 = aux3 + " " + aux2.substring(0, 13); 
                } else {
                  aux3 = aux3 + " " + aux1.substring(0, 13 - aux2.length()) + aux2; 
                }
                mprint.addtext(0, aux3);
                // auxtot is this record's collected tax for its subtotal. auxtot2 and the arrays
                // carry the amounts into the report-wide totals.
                auxtot = auxtot + c.getDouble(c.getColumnIndex("ztax"+auxc1));
                auxtot2 = auxtot2 + c.getDouble(c.getColumnIndex("ztax"+auxc1));
                auxgtot[auxc1-1] = auxgtot[auxc1-1] + c.getDouble(c.getColumnIndex("zgrav"+auxc1));
                auxttot[auxc1-1] = auxttot[auxc1-1] + c.getDouble(c.getColumnIndex("ztax"+auxc1));
              }
              auxc1++;
            } while (lc.moveToNext());

            // Printed only when at least one named tax row appeared. pt is reset afterwards so the
            // paid-tax section starts fresh.
            if (pt) {
            // The 25-character label plus a right-aligned amount fills the width: 25+15 = 40,
            // 25+17 = 42 and 25+23 = 48.
            aux3 = "TOTAL IMPUESTOS COBRADOS ";
            aux1 = "                       ";
            switch (MainIntro.pcolumns) {
            case 40:
              aux1 = "               ";
              break;
            case 42:
              aux1 = "                 ";
              break;
            case 48:
              aux1 = "                       ";
              break;
            }
            aux2 = addcurrDouble(auxtot); 
            if (aux2.length() > aux1.length()) {
              aux3 = aux3 + aux2.substring(0, aux1.length()); 
            } else {
              aux3 = aux3 + aux1.substring(0, aux1.length() - aux2.length()) + aux2; 
            }
            
            mprint.addtext(0, aux3);
            auxtot = 0.00;
            pt = false;
            }

          }

          //imprimir sumado el timpuesto1 pagado
          if (lc.moveToFirst()) {
            int auxc1 = 1;
            Double auxtotp = 0.00;
            do {
              if (lc.getString(lc.getColumnIndex("tname")).length() > 0) {
                pt = true;
                aux1 = "                    ";
                switch (MainIntro.pcolumns) {
                case 40:
                  aux1 = "            ";
                  break;
                case 42:
                  aux1 = "              ";
                  break;
                case 48:
                  aux1 = "                    ";
                  break;
                }
                aux2 = lc.getString(lc.getColumnIndex("tname"));
                if (aux2.length() > aux1.length()) {
                  aux3 = aux2.substring(0, aux1.length());
                } else {
                  aux3 = aux1.substring(0, aux1.length() - aux2.length()) + aux2;
                }
                aux1 = "             ";
                aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("zgravp"+auxc1)));
                if (aux2.length() > 13) {
                  aux3 = aux3 + " " + aux2.substring(0, 13); 
                } else {
                  aux3 = aux3 + " " + aux1.substring(0, 13 - aux2.length()) + aux2; 
                }

                aux1 = "             ";
                aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("ztaxp"+auxc1)));
                if (aux2.length() > 13) {
                  aux3 = aux3 + " " + aux2.substring(0, 13); 
                } else {
                  aux3 = aux3 + " " + aux1.substring(0, 13 - aux2.length()) + aux2; 
                }
                mprint.addtext(0, aux3);
                auxtotp = auxtotp + c.getDouble(c.getColumnIndex("ztaxp"+auxc1));
                auxtot3 = auxtot3 + c.getDouble(c.getColumnIndex("ztaxp"+auxc1));
                auxgtotp[auxc1-1] = auxgtotp[auxc1-1] + c.getDouble(c.getColumnIndex("zgravp"+auxc1));
                auxttotp[auxc1-1] = auxttotp[auxc1-1] + c.getDouble(c.getColumnIndex("ztaxp"+auxc1));
              }
            auxc1++;
            } while (lc.moveToNext());

            if (pt) {
            aux3 = "TOTAL IMPUESTOS PAGADOS  ";
            aux1 = "                       ";
            switch (MainIntro.pcolumns) {
            case 40:
              aux1 = "               ";
              break;
            case 42:
              aux1 = "                 ";
              break;
            case 48:
              aux1 = "                       ";
              break;
            }
            aux2 = addcurrDouble(auxtotp); 
            if (aux2.length() > aux1.length()) {
              aux3 = aux3 + aux2.substring(0, aux1.length()); 
            } else {
              aux3 = aux3 + aux1.substring(0, aux1.length() - aux2.length()) + aux2; 
            }
            
            mprint.addtext(0, aux3);
            auxtotp = 0.00;
            pt = false;
            }
          }

          // Credit-purchase line: the label width plus a 23-wide amount gives 17+23 = 40, 19+23 =
          // 42 and 25+23 = 48.
          aux1 = "                       ";
          switch (MainIntro.pcolumns) {
          case 40:
            aux3 = "COMPRAS A CRED.  ";
            break;
          case 42:
            aux3 = "COMPRAS A CREDITO  ";
            break;
          case 48:
            aux3 = "COMPRAS A CREDITO        ";
            break;
          }
          aux2 = addcurrDouble(c.getDouble(c.getColumnIndex("zpurcred")));
          if (aux2.length() > 23) {
            aux3 = aux3 + aux2.substring(0, 23); 
          } else {
            aux3 = aux3 + aux1.substring(0, 23 - aux2.length()) + aux2; 
          }
          
          mprint.addtext(0, aux3);
          // Credit purchases are added for every record, whether or not the taxes table has rows.
          auxpctot = auxpctot + c.getDouble(c.getColumnIndex("zpurcred"));
          
          
          
          // Fill line that ends each record's block. The cursor then advances to the next row.
          mprint.addtext(0,mprintdoc.FillStr("."));
          c.moveToNext();
        }

        // Totals rows: the label, a 6-wide count, a space and a 13-wide amount, so 20+6+1+13 = 40,
        // 22+20 = 42 and 28+20 = 48.
        aux3 = "TOTAL VENTAS                ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOTAL VENTAS        ";
          break;
        case 42:
          aux3 = "TOTAL VENTAS          ";
          break;
        case 48:
          aux3 = "TOTAL VENTAS                ";
          break;
        }
        aux1 = "      ";
        aux2 = tvtactr+"";
        aux3 = aux3 + aux1.substring(0, 6-aux2.length()) + aux2;
        aux1 = "             ";
        aux2 = addcurrDouble(tvta);
        aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
        mprint.addtext(0, aux3);
        aux3 = "TOTAL CANCEL                ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOTAL CANCEL        ";
          break;
        case 42:
          aux3 = "TOTAL CANCEL          ";
          break;
        case 48:
          aux3 = "TOTAL CANCEL                ";
          break;
        }
        aux1 = "      ";
        aux2 = tcanctr+"";
        aux3 = aux3 + aux1.substring(0, 6-aux2.length()) + aux2;
        aux1 = "             ";
        aux2 = addcurrDouble(tcan);
        aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
        mprint.addtext(0, aux3);
        aux3 = "TOTAL VENTAS NETAS          ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOTAL VENTAS NETAS  ";
          break;
        case 42:
          aux3 = "TOTAL VENTAS NETAS    ";
          break;
        case 48:
          aux3 = "TOTAL VENTAS NETAS          ";
          break;
        }
        aux1 = "      ";
        // The count is sales minus cancellations, while the amount is tvta plus tcan as stored.
        aux2 = (tvtactr-tcanctr)+"";
        aux3 = aux3 + aux1.substring(0, 6-aux2.length()) + aux2;
        aux1 = "             ";
        aux2 = addcurrDouble(tvta+tcan);
        aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
        mprint.addtext(0, aux3);
        //compras
        aux3 = "TOTAL COMPRAS               ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOTAL COMPRAS       ";
          break;
        case 42:
          aux3 = "TOTAL COMPRAS         ";
          break;
        case 48:
          aux3 = "TOTAL COMPRAS               ";
          break;
        }
        aux1 = "      ";
        aux2 = tpurctr+"";
        aux3 = aux3 + aux1.substring(0, 6-aux2.length()) + aux2;
        aux1 = "             ";
        aux2 = addcurrDouble(tpur);
        aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
        mprint.addtext(0, aux3);
        aux3 = "TOTAL CANCEL COMPRAS        ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOTAL CANCEL COMPRAS";
          break;
        case 42:
          aux3 = "TOTAL CANCEL COMPRAS  ";
          break;
        case 48:
          aux3 = "TOTAL CANCEL COMPRAS        ";
          break;
        }
        aux1 = "      ";
        aux2 = tpurcctr+"";
        aux3 = aux3 + aux1.substring(0, 6-aux2.length()) + aux2;
        aux1 = "             ";
        aux2 = addcurrDouble(tpurc);
        aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
        mprint.addtext(0, aux3);
        aux3 = "TOTAL COMPRAS NETAS         ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOTAL COMPRAS NETAS ";
          break;
        case 42:
          aux3 = "TOTAL COMPRAS NETAS   ";
          break;
        case 48:
          aux3 = "TOTAL COMPRAS NETAS         ";
          break;
        }
        aux1 = "      ";
        // The count adds purchases and purchase cancellations, while the amount subtracts tpurc
        // from tpur.
        aux2 = (tpurctr+tpurcctr)+"";
        aux3 = aux3 + aux1.substring(0, 6-aux2.length()) + aux2;
        aux1 = "             ";
        aux2 = addcurrDouble(tpur-tpurc);
        aux3 = aux3 + " " + aux1.substring(0, 13-aux2.length()) + aux2;
        mprint.addtext(0, aux3);
        
        
        // Skipped when no collected tax was found. Otherwise it reuses lc from the last record and
        // walks it with i as the row position, matching the array slots filled above, so row three
        // shows auxgtot[2]. These rows use a fixed 19+1+14+14 = 48 layout whatever the width.
        if (auxtot2 != 0.00) {
          lc.moveToFirst();
          int i = 0;
          do {
            if (lc.getString(lc.getColumnIndex("tname")).length() > 0) {
              // "TOTAL" followed by 14 blanks: a name "TAX1" keeps 15 characters of it, giving
              // "TOTAL" plus 10 blanks and then "TAX1". Names over 19 characters replace the label
              // entirely.
              aux1 = "TOTAL              ";
              aux2 = lc.getString(lc.getColumnIndex("tname"));
              if (aux2.length() > 19) {
                aux3 = aux2.substring(0, 19);
              } else {
                aux3 = aux1.substring(0, 19-aux2.length()) + aux2;
              }
              aux1 = "              ";
              aux2 = addcurrDouble(auxgtot[i]);
              if (aux2.length() > 14) {
                aux3 = aux3 + " " + aux2.substring(0, 14);
              } else {
                aux3 = aux3 + " " + aux1.substring(0, 14-aux2.length()) + aux2;
              }
              aux1 = "              ";
              aux2 = addcurrDouble(auxttot[i]);
              if (aux2.length() > 14) {
                aux3 = aux3 + aux2.substring(0, 14);
              } else {
                aux3 = aux3 + aux1.substring(0, 14-aux2.length()) + aux2;
              }
              mprint.addtext(0, aux3);
            }
            i++;
          } while (lc.moveToNext());
          aux3 = "TOTAL IMPUESTOS COBRADOS ";
          aux1 = "                       ";
          aux2 = addcurrDouble(auxtot2);
          if (aux2.length() > 23) {
            aux3 = aux3 + aux2.substring(0, 23);
          } else {
            aux3 = aux3 + aux1.substring(0, 23-aux2.length()) + aux2;
          }
          mprint.addtext(0, aux3);
        }  
        
        // Same grand-total block for paid tax, shown only when auxtot3 is nonzero and read from
        // the same cursor.
        if (auxtot3 != 0.00) {
          lc.moveToFirst();
          int i = 0;
          do {
            if (lc.getString(lc.getColumnIndex("tname")).length() > 0) {
              aux1 = "TOTAL              ";
              aux2 = lc.getString(lc.getColumnIndex("tname"));
              if (aux2.length() > 19) {
                aux3 = aux2.substring(0, 19);
              } else {
                aux3 = aux1.substring(0, 19-aux2.length()) + aux2;
              }
              aux1 = "              ";
              aux2 = addcurrDouble(auxgtotp[i]);
              if (aux2.length() > 14) {
                aux3 = aux3 + " " +aux2.substring(0, 14);
              } else {
                aux3 = aux3 + " " + aux1.substring(0, 14-aux2.length()) + aux2;
              }
              aux1 = "              ";
              aux2 = addcurrDouble(auxttotp[i]);
              if (aux2.length() > 14) {
                aux3 = aux3 + aux2.substring(0, 14);
              } else {
                aux3 = aux3 + aux1.substring(0, 14-aux2.length()) + aux2;
              }
              mprint.addtext(0, aux3);
            }
            i++;
          } while (lc.moveToNext());
          aux3 = "TOTAL IMPUESTOS PAGADOS  ";
          aux1 = "                       ";
          aux2 = addcurrDouble(auxtot3);
          if (aux2.length() > 23) {
            aux3 = aux3 + aux2.substring(0, 23);
          } else {
            aux3 = aux3 + aux1.substring(0, 23-aux2.length()) + aux2;
          }
          mprint.addtext(0, aux3);
        }

        // Label lengths 17, 19 and 25 plus the 23-wide amount fill widths 40, 42 and 48.
        aux3 = "TOTAL COMPRAS A CREDITO  ";
        aux1 = "                       ";
        switch (MainIntro.pcolumns) {
        case 40:
          aux3 = "TOT COMPS A CRED ";
          break;
        case 42:
          aux3 = "TOT. COMPS. A CRED ";
          break;
        case 48:
          aux3 = "TOTAL COMPRAS A CREDITO  ";
          break;
        }
        aux2 = addcurrDouble(auxpctot);
        if (aux2.length() > 23) {
          aux3 = aux3 + aux2.substring(0, 23);
        } else {
          aux3 = aux3 + aux1.substring(0, 23-aux2.length()) + aux2;
        }
        mprint.addtext(0, aux3);
        
        // Not padded, so this line's length depends on the number of digits.
        aux3 = "TOTAL OPERACIONES DE NO VENTA: "+tnosalesctr;
        mprint.addtext(0, aux3);
        mprintdoc.PrintSep();
        // The footer and the four blank lines are added only when ph is true, matching the header.
        if (ph) {
        mprint.addtext(1,pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
        	mprint.addtext(0, " ");
        	mprint.addtext(0, " ");
        	mprint.addtext(0, " ");
        	mprint.addtext(0, " ");
        }
        
        
        // Sends the buffered lines to Print. The preview that follows shows Print.canvasp in
        // textView3.
        mprint.printbl(4);
        
        relativeLayout1.setVisibility(View.GONE);
        relativeLayout2.setVisibility(View.VISIBLE);
        textView3.setText(Print.canvasp);
        // Closes the last taxes cursor once the grand totals no longer need it.
        lc.close();
        
      } else {
        Toastforapp.toastNow(getResources().getText(R.string.norecordsfound).toString(),
            getApplicationContext(), Toast.LENGTH_SHORT,R.drawable.negativeface,  R.raw.beep10);
      }
      
      
      // Runs on both branches, so every report leaves no open query cursor or database connection.
      c.close();
      db.close();  	  

	}
  
  /**
   * Clears the print buffer before finishing so no report lines remain in mprint.
   */
  public void OnClickRet(View v) {
	  mprint.clearcp();
	    finish();
  }

  /**
   * Returns from the preview to date entry and empties the buffer and preview text, ready for a
   * new range.
   */
  public void OnClickRet2(View v) {
		  mprint.clearcp();
		    relativeLayout1.setVisibility(View.VISIBLE);
		    relativeLayout2.setVisibility(View.GONE);
		    textView3.setText("");
  }
  
  /**
   * Goes back to the date layout, sets the static Print.forcep and calls cutpaper with this
   * activity and the saved preferences, then clears the preview text.
   */
  public void OnClickPrintPreview(View v) {
	  
	    pref  = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		    relativeLayout1.setVisibility(View.VISIBLE);
		    relativeLayout2.setVisibility(View.GONE);
		    Print.forcep = true;
	    mprint.cutpaper(CortezRep.this,pref, true);

		    textView3.setText("");
  }

  /**
   * Keeps the first 11 characters of the formatted timestamp: the ten-character date plus the
   * space before the time.
   */
  public String gfodate() {
  	String fecha = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString().substring(0, 11);
	return fecha ;
  }
  
  /**
   * Rebuilds the current timestamp with each time part padded to two digits. "yyyy-MM-dd 9:05:07"
   * splits at the space into "9:05:07", whose hour "9" becomes "09", giving the date followed by
   * "09:05:07".
   */
  public String gfdate() {
	  String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
	  String fecha = mydate.substring(0,11);
	  String time = mydate.split("\\ ")[1];
	  String hora = time.split("\\:")[0];
	  String minuto = time.split("\\:")[1];
	  String segundo = time.split("\\:")[2];
	  if(hora.length()==1) {
		  hora = "0"+hora;
	  }
	  if(minuto.length()==1) {
		  minuto = "0"+minuto;
	  }
	  if(segundo.length()==1) {
		  segundo = "0"+segundo;
	  }
	  fecha = fecha + hora + ":" + minuto + ":" + segundo;
	return fecha ;
  }
  
  /**
   * Formats with the US currency instance nf, for example 12.5 becomes "$12.50".
   */
  public String addcurrDouble(Double val) {
	  return nf.format(val);
}

  /**
   * Parses v as a Float and formats it as currency. If v cannot be parsed, the message is printed
   * to standard output and v is returned unchanged.
   */
  public String addcurr(String v) {
	    try {
	    	v = nf.format(Float.valueOf(v));
	    } catch(NumberFormatException nfe) {
	        System.out.println("Nfe:" + nfe.getMessage());
	    }  
	    return v;
	  }

  /**
   * Unparsable text yields 0.0 instead of an exception. A null argument makes Double.parseDouble
   * throw a NullPointerException, which this method does not catch.
   */
  public Double getdvalue(String val) {
        Double temp;
        try {
            temp = Double.parseDouble(val);
        } catch(NumberFormatException nfe) {
            temp = 0.0;
        }  
        return temp;
         
  }
  
  
  
  
}
