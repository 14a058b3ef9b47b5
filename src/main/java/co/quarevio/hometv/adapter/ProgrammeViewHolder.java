/*
 * Holds the views of one programme row: root view, icon, name, timestamp and lock view.
 */
package co.quarevio.hometv.adapter;

import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

// View holder
class ProgrammeViewHolder {
	View mainView;
	ImageView icon;
	TextField name;
	LockView lView;
	TextField timestamp;
}
