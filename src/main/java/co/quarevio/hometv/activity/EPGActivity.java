/*
 * Shows the TV guide grid for one day. onCreate wires the main menu, day selector, search field
 * and genre filter menu, shows a loading overlay and asks EPGService for the channel data
 * asynchronously. When the data arrives, the day and filter menus are filled, today becomes the
 * shown day, programmes are filtered and an EPGAdapter over the channel map is attached to the
 * table. Day and search changes go through resetGrid, which refilters and lays the grid out for
 * mDay. Filter changes go through refreshEPGBottomsUP, which refilters and hands the adapter the
 * channel map. The filter and search state lives in FiltersHelper's static fields.
 */
package co.quarevio.hometv.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGAdapter;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.Filter;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.SelectorMenu;

public class EPGActivity extends BaseActivity {

    private EPGTable mTable;
    private EPGAdapter mAdapter;
    private DaysSelectorMenu mDaysMenu;
    private FiltersMenu mFiltersMenu;
    /**
     * The shown day: null until the data callback sets it to today, then replaced on each day
     * selection.
     */
    private Day mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_activity);

        setupActivitySelector((SelectorMenu) findViewById(R.id.main_menu));

        TextView menuCaption = (TextView) findViewById(R.id.menu_caption);
        if (menuCaption != null) {
            menuCaption.setText(L10N.getTarget("epg/lbl_title", "TV vodič"));
        }

        // mOverlay comes from BaseActivity; it stays shown until the data callback calls
        // hideOverlay.
        mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
        showOverlay();

        mTable = (EPGTable) findViewById(R.id.epg_table);
        mDaysMenu = (DaysSelectorMenu) findViewById(R.id.epg_days_selector);
        mFiltersMenu = (FiltersMenu) findViewById(R.id.epg_filters_menu);

        if (AppData.appBranding != null) {
            AppData.appBranding.brandingEPGMenu(findViewById(R.id.epg_menu));
        }

        findViewById(R.id.epg_btn_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View toggler) {
                // The menu follows the button's selected state as read in this click, so the
                // button acts as a show and hide toggle.
                mFiltersMenu.setVisibility(toggler.isSelected() ? View.VISIBLE : View.GONE);
            }
        });

        mDaysMenu.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View v) {
                // mDay must be updated before resetGrid, which filters and lays out for mDay.
                mDay = mDaysMenu.getSelectedDay();
                resetGrid();
            }
        });

        ((TextView) findViewById(R.id.epg_search_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves other
                // actions to their default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;

                // The term is kept in a FiltersHelper static field, where resetGrid reads it; an
                // empty term turns search mode off there.
                FiltersHelper.searchTerm = v.getText().toString();
                resetGrid();
                return true;
            }
        });

        mFiltersMenu.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View v) {
                // Each filter option view carries its genre id as a tag; the cast unboxes it.
                int genreId = (int) v.getTag(R.id.genre_id);
                // -1 is the "all" entry
                if (genreId == -1) {
                    // The "all" entry toggles: if not all are active it calls setAllActive,
                    // otherwise it calls setAllInActive and clears every selector in the menu.
                    if (!FiltersHelper.isAllActive()) {
                        FiltersHelper.setAllActive();
                    } else {
                        FiltersHelper.setAllInActive();
                        mFiltersMenu.deselectAllSelectors();
                    }
                } else {
                    Filter filter = FiltersHelper.getFilterById(genreId);
                    // The option view's selected state decides whether its filter is set active or
                    // inactive.
                    if (v.isSelected()) {
                        filter.setActive();
                    } else {
                        filter.setInactive();
                    }
                }

                // Reports the changed filters for the session's profile to the server before the
                // grid is refiltered locally.
                SpectarRestClient.User.updateFilters(
                        AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), null);

                refreshEPGBottomsUP();
            }
        });

        EPGService.getSelf().getDataAsync(new DataRequester() {
            @Override
            public void onDataObtained(ChannelMap channelMap) {
                // Runs once the channel map is loaded; the menus are filled only now that data
                // exists.
                mDaysMenu.setDays();
                mFiltersMenu.addFilterOptions(FiltersHelper.getFiltersMenuOptions());

                mDay = Utilities.getTodaysDay();
                // mDay is assigned just above because filterProgrammes reads it.
                filterProgrammes();
                mAdapter = new EPGAdapter(EPGActivity.this, channelMap, mDay, mTable, true);
                mTable.setAdapter(mAdapter);

                hideOverlay();
            }
        });
    }

    /** Applies the genre filters and the parental state to the programmes of the shown day. */
    public void filterProgrammes() {
        // Hands the shared EPGData.channelMap and the shown day to FiltersHelper; mDay must be set
        // before this is called.
        FiltersHelper.filterOutProgrammes(EPGData.channelMap, mDay);
    }

    // Refilters the shown day and lays the grid out anew, with the earlier programmes while a search term is set
    private void resetGrid() {
        filterProgrammes();
        // The second argument is true when the shown day is today; the third is true while a
        // search term is set, e.g. after searching "news" it is true, after an empty search false.
        mAdapter.resetAdapter(mDay, mDay == Utilities.getTodaysDay(), !FiltersHelper.searchTerm.isEmpty());
        mAdapter.notifyDataSetChanged();
    }

    /** Refilters the current EPG data and rebuilds the grid from it. */
    public void refreshEPGBottomsUP() {
        // Filter changes can arrive before the data callback has built the adapter; in that case
        // there is nothing to refresh.
        if (mAdapter == null)
            return;

        filterProgrammes();
        // Gives the adapter the refiltered map in place of the one it holds.
        mAdapter.changeChannelMap(EPGData.channelMap);
        mAdapter.notifyDataSetChanged();
    }

}
