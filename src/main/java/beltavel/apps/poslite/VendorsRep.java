/*
 * Builds a text report of vendor records from the database, shows it on screen and can send it to
 * the printer. onCreate opens the database, gets a cursor from getAllItemsprvs and calls
 * VendorsRepPrev only when the cursor has a first row. The cursor and database are closed right
 * after, so VendorsRepPrev must run while lc is open. VendorsRepPrev appends lines through mprint
 * and mprintdoc, fits each field to the width in MainIntro.pcolumns, and finally puts
 * Print.canvasp into textView3. OnClickPrintPreview prints that text, and OnClickRet clears the
 * canvas and closes the screen.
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

public class VendorsRep extends Activity {
	/**
	 * Opened and closed inside onCreate only, around the one query the report needs.
	 */
	DBAdapter db = new DBAdapter(this);
	private Print mprint = new Print();
	private PrintDoc mprintdoc = new PrintDoc();
	SharedPreferences pref;
	  private NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US); 
	  /**
	   * Used only by addcurrDouble.
	   */
	  NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	  /**
	   * Valid only between the query and the close in onCreate, while VendorsRepPrev reads it.
	   */
	  Cursor lc;
	TextView textView3;

	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendorsrep);
        
        textView3 = (TextView) findViewById(R.id.textView3);
        
    	db.open();
	  	  lc = db.getAllItemsprvs();
	  	// An empty result makes moveToFirst false, so no report is built and textView3 keeps its
	  	// layout text. On a non-empty result it also positions the cursor on the row the loop
	  	// reads first.
	  	if(lc.moveToFirst()) 
		{
	  	VendorsRepPrev();
		}
	  	lc.close();
	  	db.close();
    

    }

    public void VendorsRepPrev() { 	
    	// Starts from an empty canvas, so no earlier report's text is kept.
    	mprint.clearcp();

   	 pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
      
	    mprintdoc.AddHeader(pref, true);
		mprint.addtext(0, " ");

	  	    mprint.addtext(1, getResources().getText(R.string.vendorcat).toString());
	  	  mprintdoc.PrintSep();
	    	
	  	  mprint.addtext(0, getResources().getText(R.string.datetime).toString()+gfdate());
	  	mprintdoc.PrintSep();
	    	
	    	
			// Only 40, 42 and 48 columns print header lines; any other value prints none.
			switch(MainIntro.pcolumns){		
	    case 40:
	    
	    mprint.addtext(0, "NO LOCAL           NOMBRE         ");
	    mprint.addtext(0, "NO. SAN           DIRECCION       ");
	    mprint.addtext(0, " TELEFONO       CIUDAD    ESTADO  ");
	    mprint.addtext(0, "    RFC          EMAIL        C.P.");
	    
	    break;
	    
	    case 42:
				    
	    mprint.addtext(0, "NO LOCAL           NOMBRE           ");
	    mprint.addtext(0, "NO. SAN            DIRECCION        ");
	    mprint.addtext(0, " TELEFONO        CIUDAD     ESTADO  ");
	    mprint.addtext(0, "    RFC          EMAIL          C.P.");
	    
	    break;
        
	    case 48:
	    
	    mprint.addtext(0, "NO LOCAL             NOMBRE               ");
	    mprint.addtext(0, "NO. SAN            DIRECCION              ");
	    mprint.addtext(0, " TELEFONO           CIUDAD      ESTADO    ");
	    mprint.addtext(0, "    RFC             EMAIL             C.P.");
	    
	    break;
	    
			}  
			String aux1, aux2, aux3;
			mprintdoc.PrintSep();
			
	    	// Walks the rows by count, advancing with moveToNext at the end of each pass, starting
	    	// from the row set by moveToFirst.
	    	for (int i = 0; i < lc.getCount(); i++) {

	    		aux1="0000";
	    		aux2= lc.getString(lc.getColumnIndex("_id"));
	    		// Zero-pads the id to four digits, so id "7" becomes "000" + "7" = "0007".
	    		aux3= aux1.substring(0,aux1.length()-aux2.length())+aux2;
	    		
	    		aux1= lc.getString(lc.getColumnIndex("nombre"));
	    		// Keeps the name to pcolumns-5 characters, so with 40 columns the four-digit id,
	    		// one space and 35 name characters fill the line.
	    		if(aux1.length()>MainIntro.pcolumns-5) aux1=aux1.substring(0,MainIntro.pcolumns-5);
	    		aux3= aux3+" "+aux1;    				
	    		  
	    				mprint.addtext(0, aux3);	
	    				
	    				
	    				aux1="    ";
	    				aux2= lc.getString(lc.getColumnIndex("numero"));
	    				// Right-aligns numero in four spaces; a longer numero keeps its first four
	    				// characters.
	    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length());
	    				aux3= aux1.substring(0,aux1.length()-aux2.length())+aux2;
	    				
	    				aux1= lc.getString(lc.getColumnIndex("direccion"));
	    				if(aux1.length()>MainIntro.pcolumns-5) aux1=aux1.substring(0,MainIntro.pcolumns-5);
	    				aux3= aux3+" "+aux1;    				
	    				  
	    						mprint.addtext(0, aux3);
	    						
	    						
	    						aux1="          ";
	    						aux2= lc.getString(lc.getColumnIndex("telefono"));
			    				// A value longer than its pad is cut to one less than the pad
			    				// width, so it still gets a single leading space. Shorter values
			    				// are right-aligned in the pad.
			    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length()-1);
			    				aux3= aux1.substring(0,aux1.length()-aux2.length())+aux2;
			    			
			    				
			    				// For any other column count, aux1 keeps the telefono pad from
			    				// above, so ciudad reuses that width.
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
			    				
			    				aux2= lc.getString(lc.getColumnIndex("ciudad"));
			    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length()-1);
			    				// Ciudad follows telefono after one space, right-aligned in its
			    				// pad by the same cut-and-pad rule.
			    				aux3= aux3+" "+aux1.substring(0,aux1.length()-aux2.length())+aux2;

			    				              
			    				// For an unlisted column count, estado keeps the ciudad pad still
			    				// held in aux1.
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
				    			  				
			    				aux2= lc.getString(lc.getColumnIndex("estado"));
			    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length()-1);
			    				aux3= aux3+" "+aux1.substring(0,aux1.length()-aux2.length())+aux2;

			    				// Third line of each record: telefono, ciudad and estado.
			    				mprint.addtext(0, aux3);
			    				
			    				
			    				
			    				
			    				aux1="             ";
			    				aux2= lc.getString(lc.getColumnIndex("rfc"));
			    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length()-1);
			    				// Starts the fourth line anew with rfc, which no longer carries
			    				// the earlier fields.
			    				aux3= aux1.substring(0,aux1.length()-aux2.length())+aux2;
			    			
			    				// For an unlisted column count, email keeps the rfc pad still held
			    				// in aux1.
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
			    				
			    				aux2= lc.getString(lc.getColumnIndex("email"));
			    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length()-1);
			    				aux3= aux3+" "+aux1.substring(0,aux1.length()-aux2.length())+aux2;

			    				            
			    				
			    				aux1="     ";
			    				aux2= lc.getString(lc.getColumnIndex("codigopostal"));
			    				// A six-character postal code is cut to its first four characters
			    				// plus one leading space in the five-character field.
			    				if(aux2.length()>aux1.length()) aux2=aux2.substring(0,aux1.length()-1);
			    				aux3= aux3+" "+aux1.substring(0,aux1.length()-aux2.length())+aux2;

			    				mprint.addtext(0, aux3);
			    				
			    				
	    				// Closes each record with a separator line.
	    				mprintdoc.PrintSep();
	    		
	    		lc.moveToNext();
		        
	    	 }
	    	
	    	
	       mprintdoc.AddFooter(pref);
	        
	  		 mprint.printbl(4);
	  		 // Print.canvasp is a static field read directly from the class, not through mprint.
	  		 textView3.setText(Print.canvasp);
	    
      }   

    public void OnClickRet(View v) {

 	   
   	// Clears the canvas so this report's text does not stay there after the screen closes.
   	mprint.clearcp();
         finish();
     }
    	
       public void OnClickPrintPreview(View v) {

   	pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
   	// Sets the static Print.forcep flag before cutpaper is called.
   	Print.forcep = true;
   	mprint.cutpaper(this, pref, true);
        }
       
    public String gfdate(){
    	
   	 String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
   		
   		  //fecha
   		  String fecha = mydate.substring(0,11);
   		  String time = mydate.split("\\ ")[1];
   		  //hora
   		  String hora = time.split("\\:")[0];
   		  //minuto
   		  String minuto = time.split("\\:")[1];
   		  //segundos
   		  String segundo = time.split("\\:")[2];
   		  
   		  // Pads one-digit parts, so a time of "9:05:3" becomes "09:05:03".
   		  if(hora.length()==1) hora="0"+hora;
   		  if(minuto.length()==1) minuto="0"+minuto;
   		  if(segundo.length()==1) segundo="0"+segundo;
   		  
   		return     
   		  fecha+hora+":"+minuto+":"+segundo;
    	
    }
       
       public String addcurrDouble(Double val){
    	   
    	   // Formats as US currency, so 1234.5 gives "$1,234.50".
    	   return nf.format(val);
    	
       }
       
       public int checkint(String myns){
    	   
    		// The comma becomes a dot, so "1,5" turns into "1.5", which parseInt rejects and the
    		// method returns 0. Any text that is not a plain integer also gives 0.
    		String s =myns.replace(',', '.');
 			
   			int myNum = 0;
   			try {
   			     myNum = Integer.parseInt(s);
   			} catch(NumberFormatException nfe) {
   			     myNum=0;
   			}
   			
   			return myNum;
       }
}
