package beltavel.apps.poslite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * GroupsDef's grid: one cell per function with its name and checkBox1, checked when allowed.
 * The box leaves the tap to the grid, whose listener toggles and saves it.
 */
public class GroupsAdapter extends ArrayAdapter<String> {
	Integer[] checked;

	public GroupsAdapter(Context context, String[] names, Integer[] checked) {
		super(context, R.layout.groupsaux, names);
		this.checked = checked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.groupsaux, parent, false);
		((TextView) v.findViewById(R.id.textView1)).setText(getItem(position));
		CheckBox box = (CheckBox) v.findViewById(R.id.checkBox1);
		// A toggle of the box is kept, so a redrawn (recycled) cell shows it.
		box.setOnCheckedChangeListener(null);
		box.setChecked(checked[position] == 1);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean on) {
				checked[position] = on ? 1 : 0;
			}
		});
		return v;
	}
}
