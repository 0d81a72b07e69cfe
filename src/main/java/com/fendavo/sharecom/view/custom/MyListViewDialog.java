/*
 * Builds a bottom menu dialog whose list shows either a caller-supplied adapter or the Builder's
 * string items. The layout slides in when shown and slides out before the dialog really closes.
 * Builder.create() inflates the layout, stores it in animView, sends row taps to the configured
 * listeners and adds a show listener for the entrance animation. The constructors are private, so
 * create() is the only way to get an instance, and animView is always set before dismiss() can
 * run. dismiss() plays the exit animation and calls Dialog.dismiss() through myDismiss() only when
 * that animation ends.
 */
package com.fendavo.sharecom.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavo.sharecom.R;

public class MyListViewDialog extends Dialog {

	/**
	 * Kept so dismiss() can load the exit animation.
	 */
	private Context context;

	private MyListViewDialog(Context context) {
		super(context);
		this.context = context;
	}

	private MyListViewDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

	/**
	 * This dialog's own layout, which dismiss() animates.
	 */
	private View animView;

	/**
	 * Holds the setters' values until create() is called; each setter returns this so calls can be
	 * chained.
	 */
	public static class Builder {
		private Context context;
		private String[] strings;
		private OnClickListener clickListener;
		private BaseAdapter oppAdapter;
		private AdapterView.OnItemClickListener personItemClickListener;

		public Builder(Context context) {
			this.context = context;

		}

		/**
		 * Writes the same clickListener field as setOnClickListener, so whichever is called last
		 * wins. This array backs MenuAdapter and must be non-null when no adapter is set.
		 */
		public Builder setItems(String[] str, OnClickListener listener) {
			this.strings = str;
			this.clickListener = listener;
			return this;
		}

		public Builder setPersonItemClickListener(
				AdapterView.OnItemClickListener personItemClickListener) {
			this.personItemClickListener = personItemClickListener;
			return this;
		}

		public Builder setOnClickListener(OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		/**
		 * A non-null adapter replaces MenuAdapter entirely, so strings from setItems are then not
		 * shown.
		 */
		public Builder setListViewAdapter(BaseAdapter oppAdapter) {
			this.oppAdapter = oppAdapter;
			return this;
		}

		public MyListViewDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog with the custom Theme
			final MyListViewDialog dialog = new MyListViewDialog(context,
					R.style.Dialog_matchscreen);
			final View layout = inflater.inflate(
					R.layout.my_bottom_menu_dialog, null);
			dialog.animView = layout;
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView listView = (ListView) layout
					.findViewById(R.id.menuListView);
			// Taps on the layout itself, outside the rows, close the dialog through the animated
			// dismiss().
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			if (oppAdapter != null) {
				listView.setAdapter(oppAdapter);
			} else {
				MenuAdapter menuAdapter = new MenuAdapter();
				listView.setAdapter(menuAdapter);
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A custom adapter's rows go to the person item listener when one is set; otherwise
					// the tapped row position is reported as the "which" argument.
					if (personItemClickListener != null) {
						personItemClickListener.onItemClick(parent, view, position, id);
					} else {
						clickListener.onClick(dialog, position);
					}
				}
			});

			// Cancelling by back key or outside touch also goes through the overridden dismiss(),
			// so the dialog still animates out.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			// Runs on every show, so the slide-in replays each time the same dialog is shown
			// again.
			dialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Animation slide = AnimationUtils.loadAnimation(context,
							R.anim.push_bottom_in);
					layout.startAnimation(slide);
				}
			});

			return dialog;
		}

		/** 菜单Apater **/
		class MenuAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return strings.length;
			}

			@Override
			public Object getItem(int position) {
				return strings[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call; convertView is not reused.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_menu_item, null);
				TextView textView = (TextView) convertView
						.findViewById(R.id.menuItemContent);
				textView.setText(strings[position]);
				return convertView;
			}
		}

	}

	/**
	 * The window stays up while the layout slides out and closes only when the animation ends.
	 */
	@Override
	public void dismiss() {
		Animation outAnim = AnimationUtils
				.loadAnimation(context, R.anim.pull_bottom_out);
		animView.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				myDismiss();
			}
		});
	}

	/**
	 * Gives the animation listener a way to reach Dialog.dismiss(); calling dismiss() there would
	 * restart the exit animation instead of closing.
	 */
	private void myDismiss() {
		super.dismiss();
	}

}
