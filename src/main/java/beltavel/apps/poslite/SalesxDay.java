/*
 * Builds a plain-text report of sales per day for a chosen date range and shows it as an on-screen
 * preview. onCreate sets both fields to today and routes DatePicker changes to the focused field.
 * OnClickPrintRep widens them to whole days and calls PrintSalesRep. PrintSalesRep queries
 * getsalesxday and feeds mprint and mprintdoc a header, titles, one line per day and a totals
 * line, then shows the preview panel. Each amount is net of nine tax columns, and each day label
 * uses a month-name abbreviation.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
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

public class SalesxDay extends Activity {
    RelativeLayout relativeLayout1, relativeLayout2;
    EditText editText1, editText2; 
    DatePicker datePicker1;
    TextView textView3; 
    Calendar c;
    int salerepstep = 1;
    SharedPreferences pref;
    
    InputMethodManager imm;
    /**
     * Opened at the start of PrintSalesRep and closed at its end, never held between reports.
     */
    DBAdapter db = new DBAdapter(this);
    String fecha1 = "", fecha2 = "";
    DatePicker.OnDateChangedListener mydcl=null;
    /**
     * nf formats amounts as US currency. nfnum is set to exactly two decimals in onCreate, so a
     * quantity of 4 shows as 4.00.
     */
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
    private Print mprint = new Print();
    private PrintDoc mprintdoc = new PrintDoc();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salesxday);  
        relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
        editText1 = (EditText)findViewById(R.id.editText1);
        editText2 = (EditText)findViewById(R.id.editText2);
        textView3 = (TextView)findViewById(R.id.textView3);
        datePicker1 = (DatePicker)findViewById(R.id.datePicker1);
        nfnum.setMaximumFractionDigits(2);
        nfnum.setMinimumFractionDigits(2);  
        // TYPE_NULL keeps the soft keyboard closed; the dates come only from the picker.
        editText1.setInputType(InputType.TYPE_NULL);
        editText2.setInputType(InputType.TYPE_NULL);
        c = Calendar.getInstance();
        // gfodate returns the date plus a trailing space; OnClickPrintRep trims it before adding a
        // time.
        editText1.setText(gfodate());
        editText2.setText(gfodate());
        // Writes the picker date to editText1 when it has focus, otherwise to editText2. Month
        // comes zero-based, so 1 is added and single digits padded: month 8, day 3 give -09-03.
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
        datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mydcl);
        // Starting with focus on editText1 makes the first picker change set the start date.
        editText1.requestFocus();          
    }
    
    public void OnClickPrintRep(View v){ 
       // A start of yyyy-MM-dd becomes yyyy-MM-dd 00:00:00 and the end becomes yyyy-MM-dd
       // 23:59:59, so both end days are fully included.
       fecha1 = editText1.getText().toString().trim() + " 00:00:00";
       fecha2 = editText2.getText().toString().trim() + " 23:59:59";
       PrintSalesRep(fecha1, fecha2, true);
    }    
    
    /**
     * hf adds mprintdoc's header and footer built from preferences. Inside this method the local
     * cursor c hides the Calendar field of the same name.
     */
    public void PrintSalesRep(String f1,String f2, boolean hf){
       db.open();
       Cursor c = db.getsalesxday(f1, f2);
       // An empty result shows only a toast; the preview panel is not shown.
       if (c.getCount() == 0) {
           Toastforapp.toastNow(getResources().getText(R.string.norecordsfound).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
       } else {   
         mprint.clearcp();
         Double totqty = Double.valueOf(0);
         Double totamt = Double.valueOf(0);
         pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);	
         if (hf == true) {
             mprintdoc.AddHeader(pref, true);
         }
         mprint.addtext(1, getResources().getText(R.string.salesxday).toString());
         mprintdoc.PrintSep();
         mprint.addtext(0, "FECHA / HORA: " + gfdate());    
         mprintdoc.PrintSep();
         mprint.addtext(0, "DE LA FECHA/HORA: " + f1);
         mprint.addtext(0, " A LA FECHA/HORA: " + f2);        
         mprintdoc.PrintSep();
         // Title lines exist for 40, 42 and 48 columns only.
         switch (MainIntro.pcolumns) {
         case 40:
             mprint.addtext(0, "  DIA             CANT.           MONTO ");       	      
             break;
         case 42:
             mprint.addtext(0, "  DIA               CANT.           MONTO ");       	      
             break;
         case 48:
             mprint.addtext(0, "  DIA                     CANT.           MONTO ");       	      
             break;
         }
         mprintdoc.PrintSep();
         String aux3, aux1, aux2;
         for (int i=0; i < c.getCount();i++) {     
             //day/month/year
             aux3 = c.getString(c.getColumnIndex("dayp"))+"/";
             // DateFormatSymbols uses the default locale, so month names follow the device
             // language. checkint's value is reduced by 1 because the array is zero-based, so
             // monthp 3 selects the third month.
             DateFormatSymbols dfs = new DateFormatSymbols();
             String[] months = dfs.getMonths();
             aux2 = months[this.checkint(c.getString(c.getColumnIndex("monthp")))-1].substring(0,3);
             switch (MainIntro.pcolumns) {
             case 40:
                   aux3=aux3 + aux2 + "/" + c.getString(c.getColumnIndex("yearp"))+" ";
                   break;
             case 42:
                   aux3=aux3 + aux2 + "/" + c.getString(c.getColumnIndex("yearp"))+"   ";
                   break;
             case 48:
                   aux3=aux3 + aux2 + "/" + c.getString(c.getColumnIndex("yearp"))+"         ";
                   break;
             }  
             switch (MainIntro.pcolumns) {
             case 40:
                   aux2 = "            ";
                   break;
             case 42:
                   aux2 = "            ";
                   break;
             case 48:
                   aux2 = "            ";
                   break;
             }  
             //qtys, right-aligned in the column width of aux2
             aux1 = "" + nfnum.format(c.getDouble(c.getColumnIndex("qtys")));
             // Right-aligns in the width of aux2: 5.00 in a 12-space width becomes 8 spaces plus
             // 5.00. Longer values keep only their first width characters.
             if (aux1.length() < aux2.length()) {
               aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
             } else {
               aux2 = aux1.substring(0, aux2.length());
             }
             aux3=aux3 + aux2 + " ";
             // td1 starts at amts and loses stax1 through stax9, so 110 with one tax of 10 leaves
             // 100. The same net value feeds both the row and totamt.
             Double td1 = c.getDouble(c.getColumnIndex("amts"));
             // amount without the taxes stax1..stax9
             for (int j=1;j<10;j++) {
                   td1 =td1-c.getDouble(c.getColumnIndex("stax"+j));
             }
             switch (MainIntro.pcolumns) {
             case 40:
                   aux2 = "               ";
                   break;
             case 42:
                   aux2 = "               ";
                   break;
             case 48:
                   aux2 = "               ";
                   break;
             }  
             //amt
             aux1 = addcurrDouble(td1);
             if (aux1.length() < aux2.length()) {
               aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
             } else {
               aux2 = aux1.substring(0, aux2.length());
             }
             aux3=aux3 + aux2;
             mprint.addtext(0, aux3);
             totqty = totqty + c.getDouble(c.getColumnIndex("qtys"));
             totamt = totamt + td1;
             // Moves to the next row; the loop runs getCount times.
             c.moveToNext();
         }       
         mprintdoc.PrintSep();
         // The label length differs per width to keep the totals under their columns. Unlisted
         // widths keep this initial label and a 13-space quantity field.
         aux3 = "TOTAL              ";
         switch (MainIntro.pcolumns) {
         case 40:
               aux2 = "             ";
               aux3 = "TOTAL      ";
               break;
         case 42:
               aux2 = "             ";
               aux3 = "TOTAL        ";
               break;
         case 48:
               aux2 = "             ";
               aux3 = "TOTAL              ";
               break;
         default:
               aux2 = "             ";
              break;
         }  
         //qtys
         aux1 = "" + nfnum.format(totqty);
         if (aux1.length() < aux2.length()) {
           aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
         } else {
           aux2 = aux1.substring(0, aux2.length());
         }
         aux3=aux3 + aux2 + " ";
         // An unmatched width leaves aux2 as the padded quantity total, whose length then sets the
         // amount width.
         switch (MainIntro.pcolumns) {
         case 40:
               aux2 = "               ";
               break;
         case 42:
               aux2 = "               ";
               break;
         case 48:
               aux2 = "               ";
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
           mprintdoc.AddFooter(pref);
         }
         // After printbl(4), the form is hidden and textView3 shows Print.canvasp in the preview
         // panel.
         mprint.printbl(4);  
         relativeLayout1.setVisibility(View.GONE);
         relativeLayout2.setVisibility(View.VISIBLE); 
         textView3.setText(Print.canvasp);    		   			     		
       } 
       // Closed on both the empty and the filled path.
       c.close();
       db.close();     
    }    
   
    public void OnClickRet(View v){
      finish();
    } 
    
    /**
     * Returns from the preview to the date form and clears the preview text.
     */
    public void OnClickRet2(View v){  
      relativeLayout1.setVisibility(View.VISIBLE);
      relativeLayout2.setVisibility(View.GONE); 
      textView3.setText("");
    }    
    
    /**
     * Sets Print.forcep and calls cutpaper with this activity and the stored preferences, then
     * shows the date form again.
     */
    public void OnClickPrintPreview(View v){
      pref = getSharedPreferences("beltavel.apps.poslite_preferences",MODE_PRIVATE);
      relativeLayout1.setVisibility(View.VISIBLE);
      relativeLayout2.setVisibility(View.GONE); 
      Print.forcep = true;
      mprint.cutpaper(this, pref, true);
      textView3.setText("");
    }    
    
    public String gfodate() {   
        // The first 11 characters are yyyy-MM-dd and the space before the time.
        String fecha = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString().substring(0,11);
        return fecha;
    }
    
    /**
     * Pads hour, minute and second to two digits after the date and its space: an hour of 9 with
     * 05 and 07 gives yyyy-MM-dd 09:05:07.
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
	
    public String addcurrDouble(Double val){
        return nf.format(val);
    } 
	
    /**
     * Commas become dots before parseInt, and anything parseInt rejects yields 0. So 12 gives 12,
     * while 1,5 becomes 1.5 and gives 0.
     */
    public int checkint(String myns) {
        String aux1=myns.replace(',', '.');
        int myNum=0;
        try {
            myNum = Integer.parseInt(aux1); 
        } catch(NumberFormatException nfe) {
           myNum = 0; 
        }
        return myNum;
    }
}
