/*
 * Builds a SelectorMenu of day items, each a centred LinearLayout holding a TextField label, with
 * its Day stored under R.id.attached_item. setDays rebuilds the whole menu: first an optional run
 * of days from Day.byDayNumber when catch-up is active, then seven days from Day.values() starting
 * at today. getSelectedDay reads the Day back from whichever item is selected.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.xml.ApplicationBranding;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;

public class DaysSelectorMenu extends SelectorMenu {

    public DaysSelectorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaysSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Fills the menu with the days to pick from; today is selected. */
    public void setDays() {
        // Views and the base class's selectors, listeners and selection are cleared together. A
        // repeated call therefore starts from an empty menu, and getSelectedDay returns null until
        // an item is selected.
        removeAllViews();
        mSelectors.clear();
        mOnClickListeners.clear();
        mSelected = null;

        Day today = Utilities.getTodaysDay();
        if (App.isCatchupActive()) {
            // Adds min(duration, 7) days, numbered from 1 - n up to 0. A duration of 3 adds -2, -1
            // and 0; a duration of 0 or less adds none.
            for (int number = 1 - Math.min(EPGData.getCatchupDuration(), 7); number <= 0; number++) {
                addDay(Day.byDayNumber(number), today);
            }
        }

        Day[] days = Day.values();
        for (int i = 0; i < 7; i++) {
            // Indexes 7 plus a remainder of 7. For an ordinal of 9, i from 0 to 6 gives indices 9
            // to 13, then 7 and 8.
            addDay(days[7 + (today.ordinal() - 7 + i) % 7], today);
        }
    }

    public Day getSelectedDay() {
        return mSelected == null ? null : (Day) mSelected.getTag(R.id.attached_item);
    }

    private void addDay(Day day, Day today) {
        LinearLayout item = new LinearLayout(getContext());
        item.setId(Utilities.generateViewId());
        // Only an item equal to today gets the selected tag; the Day itself goes under
        // R.id.attached_item for getSelectedDay.
        item.setTag(day == today ? "button selected" : "button");
        item.setTag(R.id.attached_item, day);
        item.setGravity(Gravity.CENTER);
        // 12 dp on each side, for example 24 px at density 2.
        int padding = UnitConverter.withContext(getContext()).dp2px(12f).intValue();
        item.setPadding(padding, 0, padding, 0);

        TextField label = new TextField(getContext());
        label.setText(day.label());
        ColorStateList colors = ApplicationBranding.getEpgMenuDaySelectorColorStateList();
        // The branding colour list is used when present, otherwise the bundled selector resource.
        label.setTextColor(colors != null ? colors : getResources().getColorStateList(R.drawable.selectable_text_filters));
        item.addView(label);

        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
}
