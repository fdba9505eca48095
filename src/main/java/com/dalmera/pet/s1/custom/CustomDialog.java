/*
 * Builds the game's dialog from one fixed layout. Builder gathers the parts through chained
 * setters, each returning the builder, and create() inflates the layout, then fills in the title,
 * icon, message or content view. create() then wires the three image buttons through setButton and
 * finally sets the layout and the cancelable flag on a new dialog. Each call to create() builds a
 * fresh dialog from the builder's current fields.
 */
package com.dalmera.pet.s1.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterix.util.R;

/**
 * The game's dialog: a title with an optional icon, a message or a content view, and up to three
 * image buttons. A button click calls its listener only; the listener dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The defaults hide what was never set: an icon or button drawable of 0 hides that view, and a
	 * null contentView falls back to the message text.
	 */
	public static class Builder {
		private Context context;
		private String title = null;
		private String message = null;
		private int icon = 0;
		private View contentView = null;
		private int contentViewHeight = 0;
		/**
		 * Stays true unless setCancelable(false) is called, so the dialog can be cancelled without
		 * any of its buttons.
		 */
		private boolean cancelable = true;
		private int positiveButton = 0;
		private int negativeButton = 0;
		private int neutralButton = 0;
		private DialogInterface.OnClickListener positiveListener = null;
		private DialogInterface.OnClickListener negativeListener = null;
		private DialogInterface.OnClickListener neutralListener = null;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * Shows the view in place of the message.
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Height of the content view in pixels.
		 * @param height
		 * @return
		 */
		public Builder setContentViewHeight(int height) {
			this.contentViewHeight = height;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Drawable is an image resource id; with 0 the button stays hidden even if a listener is
		 * given.
		 */
		public Builder setPositiveButton(int drawable, DialogInterface.OnClickListener listener) {
			this.positiveButton = drawable;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int drawable, DialogInterface.OnClickListener listener) {
			this.negativeButton = drawable;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int drawable, DialogInterface.OnClickListener listener) {
			this.neutralButton = drawable;
			this.neutralListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);

			((TextView) layout.findViewById(R.id.txtTitle)).setText(title);

			ImageView imgIcon = (ImageView) layout.findViewById(R.id.imgIcon);
			// Zero means no icon, so the view is removed from the layout instead of being left
			// empty.
			if (icon != 0) {
				imgIcon.setImageResource(icon);
			} else {
				imgIcon.setVisibility(View.GONE);
			}

			if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
				// Clears whatever the layout put in the content area first. A view can have only
				// one parent, so with a content view set, create() should run once per builder.
				content.removeAllViews();
				// The height is in pixels: 0 or less gives WRAP_CONTENT, while 240 gives exactly
				// 240 pixels.
				content.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						contentViewHeight > 0 ? contentViewHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				((TextView) layout.findViewById(R.id.txtMessage)).setText(message);
			}

			// Each button passes its own BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
			// constant, so one listener shared by several buttons can tell them apart.
			setButton(dialog, layout, R.id.btnPositive, positiveButton, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout, R.id.btnNegative, negativeButton, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, layout, R.id.btnNeutral, neutralButton, neutralListener, DialogInterface.BUTTON_NEUTRAL);

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);

			return dialog;
		}

		/**
		 * Shows the button with its image, or leaves it hidden when no image was set.
		 */
		private void setButton(final CustomDialog dialog, View layout, int id, int drawable,
				final DialogInterface.OnClickListener listener, final int which) {
			ImageButton button = (ImageButton) layout.findViewById(id);

			if (drawable == 0) {
				button.setVisibility(View.GONE);
				return;
			}

			button.setImageResource(drawable);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the click does nothing and the dialog stays open, since
					// nothing here dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}

}
