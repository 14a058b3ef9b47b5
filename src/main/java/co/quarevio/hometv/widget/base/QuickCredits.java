/*
 * Overrides how Credits lays out one group: a vertical stack with the header followed by a single
 * white TextView listing every value on its own line.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.ArrayList;

public class QuickCredits extends Credits {

    public QuickCredits(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void populateItems(LinearLayout layout, ArrayList<String> values, TextView header) {
        // Clears earlier children so repeated calls do not stack content.
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(header);
        TextView value = new TextView(mContext);
        String quickCredits = "";
        int index = 0;
        // Joins with newlines, so ["A","B","C"] becomes "A\nB\nC". An empty list leaves empty text
        // under the header.
        for (String val : values) {
            if (index == 0) {
                quickCredits += val;
            } else {
                quickCredits += "\n" + val;
            }
            ++index;
        }
        value.setText(quickCredits);
        value.setTextColor(mContext.getResources().getColor(R.color.white));
        layout.addView(value);
    }

}
