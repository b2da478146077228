/*
 * Builds a plain-text report of purchases per item for a chosen date range and shows it as an
 * on-screen preview. onCreate fills both date fields with today and wires one DatePicker to write
 * into whichever field has focus. OnClickPrintRep widens those dates to whole days and calls
 * PrintSalesRep. PrintSalesRep queries DBAdapter and feeds mprint and mprintdoc a header, column
 * titles, one line per cursor row and a totals line, then swaps the form panel for the preview
 * panel. OnClickRet2 and OnClickPrintPreview switch back to the form.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class PurchxItem extends Activity {
    RelativeLayout relativeLayout1, relativeLayout2;
    EditText editText1, editText2; 
    DatePicker datePicker1;
    TextView textView3; 
    Calendar c;
    int salerepstep = 1;
    SharedPreferences pref;
    
    InputMethodManager imm;
    /**
     * Created with this activity as context. PrintSalesRep opens it before each query and closes
     * it afterward, so it is not held open between reports.
     */
    DBAdapter db = new DBAdapter(this);
    String fecha1 = "", fecha2 = "";
    DatePicker.OnDateChangedListener mydcl=null;
    /**
     * nf renders amounts with a US currency symbol and grouping. nfnum is fixed to exactly two
     * decimals in onCreate, so a quantity of 3 prints as 3.00.
     */
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
    private Print mprint = new Print();
    private PrintDoc mprintdoc = new PrintDoc();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchxitem);  
        relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
        editText1 = (EditText)findViewById(R.id.editText1);
        editText2 = (EditText)findViewById(R.id.editText2);
        textView3 = (TextView)findViewById(R.id.textView3);
        datePicker1 = (DatePicker)findViewById(R.id.datePicker1);
        nfnum.setMaximumFractionDigits(2);
        nfnum.setMinimumFractionDigits(2);  
        // TYPE_NULL keeps the soft keyboard from opening, so the fields only change through the
        // date picker.
        editText1.setInputType(InputType.TYPE_NULL);
        editText2.setInputType(InputType.TYPE_NULL);
        c = Calendar.getInstance();
        // gfodate returns the date followed by a space, which OnClickPrintRep trims before
        // appending a time.
        editText1.setText(gfodate());
        editText2.setText(gfodate());
        // One listener serves both fields. It reads the picker's current date and writes it to
        // editText1 if that field has focus, otherwise to editText2. The picker's month is
        // zero-based, so 1 is added and single digits are padded: month 0, day 5 give -01-05.
        mydcl= new DatePicker.OnDateChangedListener() {
          @Override
          public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
           if (editText1.hasFocus()) {   
             String day = "" + datePicker1.getDayOfMonth();
             String month = "" + (datePicker1.getMonth() + 1);
             if (day.length() == 1) {
               day = "0" + day;
             }
             if (month.length() == 1) {
               month = "0" + month;
             }   
             fecha1 = datePicker1.getYear() + "-" + month + "-" + day;
             editText1.setText(fecha1);
           } else {
             String day = "" + datePicker1.getDayOfMonth();
             String month = "" + (datePicker1.getMonth() + 1);
             if (day.length() == 1) {
               day = "0" + day;
             }
             if (month.length() == 1) {
               month = "0" + month;
             }   
             fecha2 = datePicker1.getYear() + "-" + month + "-" + day;
             editText2.setText(fecha2);
           }  
          }               
        };       
        // The listener only runs on later changes, so the fields keep gfodate's value until the
        // user moves the picker.
        datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mydcl);
        // With focus on editText1 first, the first picker change sets the start date.
        editText1.requestFocus();          
    }
    
    public void OnClickPrintRep(View v){ 
       // The range covers whole days: a start of yyyy-MM-dd becomes yyyy-MM-dd 00:00:00 and the
       // end becomes yyyy-MM-dd 23:59:59, so rows on both end dates fall inside.
       fecha1 = editText1.getText().toString().trim() + " 00:00:00";
       fecha2 = editText2.getText().toString().trim() + " 23:59:59";
       PrintSalesRep(fecha1, fecha2, true);
    }    
    
    /**
     * f1 and f2 bound the query and are echoed on the report, and hf adds the header and footer
     * from preferences. Inside this method the local cursor c hides the Calendar field of the same
     * name.
     */
    public void PrintSalesRep(String f1,String f2, boolean hf){    
       db.open();
       Cursor c = db.getPurchxcode(f1, f2); 
       // With no rows only a toast appears, the preview stays hidden and mprint is not cleared.
       if (c.getCount() == 0) {
          Toastforapp.toastNow(getResources().getText(R.string.norecordsfound).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
       } else {   
         // Drops text left from an earlier report before new lines are added.
         mprint.clearcp();
         Double totqty = Double.valueOf(0);
         Double totamt = Double.valueOf(0);
         pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);	
         if (hf == true) {
             mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
             mprint.addtext(0, " ");
         }
         mprintdoc.PrintSep();
         mprint.addtext(1, getResources().getText(R.string.purchxitem).toString());
         mprintdoc.PrintSep();
         mprint.addtext(0, "FECHA / HORA: " + gfdate());    
         mprintdoc.PrintSep();
         mprint.addtext(0, "DE LA FECHA/HORA: " + f1);
         mprint.addtext(0, " A LA FECHA/HORA: " + f2);        
         mprintdoc.PrintSep();
         // Column titles exist only for 40, 42 or 48 character widths; any other
         // MainIntro.pcolumns value adds no title lines.
         switch (MainIntro.pcolumns) {
         case 40:
             mprint.addtext(0, "DESCRIPCION                             ");
             mprint.addtext(0, "CODIGO             CANT.          MONTO ");       	      
             break;
         case 42:
             mprint.addtext(0, " DESCRIPCION                              ");
             mprint.addtext(0, " CODIGO              CANT.          MONTO ");       	      
             break;
         case 48:
             mprint.addtext(0, "  DESCRIPCION                                   ");
             mprint.addtext(0, "  CODIGO                   CANT.          MONTO ");       	      
             break;
         }
         mprintdoc.PrintSep();
         String aux3, aux1, aux2;
         for (int i=0; i < c.getCount();i++) {     
             //Descp
             mprint.addtext(0, c.getString(c.getColumnIndex("descp")));
             aux3 = "";
             // aux2 is a run of spaces whose length is the column width chosen by pcolumns; the
             // initial run stays if pcolumns is not 40, 42 or 48.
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
             //codsolp, right-aligned in the column width of aux2
             aux1 = c.getString(c.getColumnIndex("codsolp"));
             // Right-aligns the value: in a 14-space width, a code of A123 becomes 10 spaces plus
             // A123. A value as long as or longer than the width keeps only its first width
             // characters.
             if (aux1.length() < aux2.length()) {
               aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
             } else {
               aux2 = aux1.substring(0, aux2.length());
             }
             aux3=aux3 + aux2 + " ";
             // If pcolumns matches no case, aux2 still holds the padded code, so its length
             // becomes this column's width.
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
             //qtysp
             aux1 = "" + nfnum.format(c.getDouble(c.getColumnIndex("qtysp")));
             if (aux1.length() < aux2.length()) {
               aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
             } else {
               aux2 = aux1.substring(0, aux2.length());
             }
             aux3=aux3 + aux2 + " ";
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
             //amt
             aux1 = addcurrDouble(c.getDouble(c.getColumnIndex("amtsp")));
             if (aux1.length() < aux2.length()) {
               aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
             } else {
               aux2 = aux1.substring(0, aux2.length());
             }
             aux3=aux3 + aux2;
             mprint.addtext(0, aux3);
             totqty = totqty + c.getDouble(2); 
             totamt = totamt + c.getDouble(3);
             // The loop runs getCount times, moving one row forward at the end of each pass.
             c.moveToNext();
         }       
         mprintdoc.PrintSep();
         // The TOTAL label's length is chosen per width so both totals line up under the quantity
         // and amount columns. An unlisted width keeps this initial label and the default 13-space
         // quantity field.
         aux3 = "TOTAL                ";
         switch (MainIntro.pcolumns) {
         case 40:
               aux2 = "             ";
               aux3 = "TOTAL        ";
               break;
         case 42:
               aux2 = "             ";
               aux3 = "TOTAL          ";
               break;
         case 48:
               aux2 = "             ";
               aux3 = "TOTAL                ";
               break;
         default:
               aux2 = "             ";
              break;
         }  
         //qtysp
         aux1 = "" + nfnum.format(totqty);
         if (aux1.length() < aux2.length()) {
           aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
         } else {
           aux2 = aux1.substring(0, aux2.length());
         }
         aux3=aux3 + aux2 + " ";
         // With no matching case, aux2 still holds the padded quantity total, whose length then
         // serves as the amount width.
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
         //amt
         aux1 = addcurrDouble(totamt);
         if (aux1.length() < aux2.length()) {
           aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
         } else {
           aux2 = aux1.substring(0, aux2.length());
         }
         aux3=aux3 + aux2;
         mprint.addtext(0, aux3);
         mprintdoc.PrintSep();
         if (hf == true) {
           // The footer text comes from the printerftr preference, followed by four blank lines.
           mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
           mprint.addtext(0, " ");
           mprint.addtext(0, " ");
           mprint.addtext(0, " ");
           mprint.addtext(0, " ");
         }
         // After printbl(4), the date form is hidden and the preview panel shows Print.canvasp in
         // textView3.
         mprint.printbl(4);  
         relativeLayout1.setVisibility(View.GONE);
         relativeLayout2.setVisibility(View.VISIBLE); 
         textView3.setText(Print.canvasp);    		   			     		
       } 
       // Cursor and database are closed on both the empty and the filled path.
       c.close();
       db.close();     
    }
   
    public void OnClickRet(View v){
      // Clears mprint before the activity finishes.
      mprint.clearcp();
      finish();
    } 
    
    /**
     * Leaves the preview for the date form and empties the preview text.
     */
    public void OnClickRet2(View v){  
      relativeLayout1.setVisibility(View.VISIBLE);
      relativeLayout2.setVisibility(View.GONE); 
      textView3.setText("");
    }    
    
    /**
     * Sets Print.forcep and calls cutpaper with this activity and the stored preferences, then
     * returns to the date form.
     */
    public void OnClickPrintPreview(View v){
      pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
      relativeLayout1.setVisibility(View.VISIBLE);
      relativeLayout2.setVisibility(View.GONE); 
      Print.forcep = true;
      mprint.cutpaper(this, pref, true);
      textView3.setText("");
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success = true;
        // Back clears mprint and finishes, returning true so the key counts as handled. Other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          mprint.clearcp();
          finish();
        } else {
          success = super.onKeyDown(keyCode, event);
        }
        return success;
    }     
    
    public String gfodate() {   
        // The pattern yields date, space, time; the first 11 characters are yyyy-MM-dd plus that
        // space.
        String fecha = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString().substring(0,11);
        return fecha;
    }
    
    /**
     * Builds the printed timestamp from the date with its space, then hour, minute and second each
     * padded to two digits. An hour of 9 with 05 and 07 gives yyyy-MM-dd 09:05:07.
     */
    public String gfdate() {
        String mydate = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
        String fecha = mydate.substring(0,11);
        String time = mydate.split("\\ ")[1];
        String hora = time.split("\\:")[0];
        String minuto = time.split("\\:")[1];
        String segundo = time.split("\\:")[2];
        if (hora.length()==1) {
          hora="0"+hora;
        }
        if (minuto.length()==1) {
          minuto="0"+minuto;
        }   
        if (segundo.length()==1) {
          segundo="0"+segundo;
        }   
        return fecha + hora + ":" + minuto + ":" + segundo;
    }     
	
    /**
     * Uses the US currency instance nf.
     */
    public String addcurrDouble(Double val){
        return nf.format(val);
    } 
}
