/*
 * Builds a purchase picker inside a ScrollView: for each package, a header and a horizontally
 * scrolling RadioGroup with one button per offer, each offer kept as its button's tag. The object
 * listens to every group and clears all the others when one changes, so at most one offer is
 * checked across packages, then passes the change to the caller's listener. Button ids run on from
 * 1 across all groups, so an id identifies one offer in the whole picker.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.vod.VODPurchasePackage;
import co.quarevio.hometv.vod.VODPurchasePackage.VODPurchaseOffer;

import java.util.ArrayList;

public class VODBuyPopupRadioGroup implements OnCheckedChangeListener {
	ScrollView categoryListingLayout;
	LayoutParams params;
	LayoutParams radioBtnParams;
	private Context context;
	/**
	 * Every group built by createTheList, in package order; onCheckedChanged walks it to clear the
	 * other groups.
	 */
	private ArrayList<RadioGroup> groups = new ArrayList<RadioGroup>();
	OnCheckedChangeListener changeListener;

	public VODBuyPopupRadioGroup(BaseActivity activity, ScrollView scrollViewVODCategory, ArrayList<VODPurchasePackage> list, OnCheckedChangeListener checkedChangeListener) {
    	context = activity;
    	categoryListingLayout = scrollViewVODCategory;
    	changeListener = checkedChangeListener;
    	createTheList(list);
    }

    public void createTheList(ArrayList<VODPurchasePackage> list){
    	// Shared across packages, so two packages with 3 and 2 offers give ids 1 to 3 and 4 to 5.
    	int id = 1;
    	LinearLayout mainLinear = new LinearLayout(context);
    	mainLinear.setOrientation(LinearLayout.VERTICAL);
    	LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	mainLinear.setLayoutParams(mainParams);
        
        // getDimension returns pixels as a float; the cast truncates, and the value sets button
        // padding and half of it the group's vertical padding.
        float px = context.getResources().getDimension(R.dimen.vod_margin);
        int margin = (int)px;
    	
    	for(VODPurchasePackage vodpp : list){
    		mainLinear.addView(getFieldHeaderTextView(vodpp.getName(), margin*2));
    		final RadioGroup group = new RadioGroup(context);
    		group.setLayoutParams(getLayoutParams());
    		group.setOrientation(RadioGroup.HORIZONTAL);
    		group.setOnCheckedChangeListener(this);
    		groups.add(group);
    		// A 1dp full-height divider is placed before the first button and another after the
    		// last.
    		View verticalLine = new View(context);
    		verticalLine.setLayoutParams(new ViewGroup.LayoutParams(UnitConverter.withContext(context).dp2px(1.0f).intValue(), ViewGroup.LayoutParams.MATCH_PARENT));
    		verticalLine.setBackgroundColor(Color.parseColor("#3e3e3e"));
    		group.addView(verticalLine);
    		int size = vodpp.getOffers().size();
    		for(int i = 0; i < size; i++){
    			VODPurchaseOffer purch = (VODPurchaseOffer) vodpp.getOffers().get(i);

    			String itemName = purch.getLabel();
    			
    			RadioButton itemBtn = new RadioButton(context);
    			itemBtn.setTag(purch);
    			// The default button image is removed so only the buy_btn background marks the
    			// checked state.
    			itemBtn.setButtonDrawable(null);
    			itemBtn.setText(itemName);
    			itemBtn.setId(id);
    			itemBtn.setButtonDrawable(android.R.color.transparent);
    			itemBtn.setTextColor(context.getResources().getColor(R.color.white));
    			itemBtn.setBackgroundResource(R.drawable.buy_btn);
    			id++;
    			itemBtn.setPadding(margin, 0, margin, 0);
   				// The height passed here takes effect only on the first call, since the params
   				// object is cached and shared by every button.
   				group.addView(itemBtn,getRadioBtnLayoutParams((int)context.getResources().getDimension(R.dimen.radio_btn_height)));
    		}
    		group.setPadding(0, margin/2, 0, margin/2);
    		verticalLine = new View(context);
    		verticalLine.setLayoutParams(new ViewGroup.LayoutParams(UnitConverter.withContext(context).dp2px(1.0f).intValue(), ViewGroup.LayoutParams.MATCH_PARENT));
    		verticalLine.setBackgroundColor(Color.parseColor("#3e3e3e"));
    		group.addView(verticalLine);
    		HorizontalScrollView scroll = new HorizontalScrollView(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scroll.setLayoutParams(params);
            scroll.addView(group);
            mainLinear.addView(scroll);
    	}
    	// A ScrollView takes one direct child, so the old content is removed before the new column
    	// is added.
    	categoryListingLayout.removeAllViews();
        categoryListingLayout.addView(mainLinear);
    }
    
    public TextView getFieldHeaderTextView(String fieldName, int margin){
    	
    	TextView header = new TextView(context);
		header.setText(fieldName);
		header.setLayoutParams(getLayoutParams());
		header.setTextSize(16.0f);
		header.setTextColor(context.getResources().getColor(R.color.white));

		return header;
    }
    
    /**
     * Created once and shared by every header and every group.
     */
    public LayoutParams getLayoutParams(){
    	if(params == null){
    		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	}
    	
    	return params;
    }
    
    public LayoutParams getRadioBtnLayoutParams(int height){
    	if(radioBtnParams == null){
    		radioBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
    	}
    	
    	return radioBtnParams;
    }

	@Override
	public void onCheckedChanged(RadioGroup rg, int id) {
		for(RadioGroup radioGroup : groups){
			if(radioGroup != rg){
				// clearCheck reports a change to the group's listener, so the listener is detached
				// during it to avoid re-entering this method and forwarding extra events.
				radioGroup.setOnCheckedChangeListener(null);
				radioGroup.clearCheck();
				radioGroup.setOnCheckedChangeListener(this);
			}
		}
		
		// Only the group the user changed is forwarded, with its button id; the button's tag holds
		// the chosen offer.
		if(changeListener != null){
			changeListener.onCheckedChanged(rg, id);
		}
	}

}
