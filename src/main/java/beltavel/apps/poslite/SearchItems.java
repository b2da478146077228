/*
 * Searches items by description through rutinas_comunicacion.postConsulta, lists the matches, and
 * returns the chosen item's codigo to the calling activity. Enter in the search field or
 * OnClickSearch runs the query, parses the XML reply's Registro elements into maps in f11list, and
 * binds them with a SimpleAdapter. Tapping a row finishes with RESULT_OK and that codigo;
 * OnClickExit finishes with RESULT_CANCELED and an empty codigo. Both exits hide the soft keyboard
 * first.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchItems extends Activity {
			
	DBAdapter db=new DBAdapter(this);
	
	SharedPreferences pref;
	String postitle;
		
	EditText editText1;
	Button button1;
	ListAdapter adapter;
	ListView listView1;
	
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	InputMethodManager imm;
		
	/**
	 * Backs the list adapter; onItemClick indexes it by row position, so it must hold exactly the
	 * rows on screen.
	 */
	List<HashMap<String,String>> f11list = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchitems);
		
		editText1 = (EditText) this.findViewById(R.id.editText1);
		listView1 = (ListView) this.findViewById(R.id.listView1);
		
		pref=this.getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
					
		// Title shows the server title, store and POS number; missing store or POS preferences
		// show as "1".
		postitle=NetPrefs.servertitle+" / "+this.getResources().getText(R.string.store).toString()+":"+pref.getString("storeno", "1")+" / "+this.getResources().getText(R.string.posnom).toString()+":"+pref.getString("posnono", "1");
		
		setTitle(postitle);
				
		View.OnKeyListener okl = new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag=false;
				// Only the key-up of Enter searches, so one press runs one query; true is returned
				// just for that event, and other keys reach the field as usual.
				if ((keyCode==KeyEvent.KEYCODE_ENTER) && (event.getAction()==KeyEvent.ACTION_UP)){
					imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
					// OnClickSearch does not read its view argument.
					OnClickSearch(button1);
					flag=true;
				}
				return flag;
			}
			
		};
		
		editText1.setOnKeyListener(okl);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				HashMap<String,String> map1 = f11list.get(position);
				
				
				Intent data = new Intent();
				data.putExtra("codigo", map1.get("codigo"));
				setResult(RESULT_OK, data);
				
				InputMethodManager imm;
				imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
				
				finish();
				
			}
			
		});
		
		
		editText1.requestFocus();
	}
	
	public void OnClickExit(View but){
		Intent data = new Intent();
		data.putExtra("codigo", "");
		setResult(RESULT_CANCELED, data);
		
		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
				
		finish();
	}
	
	public void OnClickAccept(View but){
		
	}
	
	public void OnClickSearch(View but){
		
		// Old results are removed and the adapter notified before querying, so a failed or empty
		// search leaves the list blank.
		f11list.clear();
		if (adapter != null) ((SimpleAdapter) adapter).notifyDataSetChanged();
		
		// Names the XML tag read for the price; it must match the precio1 alias in the query
		// below.
		String preciodt="precio1";
		String host="http://"+pref.getString("server","192.168.1.15");
		// single quotes are doubled so the search text stays inside the SQL literal
		String consulta="Select m.codigo,m.descripcion,m.precio as precio1,m.mult_art,i.existencia from mnlus m left outer join inve1 i on (m.codigo=i.codigo) where m.descripcion like '%"+editText1.getText().toString().toUpperCase().replace("'", "''")+"%'";

		// The upper-cased text is wrapped in % on both sides, so it matches anywhere in the
		// description; an empty reply is treated as no server response and shows a toast.
		String respuesta = rutinas_comunicacion.postConsulta(host, consulta,true,pref.getBoolean("online", false),db,"0",editText1.getText().toString().toUpperCase(),pref.getString("phoneid",""));
		
		if (!respuesta.equals("")){
		
			Document doc = rutinas_comunicacion.XMLfromString(respuesta);
			
			NodeList nodes = doc.getElementsByTagName("Registro");
			
			// A first Registro whose codigo is "-1" marks no matches; the list then stays empty
			// and no toast is shown.
			if (!rutinas_comunicacion.getValue((Element) nodes.item(0), "codigo").equals("-1")){
				for (int i=0;i<nodes.getLength();i++){
				
					HashMap<String,String> map = new HashMap<String,String>();
							
					Element e = (Element) nodes.item(i);
						
					map.put("codigo", rutinas_comunicacion.getValue(e, "codigo"));
					map.put("descripcion", rutinas_comunicacion.getValue(e, "descripcion"));
					map.put("mult_art", rutinas_comunicacion.getValue(e, "mult_art"));
					
					map.put("preciodt", formcurr(rutinas_comunicacion.getValue(e, preciodt)));
					map.put("existencia", rutinas_comunicacion.getValue(e, "existencia"));
					
					f11list.add(map);
					
				}		
		
				// Keys and view ids pair by position, so codigo goes to textView1 and preciodt to
				// textView5.
				adapter= new SimpleAdapter(this,f11list,R.layout.auxf11list	,
							new String[] {"codigo","descripcion","existencia","mult_art","preciodt"},
							new int[] {R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4,R.id.textView5});
					
				listView1.setAdapter(adapter);
				
				}
		}
		else{
			Toastforapp.toastNow(this.getResources().getText(R.string.notresponsefserver).toString(), getApplicationContext(), Toast.LENGTH_SHORT, R.drawable.negativeface, R.raw.beep10);
		}
		
	}
	
	/**
	 * Text that is not a number is logged and shown as "$0.00"; "12.5" gives "$12.50".
	 */
	public String formcurr(String value){
		
		Float temp =new Float(0);
		try{
		temp=Float.valueOf(value);
		}catch(NumberFormatException nfe){
			System.out.println("Nfe:"+nfe.getMessage());
		}
		return nf.format(temp);
		
	}
	
	

}
