/*
 * A dialog with a spinner and an optional message that shows work is in progress; create builds
 * and styles it, and the spinner animation starts once the window gets focus.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Starts the spinner here because the window is attached by the time focus changes; this runs
	 * on both gaining and losing focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		((AnimationDrawable) ((ImageView) findViewById(R.id.spinnerImageView))
				.getBackground()).start();
	}
	public static LoadingDialog create(Context context, CharSequence message ) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.uh_progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.uh_progress_custom);
		// A null or empty message hides the text view, leaving only the spinner.
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Lightly dims the screen behind the dialog, 0.2 on a 0-to-1 scale.
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}
}
