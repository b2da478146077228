/*
 * Edits which entries belong to a numbered group, 1 to 20, kept as status columns in the local
 * database. The user types a group number, and OnClickBtnAccept validates it. It then reads each
 * entry's name and its g<number> column through DBAdapter and shows them as checkboxes in
 * gridView1. Tapping a tile flips its checkbox and writes the new status at once, and the mark-all
 * button sets every entry in the group to one value. currgroup carries the accepted group into
 * these later writes, and OnClickBtnAnother returns to number entry.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class GroupsDef extends Activity{
	EditText editText1;
	LinearLayout linearLayout2;
	GridView gridView1;
	Cursor lc;
	/**
	 * Value the mark-all button last applied, 0 or 1. It starts at 0, so the first press marks
	 * all.
	 */
	int gsts = 0;
	/**
	 * Group accepted in OnClickBtnAccept; tile taps and mark-all write to it, and it stays 0 until
	 * a number is accepted.
	 */
	int currgroup=0;
	Button button5,button6,button7,gbutton;
	InputMethodManager imm;
	DBAdapter db = new DBAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupsdef);

		editText1 = (EditText) findViewById(R.id.editText1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		button5 = (Button) findViewById(R.id.button5);
		button6 = (Button) findViewById(R.id.button6);
		button7 = (Button) findViewById(R.id.button7);

		View.OnKeyListener okl = new View.OnKeyListener() {
		      public boolean onKey(View v, int keyCode, KeyEvent event) {
		          // Releasing Enter in the number field acts like the accept button.
		          // OnClickBtnAccept ignores its view argument, so passing gbutton does not affect
		          // it.
		          if ((event.getAction() == KeyEvent.ACTION_UP) &&
		              (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	  OnClickBtnAccept(gbutton);
		        	  return true;
		          }
		          return false;
		      }
		 };
		 editText1.setOnKeyListener(okl);
		
		 //to fire select group
		 gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				int csts = 0;
    			CheckBox checkBox1 = (CheckBox) v.findViewById(R.id.checkBox1);
    			// The checkbox is flipped in the tile's own view, and that new state is what gets
    			// stored.
    			checkBox1.setChecked(!checkBox1.isChecked());
    			if (checkBox1.isChecked()) csts = 1; 
    			else csts = 0;
        		//update group status for item position in group currgroup in db
    			db.open();
    			// Grid positions start at 0, so the first tile is written as entry 1; the group
    			// goes in as text.
    			db.updgroupstsfgf(csts, position+1, ""+currgroup);
    			db.close();
			}});
	    
		 
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		// Forces the keyboard open so the group number can be typed at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		// Only button7 shows while a number is entered; button5 and button6 appear once the grid
		// is shown.
		button5.setVisibility(View.INVISIBLE);
		button6.setVisibility(View.INVISIBLE);
		button7.setVisibility(View.VISIBLE);
		
	 }


	public void OnClickBtnReturn(View v) {
	    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		finish();
	}
	
	public void OnClickBtnAccept(View v) {
		boolean lb;
		// Only 1 to 20 pass. For 21 the upper test fails, and text that does not parse gives 0,
		// which fails the lower test.
		lb = checkint(editText1.getText().toString()) > 0;
		lb = lb & (checkint(editText1.getText().toString()) < 21);
		if (!lb) {
			Toastforapp.toastNow(getResources().getText(R.string.inputerror).
					toString(),getApplicationContext(),
					Toast.LENGTH_SHORT,R.drawable.negativeface,R.raw.beep10);
			return;
		}
		currgroup = checkint(editText1.getText().toString());
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		// show grid with groups
		gridView1.setVisibility(View.VISIBLE);
		linearLayout2.setVisibility(View.GONE);
		// get groups status
		db.open();
		lc = db.getgroupsts(currgroup);

		// The arrays are sized to the row count. Each pass reads a row before moveToNext, so the
		// loop relies on getgroupsts returning the cursor already on its first row.
		String[] groups = new String[lc.getCount()];
		Integer[] cbs = new Integer[lc.getCount()]; 
		for (int i=0;i<lc.getCount();i++) { 
			groups[i] = lc.getString(lc.getColumnIndex("fname"));
			// Status column of the chosen group; group 7 reads column g7.
			cbs[i] = lc.getInt(lc.getColumnIndex("g"+currgroup));
			lc.moveToNext();
		}
		lc.close();
		db.close();
 
		GroupsAdapter mya= new GroupsAdapter(this, groups, cbs);
		gridView1.setAdapter(mya);
		
		button5.setVisibility(View.VISIBLE);
		button6.setVisibility(View.VISIBLE);
		button7.setVisibility(View.INVISIBLE);
	}
	
	public void OnClickBtnAnother(View v) {
		// hide grid
	    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		editText1.setText("");
		gridView1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		editText1.requestFocus();

	    button5.setVisibility(View.INVISIBLE);
		button6.setVisibility(View.INVISIBLE);
		button7.setVisibility(View.VISIBLE);
	}
	
	public void OnclickCancelAll(View v) {
		if (gsts ==0) {
			// The label names the next action: after marking all it offers to unmark, and after
			// unmarking it offers to mark.
			button5.setText(getResources().getText(R.string.unmarkall));
			gsts = 1;
		} else {
			button5.setText(getResources().getText(R.string.markall));
			gsts = 0;
		}
		// get groups status
		db.open();
		lc = db.getgroupsts(currgroup);

		String[] groups = new String[lc.getCount()];
		Integer[] cbs = new Integer[lc.getCount()]; 
		for (int i=0;i<lc.getCount();i++) { 
			groups[i] = lc.getString(lc.getColumnIndex("fname"));
			// Every tile shows the new value, not its stored status.
			cbs[i] = gsts;
			lc.moveToNext();
		}
 
		GroupsAdapter mya= new GroupsAdapter(this, groups, cbs);
		gridView1.setAdapter(mya);
		// update db for groups status
		db.updgroupstsall(gsts, ""+currgroup);
		// The cursor and database are closed only after updgroupstsall has written the new status.
		lc.close();
		db.close();
	}

    public int checkint(String myns) {
        int myNum = 0;
        // Commas become dots, so 3,5 turns into 3.5, which parseInt rejects. Any non-integer text,
        // empty included, yields 0.
        myns = myns.replace(',', '.');
        try {
            myNum = Integer.parseInt(myns);
          } catch (NumberFormatException nfe) {
              myNum = 0;
        }
        return myNum;
    }
	
}
