/*
 * Builds a list dialog of icon-and-title rows. addItem appends to three parallel lists (titles,
 * icons, action ids) that share one index, and createMenu wraps them in an adapter for an
 * AlertDialog. Tapping a row dismisses the dialog and passes that row's action id to the listener
 * given to setOnClickListener.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A menu dialog listing items with an icon and a title; a choice hands its action id to the listener.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		public abstract void onClick(int menuId);
	}

	private Activity activity;
	/**
	 * Entry i of titles, icons and actions describes the same row, so the three lists grow only
	 * together, through addItem.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private ArrayList<Integer> actions = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickListener;

	public IconContextMenu(Activity activity, int id) {
		this.activity = activity;
	}

	public void addItem(Resources res, String title, int iconId, int actionId) {
		titles.add(title);
		// The drawable is loaded now, so an unknown icon id throws when the item is added, not
		// when the menu shows.
		icons.add(res.getDrawable(iconId));
		actions.add(actionId);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickListener = listener;
	}

	public Dialog createMenu(String menuTitle) {
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return titles.size();
			}

			public Object getItem(int position) {
				return titles.get(position);
			}

			public long getItemId(int position) {
				// The row id is the item's action id, not its position.
				return actions.get(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// the platform's dialog list item, in the dialog's look, so the title reads on the list
				TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.select_dialog_item, parent, false);
				// 8 dp turned into pixels: at density 2.0 it is 16 px, used on every side and
				// between icon and title.
				int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
				item.setPadding(padding, padding, padding, padding);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setCompoundDrawablePadding(padding);
				// The icon is drawn at its own intrinsic size, to the left of the title.
				item.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
				item.setText(titles.get(position));
				// This overload takes the size in scaled pixels (sp).
				item.setTextSize(18);
				return item;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(menuTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The menu closes before the listener runs, so anything the listener opens is not
				// left behind it.
				dialog.dismiss();
				// With no listener set, a choice only closes the dialog.
				if (clickListener != null) {
					clickListener.onClick(actions.get(which));
				}
			}
		});
		return builder.create();
	}
}
