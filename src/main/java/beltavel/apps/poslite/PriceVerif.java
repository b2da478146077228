/*
 * Looks up a scanned or typed item code and shows its description and price or cost. It can then
 * send the code back to the caller. Extras choose the mode: pricecost 1 prices the item for the
 * passed quantity through CalcPrice.GetPriceQty, which also receives a PL2303 USB serial driver.
 * Modes 2 and 3 look up cost through GetPCost. Each lookup keeps the code in lastcode, clears the
 * input field, and enables the register button only on success. OnClickBtnRegister returns
 * lastcode as RESULT_OK.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class PriceVerif extends Activity{
	
	DBAdapter db = new DBAdapter(this);
	
 	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	
	EditText editText1;
	TextView textView3 ;
	TextView textView4 ;
	SharedPreferences pref;
	
	Button button2;
	Button button1;
	
	String[] lprqty;
	InputMethodManager imm;
	
	/**
	 * Overwritten in onCreate from extras; getInt yields 0 when the extra is absent, which falls
	 * to the switch's default and shows nothing.
	 */
	int pricecost = 1;
	
	String customer ;
	/**
	 * Quantity to price in mode 1; it defaults to 1.0 when the caller sends none.
	 */
	Double qty ;
	
	String lastcode;
	
	private static final String ACTION_USB_PERMISSION = "beltavel.apps.poslite.USB_PERMISSION";

	PL2303Driver mSer; //declare a driver object.
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceverif);
		editText1 = (EditText)findViewById(R.id.editText1);
		textView3 = (TextView)findViewById(R.id.textView3);
		textView4 = (TextView)findViewById(R.id.textView4);
		button2 = (Button)findViewById(R.id.button2);
		Bundle extras = getIntent().getExtras();
		
		pricecost = extras.getInt("pricecost");
		customer = extras.getString("customer");
		qty = extras.getDouble("qty",1.0);
		
		pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
		
		editText1.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
	
		      // Enter is handled on key release only, so one press triggers one lookup rather than
		      // two.
		      if ((event.getAction() == KeyEvent.ACTION_UP)  && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		    	imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		        // OnClickBtnAccept does not read its argument, so any view value can be passed
		        // here.
		        OnClickBtnAccept(button1);	
		        
		        return true;
		      }
		      return false;
		    }
		  });
		
		
		
		// Register stays disabled until a lookup succeeds, so lastcode can only be returned after
		// a valid item.
		button2.setEnabled(false);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		// Hides and then force-shows the soft keyboard over the code field.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);  	
		
	}
	
	
	public void OnClickExit (View but) {
		// Preparar los datos para enviarlos de vuelta
		Intent data = new Intent();
		// An empty code tells the caller nothing was chosen.
		data.putExtra("codigo", "");
		textView4.setVisibility(View.INVISIBLE);
		textView3.setVisibility(View.INVISIBLE);
		setResult(RESULT_CANCELED, data);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		//Cierra esta segunda actividad
		finish();
	}
	
	public void OnClickBtnAccept (View but) {
		CalcPrice mcp = new CalcPrice();

		switch(pricecost){
			case 1: 
				  mSer = new PL2303Driver((UsbManager)getSystemService(USB_SERVICE), this, ACTION_USB_PERMISSION); // get service
			      // The result array is read as [0] empty meaning not found, [1] the description
			      // and [2] the price. A price of "-1.0" is treated as a quantity error.
			      lprqty = mcp.GetPriceQty(this, pref, "-1",db,editText1.getText().toString(), qty, mSer);
			      if((!lprqty[0].equals(""))){
			    	if(!lprqty[2].equals("-1.0")){	  
			    		textView4.setVisibility(View.VISIBLE);
			    	    textView3.setVisibility(View.VISIBLE);
			    	  	textView4.setText(lprqty[1]);
						// The raw price is set first; setcurr then replaces it with the currency
						// form, and if parsing fails the raw text stays.
						textView3.setText(lprqty[2]);
						setcurr(textView3,lprqty[2]);
			    		button2.setEnabled(true);	
			    	 }else{
		    		    Toastforapp.toastNow(getResources().getText(R.string.qtyerr).toString(),getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.surpriseface,R.raw.beep10);    
		    			textView4.setText("");
		    			textView3.setText("");
		    			button2.setEnabled(false);
		    		 }
			      }else{
			    	 Toastforapp.toastNow(getResources().getText(R.string.itemnotfound).toString(),getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.surpriseface,R.raw.beep10);    
					 textView4.setText("");
					 textView3.setText("");
					 button2.setEnabled(false);
				}   	
				break;
			case 2: 
				// Modes 2 and 3 both pass 2 to GetPCost, so they show the same value.
				lprqty = mcp.GetPCost(pref, db,editText1.getText().toString(),2);
				if((!lprqty[0].equals(""))){
					textView4.setText(lprqty[1]);
					setcurr(textView3,lprqty[2]);
					button2.setEnabled(true);
				}else{
					Toastforapp.toastNow(getResources().getText(R.string.itemnotfound).toString(),getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.surpriseface,R.raw.beep10);
					button2.setEnabled(false);
					textView3.setText("");
					textView4.setText("");
				}
				break;
			case 3: 
				lprqty = mcp.GetPCost(pref, db,editText1.getText().toString(),2);
				if((!lprqty[0].equals(""))){
					textView4.setText(lprqty[1]);
					setcurr(textView3,lprqty[2]);
					button2.setEnabled(true);
				}else{
					Toastforapp.toastNow(getResources().getText(R.string.itemnotfound).toString(),getApplicationContext(),Toast.LENGTH_SHORT,R.drawable.surpriseface,R.raw.beep10);
					button2.setEnabled(false);
					textView3.setText("");
					textView4.setText("");
				}
				break;
				
			default:
				break;		
		}
		
		// Kept even when the lookup failed; register is disabled then, so it cannot be returned.
		lastcode = editText1.getText().toString();
		editText1.setText("");
		editText1.requestFocus();
	}

	public void OnClickBtnRegister (View but) {
		// Preparar los datos para enviarlos de vuelta
		Intent data = new Intent();
		textView4.setVisibility(View.INVISIBLE);
		textView3.setVisibility(View.INVISIBLE);
		data.putExtra("codigo", lastcode);
		setResult(RESULT_OK, data);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		//Cierra esta segunda actividad
		finish();
	}
	
	public String addcurrDouble(Double val){
		return nf.format(val);
	}
	
	/**
	 * Parses the text as a float and shows it as US currency, so "12.5" becomes "$12.50". Text
	 * that does not parse is only printed, and the view keeps its current text.
	 */
	public void setcurr(TextView v, String value){
		Float temp = new Float(0.0);
		try {	
			temp=Float.valueOf(value);
			v.setText(nf.format(temp));
		} catch (NumberFormatException nfe) {
			System.out.println("Nfe:" + nfe.getMessage());
		}
	}
	
	/**
	 * Parses val or falls back to def, so "abc" with def 1.0 gives 1.0.
	 */
	public Double getdvalue(String val, Double def){
		Double resp = 0.0;
		try {
			resp = Double.parseDouble(val);
		} catch (NumberFormatException e) {
			resp = def;
		}
	return resp;
	}
	
	

}
