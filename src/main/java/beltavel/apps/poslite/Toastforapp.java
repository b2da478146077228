/*
 * Shows a toast whose view is a white-on-dark-gray TextView with the drawable at its left, then
 * plays the sound resource once.
 */
package beltavel.apps.poslite;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon beside its text, playing a sound.
 */
public class Toastforapp {
	public static void toastNow(String text, Context ctx, int duration, int drawable, int sound) {
		Toast toast = Toast.makeText(ctx, text, duration);
		TextView tv = new TextView(ctx);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.DKGRAY);
		tv.setPadding(16, 16, 16, 16);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		tv.setCompoundDrawablePadding(16);
		toast.setView(tv);
		toast.show();
		MediaPlayer mp = MediaPlayer.create(ctx, sound);
		// create gives null when the sound cannot be prepared, and then only the toast shows.
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					// Nothing keeps the player after this method returns, so it is released when
					// it finishes playing.
					p.release();
				}
			});
			mp.start();
		}
	}
}
