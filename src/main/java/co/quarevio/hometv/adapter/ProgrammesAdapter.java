/*
 * Shows a sectioned list of TV programmes, one section per header string and one row per
 * programme, for a pinned-header list. Each row's view is inflated once and its child views are
 * kept in a ProgrammeViewHolder stored as the row's tag, so recycled rows are only rebound.
 * Binding first chooses a marker, locked or normal layout, then colours the row by whether the
 * programme has started, whether its channel offers catchup and which of two modes the adapter was
 * built in. A URL image loader sets the category icon and greys it after it loads.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.LocalizedLayoutInflater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.pinnedheader.SectionedBaseAdapter;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammesAdapter extends SectionedBaseAdapter {

    private Context mContext;
    /**
     * Outer index is the section and inner index the row; the section count comes from
     * mProgrammesHeader, so both lists must share the same section order and length.
     */
    private SafeList<SafeList<ProgrammeItem>> mProgrammes;
    private SafeList<String> mProgrammesHeader;
    /**
     * Grey marks programmes that cannot be played, the white resource colour marks past programmes
     * still available, and red marks marker rows in catchup mode.
     */
    private int futureColor, previousColor, backgroundColor,catchupRedColor;

    /**
     * Selects which of the two colouring rule sets in getJustView is applied.
     */
    private boolean isCatchup;

    public ProgrammesAdapter(Context context, SafeList<String> headerList, SafeList<SafeList<ProgrammeItem>> programmesList, boolean catchup) {
        mContext = context;
        mProgrammes = programmesList;
        mProgrammesHeader = headerList;
        futureColor = Color.parseColor("#999999");
        previousColor = context.getResources().getColor(R.color.white);
        backgroundColor = Color.parseColor("#22ffffff");
        catchupRedColor=Color.RED;
        isCatchup = catchup;
    }

    /**
     * Reuses convertView when given, otherwise inflates programme_item and builds its holder, then
     * binds the programme found at section and position.
     */
    public View getJustView(int section, int position, View convertView, ViewGroup parent) {

        LinearLayout mainChannelLayout = (LinearLayout) convertView;

        ProgrammeViewHolder pHolder;

        if (mainChannelLayout == null) {
            mainChannelLayout = (LinearLayout) LocalizedLayoutInflater.from(mContext).inflate(R.layout.programme_item, null);

            // setup holder
            pHolder = new ProgrammeViewHolder();
            pHolder.timestamp = (TextField) mainChannelLayout.findViewById(R.id.programme_duration);
            pHolder.name = (TextField) mainChannelLayout.findViewById(R.id.programme_title);
            pHolder.icon = (ImageView) mainChannelLayout.findViewById(R.id.programme_icon);
            pHolder.lView=(LockView)mainChannelLayout.findViewById(R.id.lockView);
            pHolder.mainView=mainChannelLayout.findViewById(R.id.main_view);
            // The lock view handles its own clicks.
            pHolder.lView.setOnClickListener(pHolder.lView);
            mainChannelLayout.setTag(pHolder);

        } else {
            pHolder = (ProgrammeViewHolder) mainChannelLayout.getTag();
        }

        ProgrammeItem item = (ProgrammeItem) getItem(section, position);
        // When no item is found the view comes back unbound, still showing whatever a recycled row
        // held before.
        if (item == null) return mainChannelLayout;
        pHolder.timestamp.setText(Utilities.getLocalTime(item.start, "HH:mm"));
        Log.d("ProgrammAdapter DEBUG:", item.title);
        pHolder.name.setText(item.title);
        pHolder.icon.setTag(item);
        // The callback reads the programme from the icon's tag when the image arrives, so it sees
        // the item the view is bound to at that moment.
        UrlImageViewHelper.setUrlDrawable(pHolder.icon, item.getCategoryIconUrl(), new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean loadedFromCache) {
                ProgrammeItem pi = (ProgrammeItem) imageView.getTag();
                // Start times are epoch seconds, so they are compared with the current time
                // divided by 1000; the icon is greyed when the programme has not started or its
                // channel has no catchup.
                if(pi.start>=(System.currentTimeMillis()/1000)||!pi.channel.isCatchupEnabled()) {
                    Drawable d = imageView.getDrawable();
                    if (d != null) {
                        d.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
                    }
                }
            }
        });

        // A start of -3 marks a label row: its title goes into the timestamp field and the name
        // and icon are hidden.
        if(item.start== -3L){
            pHolder.lView.showProgram();
            pHolder.name.setVisibility(View.GONE);
            pHolder.icon.setVisibility(View.GONE);
            pHolder.timestamp.setVisibility(View.VISIBLE);
            pHolder.timestamp.setText(item.title);
        } //LOCKED
        else if (item.getParentState() == ParentState.LOCKED) {
            pHolder.lView.showLock();
            pHolder.timestamp.setVisibility(View.GONE);
            pHolder.name.setVisibility(View.GONE);
            pHolder.icon.setVisibility(View.GONE);
        } else {
            pHolder.lView.showProgram();
            pHolder.timestamp.setVisibility(View.VISIBLE);
            pHolder.name.setVisibility(View.VISIBLE);
            pHolder.icon.setVisibility(View.VISIBLE);
        }

        //NOT CATCHUP
        if(!isCatchup) {
            //PAST PROGRAMME
            if (item.start < System.currentTimeMillis() / 1000 &&item.start!=-3 ) {
                // Past rows get the catchup background; for example, a start of 1700000000 with
                // the clock at 1700003600 seconds is past, and white text follows only when the
                // channel has catchup and the programme is still available.
                pHolder.mainView.setBackgroundResource(R.drawable.catchup_button);
                //TURN ON CATCHUP
                if(item.channel.isCatchupEnabled()&&!item.isOutOfCatchupAvailabilty()) {
                    pHolder.timestamp.setTextColor(previousColor);
                    pHolder.name.setTextColor(previousColor);
                } else {
                    pHolder.timestamp.setTextColor(futureColor);
                    pHolder.name.setTextColor(futureColor);
                }
            //FUTURE PROGRAMME
            } else{
                pHolder.icon.clearColorFilter();
                pHolder.mainView.setBackgroundResource(0);
                pHolder.timestamp.setTextColor(futureColor);
                pHolder.name.setTextColor(futureColor);
            }
        //CATCHUP
        } else {
            //PAST PROGRAMME
            if (item.start < System.currentTimeMillis() / 1000&&item.start!=-3L) {
                //TURN OFF CATCHUP
                if(item.isOutOfCatchupAvailabilty()){
                    // In catchup mode a past programme outside its availability gets grey text;
                    // otherwise it gets the catchup background and white text.
                    pHolder.timestamp.setTextColor(futureColor);
                    pHolder.name.setTextColor(futureColor);
                }
                else {
                    pHolder.mainView.setBackgroundResource(R.drawable.catchup_button);
                    pHolder.timestamp.setTextColor(previousColor);
                    pHolder.name.setTextColor(previousColor);
                }
            } else if(item.start== -3L){
                // Marker rows in catchup mode are drawn in red on the catchup background.
                pHolder.icon.clearColorFilter();
                pHolder.mainView.setBackgroundResource(R.drawable.catchup_button);
                pHolder.timestamp.setTextColor(catchupRedColor);
                pHolder.name.setTextColor(catchupRedColor);
            //FUTURE PROGRAMME
            } else{
                pHolder.mainView.setBackgroundResource(0);
                pHolder.timestamp.setTextColor(futureColor);
                pHolder.name.setTextColor(futureColor);
            }
        }

        mainChannelLayout.setTag(pHolder);
        return mainChannelLayout;
    }

    @Override
    public Object getItem(int section, int position) {
        // Any failure, such as an index past the end of a list, yields null instead of throwing.
        try {
            if(mProgrammes==null){
                return null;
            }
            return mProgrammes.get(section).get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // A null header list means no sections at all.
        if(mProgrammesHeader==null){
            return 0;
        }
        return mProgrammesHeader.size();
    }

    @Override
    public int getCountForSection(int section) {
        if(mProgrammes==null){
            return 0;
        }
        // The inner list for the section must exist, since only the outer list is checked for
        // null.
        return mProgrammes.get(section).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        return getJustView(section, position, convertView, parent);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ViewGroup header = (ViewGroup) convertView;
        // Headers are inflated once and then only have their text replaced.
        if (header == null) {
            header = (ViewGroup) LocalizedLayoutInflater.from(mContext).inflate(R.layout.header_item, null);
        }

        ((TextView) header.findViewById(R.id.text_header)).setText(getHeaderName(section));
        return header;
    }

    private String getHeaderName(int section) {
        if(mProgrammesHeader==null){
            return null;
        }
        return mProgrammesHeader.get(section);
    }

}
