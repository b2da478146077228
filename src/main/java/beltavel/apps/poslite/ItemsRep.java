/*
 * Builds a fixed-width item catalog report from every item row returned by the database and shows
 * it as a preview in textView3. onCreate opens the database, fetches the rows and calls
 * ItemsRepPrev only if at least one row exists. ItemsRepPrev writes a header, then two lines per
 * item into the shared mprint canvas, sizing the columns from MainIntro.pcolumns. The print button
 * later sends that same canvas to the printer.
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

public class ItemsRep extends Activity {
	DBAdapter db=new DBAdapter(this);
    private Print mprint=new Print();
    private PrintDoc mprintdoc=new PrintDoc();
	Cursor lc;
	private NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	SharedPreferences pref;
    TextView textView3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.itemsrep);
            textView3=(TextView) findViewById(R.id.textView3);
            db.open();
            
            // The cursor and database are closed right after the report is built, so ItemsRepPrev
            // must finish reading the rows before then.
            lc = db.getAllItemsmnlus1();
			if (lc.moveToFirst()) {
				ItemsRepPrev();
			}
			
            lc.close();
            db.close();
            
    } 
    public void ItemsRepPrev() {
    	// Starts from an empty canvas, so no earlier report's text is kept.
    	mprint.clearcp();
    	pref=getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		String aux1="";String aux2="";String aux3="";
    	// A missing or non-integer setting gives 0, which hides the code column. Any nonzero value
    	// only switches the column on, because its width is fixed at 18.
    	int codigo=checkint(pref.getString("charscode","13"));
		if (codigo>20) codigo=20;//codigo de barras no mas de 20 caracteres
		mprint.addtext(1,pref.getString("printerhdr","ENCABEZADO"));
		mprint.addtext(0," ");
		mprintdoc.PrintSep();
		mprint.addtext(1,getResources().getText(R.string.itemscat).toString());
		mprintdoc.PrintSep();
		mprint.addtext(0,getResources().getText(R.string.datetime).toString()+ gfdate());
		mprintdoc.PrintSep();
				// Only widths 40, 42 and 48 get a column header. Any other width prints no header.
				switch (MainIntro.pcolumns)
				{case 40:
					 mprint.addtext(0,"  DESCRIPCION                     DEPTO ");
					 mprint.addtext(0, "  CODIGO                 MR      PRECIO ");
					break;
				case 42:
					mprint.addtext(0,"  DESCRIPCION                       DEPTO ");
					mprint.addtext(0, "  CODIGO                   MR      PRECIO ");
					break;
				case 48:
					mprint.addtext(0, "  DESCRIPCION                             DEPTO ");
					mprint.addtext(0, "  CODIGO                         MR      PRECIO ");
					break;
				}
				
				 
				mprintdoc.PrintSep();
				for (int i = 0; i < lc.getCount(); i++) {
					//cargamos descripcion
					aux1="                                                ";
					switch (MainIntro.pcolumns)
					{
					case 40:aux1 = "                                        ";
						break;
					case 42:aux1 = "                                          ";
						break;
					case 48:aux1 = "                                                ";
						break;
					}
					
					aux2 = lc.getString(lc.getColumnIndex("descripcion"));
					// The description is cut or padded to width minus 3, leaving 3 places for the
					// department. With width 40, "CAFE" gets 33 spaces to reach 37, and depto "5"
					// is then written as "005", giving 40 characters.
					if (aux2.length() >= aux1.length() - 3) // Corto lo que sobre, dejando lugar para el depto
						aux2 = aux2.substring(0, aux1.length() - 3);
					else// /cargo y relleno con espacios para que todos los campos inicien en el mismo lugar
						aux2 += aux1.substring(0, aux1.length() - 3 - aux2.length());
					aux1 = "000";
					aux3 = lc.getString(lc.getColumnIndex("depto"));
					aux2 = aux2+ aux1.substring(0,3- aux3.length())+aux3;//sin espacios extra
					mprint.addtext(0, aux2);
					aux3="";
					if (codigo != 0) {
						// The code is right-aligned in 18 characters, and a longer code keeps only
						// its first 18.
						aux2 = "                  ";
						aux1 = lc.getString(lc.getColumnIndex("codigo"));
						if (aux1.length() >= aux2.length()) // Corto lo que sobre
							aux2 = aux1.substring(0, aux2.length());
						else// /cargo y relleno con espacios para que todos los campos inicien en el mismo lugar
							aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
						// The gap after the code grows with the paper width, so the price ends at
						// the last column. At width 42 this is 18+3, then 8+1 for the mr field and
						// 12 for the price, giving 42.
						switch (MainIntro.pcolumns)
						{
						case 40: aux3 += aux2 + " ";
							break;
						case 42:aux3 +=aux2+"   ";
							break;
						case 48:aux3 +=aux2+"         ";
							break;
						}
					}
//mr
					aux2 = "        ";
					// mr is formatted with US digit grouping and right-aligned in 8 characters.
					aux1=""+ nfnum.format(lc.getDouble(lc.getColumnIndex("mr")));
					aux2=aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
					aux3 +=aux2+" ";
//p1
					aux2 = "            ";
					// The price uses US currency format, so 1234.5 becomes "$1,234.50", padded on
					// the left to 12 characters.
					aux1=addcurrDouble(lc.getDouble(lc.getColumnIndex("p1")));
					aux2=aux2.substring(0,aux2.length()-aux1.length()).concat(aux1);
					aux3 +=aux2;
					
					mprint.addtext(0, aux3);
					
					mprintdoc.PrintSep();
					lc.moveToNext();
				}
				mprint.printbl(4);
				// The preview shows exactly the canvas text that OnClickPrintPreview sends to the
				// printer.
				textView3.setText(mprint.canvasp);
    }
    public void OnClickRet(View v) {
    	mprint.clearcp();
			finish();
	}
    public void OnClickPrintPreview(View v) {
    	pref=getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
    	mprint.forcep=true;
        mprint.cutpaper(this,pref,true);
}
	public String gfdate() {
		// The "k" pattern writes the hour without a leading zero. Each part is therefore split out
		// and padded, so 9 becomes "09". substring(0, 11) keeps the date together with its
		// trailing space.
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		String fecha = mydate.substring(0, 11);
		String hora = mydate.split("\\ ")[1];
		String minuto = hora.split("\\:")[1];
		String segundo = hora.split("\\:")[2];
		hora = hora.split("\\:")[0];
		if (hora.length() == 1) {
			hora = "0" + hora;
		}
		if (minuto.length() == 1) {
			minuto = "0" + minuto;
		}
		if (segundo.length() == 1) {
			segundo = "0" + segundo;
		}
		return fecha + hora + ":" + minuto + ":" + segundo;
	}
	public String addcurrDouble(Double val) {
		return nf.format(val);
	}
	public int checkint(String myns)
	{
		 // Text that is not a plain integer, including a decimal, gives 0 instead of throwing.
		 String s = myns.replace(',', '.');
        int myNum = 0;
        try
        {
            myNum = Integer.parseInt(s);	
        } 
        catch (NumberFormatException nfe){}
		return myNum;
	}
}
