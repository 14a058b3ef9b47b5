/*
 * Builds a vertical credits panel with three horizontal rows, writers, directors and actors from
 * top to bottom, and fills them from a ProgrammeItem. init creates the rows once, from the
 * constructor. populate empties every row, then fills each row whose list has data with a red
 * label and one text field that holds the entries joined by newlines. A row whose list is null,
 * empty or starts with a lone space stays empty.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;

import java.util.ArrayList;

public class Credits extends LinearLayout {
	/**
	 * The rows are created once in init and never replaced; populate and reset only change their
	 * children.
	 */
	public LinearLayout actors;
	public LinearLayout directors;
	public LinearLayout writers;
	
	/**
	 * Layout params shared by every label: a fixed width from the credits_type_width dimension and
	 * full height.
	 */
	protected ViewGroup.LayoutParams paramsTV;
	protected Context mContext;
	
	
	public Credits(Context context) {
		super(context);
		init(context);
	}
	
	public Credits(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public Credits(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Initializes a credits layout. 
	 * 
	 * NOTE: afterwards call .populate(item) to fill the fields.
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		// Row params: the width wraps the content and the height fills the panel.
		ViewGroup.LayoutParams paramsLL = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		paramsTV = new ViewGroup.LayoutParams((int)this.mContext.getResources().getDimension(R.dimen.credits_type_width), LayoutParams.FILL_PARENT);
		actors    = new LinearLayout(this.mContext);
		actors.setOrientation(LinearLayout.HORIZONTAL);
		directors = new LinearLayout(this.mContext);
		directors.setOrientation(LinearLayout.HORIZONTAL);
		writers = new LinearLayout(this.mContext);
		writers.setOrientation(LinearLayout.HORIZONTAL);
		
		addView(writers, paramsLL);
		addView(directors, paramsLL);
		addView(actors, paramsLL);		
	}
	
	/**
	 * Loads the data into the credits LL.
	 * This is the pupulateItem equivalent.
	 * @param item
	 */
	public void populate(ProgrammeItem item) {
		this.reset(true);
		// A first entry of a single space counts as no data, so the row is skipped and stays empty
		// after the reset above.
		if( item.actors!=null && item.actors.size()!=0 && !" ".equals(item.actors.get(0))){
			TextField actorslbl = new TextField(mContext);
			actorslbl.setTextColor(Color.parseColor("#D52B1E"));
			actorslbl.setText(L10N.getTarget("video/lbl_actors", "Glumci"));
			populateItems(actors, item.actors, actorslbl);
		}
		if (item.directors!=null && item.directors.size()!=0 && !" ".equals(item.directors.get(0))){
			TextView directorlbl = new TextView(mContext);
			directorlbl.setTextColor(Color.parseColor("#D52B1E"));
			directorlbl.setText(L10N.getTarget("video/lbl_director", "Redatelj"));
			populateItems(directors, item.directors, directorlbl);
		}
		if (item.writers!=null && item.writers.size()!=0 && !" ".equals(item.writers.get(0))){
			TextView writerlbl = new TextView(mContext);
			writerlbl.setTextColor(Color.parseColor("#D52B1E"));
			writerlbl.setText(L10N.getTarget("video/lbl_writer", "Scenarist"));
			populateItems(writers, item.writers, writerlbl);
		}
	}
	
	/**
	 * Adds the label and one TextField holding every entry in \list, one per line.
	 * 
	 * @param layout Container layout that has the entries as children.
	 * @param list Container with string EPG video details entries.
	 * @param label Label shown before the entries.
	 */
	protected void populateItems(LinearLayout layout, ArrayList<String> list, TextView label) {
		// Clearing first keeps a repeated populate from stacking a second label and field in the
		// same row.
		layout.removeAllViews();
	    layout.addView(label, paramsTV);
	
		TextField field = new TextField(mContext);
		// The newline goes only between entries, so ["A", "B", "C"] gives "A\nB\nC" with no
		// trailing line break.
		int i=0;
		String allst = "";
		for (String el : list) {
			if( i==0 )
				allst += el;
			else
				allst += "\n" + el;
			i++;
		}
		field.setText(allst);
		field.setTextColor(mContext.getResources().getColor(R.color.epg_programme_details_credits_color));
		layout.addView(field);
	}
	
	/**
	 * Passing false does nothing; true removes every child from all three rows and leaves the rows
	 * themselves in place.
	 */
	public void reset(boolean do_reset) {
		if( !do_reset ) return;
		
		actors.removeAllViews();
		directors.removeAllViews();
		writers.removeAllViews();
	}
}
