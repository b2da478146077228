/*
 * Lets the user look up vendors by name and hand one back to the calling activity. A search sends
 * a name-matching query through rutinas_comunicacion to the server set in the shared preferences.
 * It parses the XML reply into f11list and shows the list in listView1 through a SimpleAdapter.
 * Tapping a row returns its numero and nombre with RESULT_OK, and the exit button returns numero
 * -1 with RESULT_CANCELED. Row clicks index f11list directly, so that list must stay in step with
 * the adapter built from it.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetVendor extends Activity{
	ListView listView1;
	EditText editText1;
	SharedPreferences pref;
	List<HashMap<String,String>> f11list = new ArrayList<HashMap<String,String>>();
	ListAdapter adapter;
	DBAdapter db = new DBAdapter(this);
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getvendor);

		editText1 = (EditText) findViewById(R.id.editText1);
		listView1 = (ListView) findViewById(R.id.listView1);
	    pref = getSharedPreferences("beltavel.apps.poslite_preferences", MODE_PRIVATE);
	    
	    // Tapping the field selects all its text and opens the keyboard, so a new term replaces
	    // the old one. Returning true consumes every touch, so the EditText's own touch handling,
	    // such as placing the cursor, never runs.
	    editText1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                   if (MotionEvent.ACTION_UP == event.getAction()) {
                         editText1.selectAll();
                         ((InputMethodManager)
                         getSystemService(Context.INPUT_METHOD_SERVICE))
                                 .showSoftInput(editText1, InputMethodManager.SHOW_IMPLICIT);
                   }
                   return true;
                 }
          });
	    
	    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes f11list, the list the SimpleAdapter was built from, so this is
				// the map of the tapped row.
				HashMap<String,String> map = f11list.get(position);
				
			      Intent data = new Intent();
			      // Activity finished ok, return the data
			      data.putExtra("numero", map.get("numero"));
			      data.putExtra("nombre", map.get("nombre"));
				  setResult(RESULT_OK, data);
			      InputMethodManager imm = (InputMethodManager)getSystemService(
			    		  Context.INPUT_METHOD_SERVICE);
			      imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			      finish();
			}});
	 }
	
	public void OnClickExit(View but) {
	      Intent data = new Intent();
	      // -1 marks that no vendor was chosen; the caller gets it together with RESULT_CANCELED.
	      data.putExtra("numero", "-1");
	      setResult(Activity.RESULT_CANCELED, data);
	      InputMethodManager imm = (InputMethodManager)getSystemService(
	    		  Context.INPUT_METHOD_SERVICE);
	      imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);	      
	      finish();
	 }
	
	public void OnClickBtnNew(View but) {
	      // Opens the Vendors screen without waiting for a result. The list here changes only when
	      // the user searches again.
	      Intent intent = new Intent(this, Vendors.class);
	      startActivity(intent);
	 }

	public void OnClickSearch(View but) {
		// Emptied first so each search shows only the new matches.
		f11list.clear();
        
		//obtener ip + puerto
	    String host = "http://"+pref.getString("server", "192.168.1.15");
		// Matches names containing the typed text anywhere. The text is uppercased and each single
		// quote doubled so it stays inside the SQL literal: typing o'hara gives '%O''HARA%'.
		String consulta = "Select Numero as codigo,Nombre as descripcion,telefono, rfc, contacto1 from Proveedores "+
				"where Nombre like " + "'%"+
				editText1.getText().toString().toUpperCase(Locale.getDefault()).replace("'", "''")+"%'";
		// The online preference, the local DBAdapter, the uppercased search text and the phoneid
		// preference go along with the query, and the reply comes back as XML text.
		String respuesta = rutinas_comunicacion.postConsulta(host, consulta, 
				false, pref.getBoolean("online", false),db,"1",
				editText1.getText().toString().toUpperCase(Locale.getDefault()),
				pref.getString("phoneid", ""));
		//create xml document from xml sent by server
		org.w3c.dom.Document doc = rutinas_comunicacion.XMLfromString(respuesta);
		//read each record node of the xml document
			NodeList nodes;
			nodes = doc.getElementsByTagName("Registro");
			// The server signals no match with a first Registro whose Numero is -1. The method
			// then returns with f11list already cleared and no new adapter built.
			String lpos = rutinas_comunicacion.getValue((Element) nodes.item(0), "Numero");
			if (lpos.equals("-1")) 
				return;
			for (int i = 0; i < nodes.getLength(); i++) {
				HashMap<String,String> map = new HashMap<String,String>();
				Element e = (Element) nodes.item(i);
				// Values come back under the aliases set in the query (codigo, descripcion). They
				// are stored under the keys that the click handler and the adapter read.
				map.put("numero", rutinas_comunicacion.getValue(e, "codigo"));
				map.put("nombre", rutinas_comunicacion.getValue(e, "descripcion"));
				map.put("telefono", rutinas_comunicacion.getValue(e, "telefono"));
				map.put("rfc", rutinas_comunicacion.getValue(e, "rfc"));
				map.put("contacto1", rutinas_comunicacion.getValue(e, "contacto1"));

				f11list.add(map);
			}
		    // Each key binds to the text view at the same index, so numero goes to textView1 and
		    // contacto1 goes to textView5.
		    adapter = new SimpleAdapter(this,f11list, R.layout.auxf11listc, 
		    		new String[] {"numero","nombre","telefono","rfc","contacto1"}, 
		            new int[] {R.id.textView1,R.id.textView2,R.id.textView3
		    	,R.id.textView4,R.id.textView5});	    
		    listView1.setAdapter(adapter);
    }    

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.search_items, menu);
	    return true;
	  }

}
