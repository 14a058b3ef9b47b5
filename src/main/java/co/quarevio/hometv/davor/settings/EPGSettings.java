/*
 * Builds a settings pane from two side-by-side panels: a left list with filter and reminder
 * entries, and a right panel whose content is inflated into `holder` on demand. Clicking an entry
 * slides both panels left by the screen width, fills `holder` with either a genre filter menu or a
 * reminder table, and rebinds the header and action texts. The back link slides the panels home
 * and empties `holder`. A single `animating` flag, shared by the click handlers and both slide
 * methods, drops clicks while a slide runs; filter changes and bulk reminder deletions go to the
 * REST client and update the shared `EPGData` state.
 */
package co.quarevio.hometv.davor.settings;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.FiltersMenuSettings;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.Filter;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.L;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.SelectorMenu;

import org.lucasr.twowayview.TwoWayView;

public class EPGSettings extends Fragment {

    private Context ctx;
    private LayoutInflater insideInflater;

    private View filter, reminder, backLink;

    private View.OnClickListener filterClick, reminderClick, backClick;

    private RelativeLayout.LayoutParams paramsMargin;

    private RelativeLayout whole;
    private LinearLayout left, right, holder;

    /**
     * True from the start of a slide until its `onAnimationEnd`; every click handler and both show
     * methods return early while it is set, so panels are never restarted or refilled mid-slide.
     */
    private boolean animating = false;
    /**
     * Screen width in pixels, used both as the right panel's negative right margin and as the
     * slide distance, so the right panel starts exactly one screen to the right of view.
     */
    private int width;

    private TextView reminderNumber, back, selectAll;

    private FiltersMenuSettings menu;

    private LinearLayout.LayoutParams childParams;
    /**
     * Cached inflated view: `onCreateView` returns it unchanged when non-null, and `onDestroyView`
     * clears it so the next creation inflates and rebinds everything again.
     */
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Width is read in `onCreate` because `onCreateView`, which runs later, needs it for the
        // right panel's margin.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        ScreenInfo screen = new ScreenInfo(display);
        width = screen.getWidth();
        ctx = getActivity();

        // Filter entry: starts the slide, then appends the filters layout to `holder`; only the
        // back handler empties `holder`, so it is back that keeps one page there at a time.
        filterClick = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (animating)
                    return;

                showRight();

                back.setText(L10N.getTarget("settings_epg/lbl_filters", "Filteri"));
                selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Označi sve"));
                View v = LayoutInflater.from(ctx).inflate(R.layout.filters, null);
                holder.addView(v);

                // The menu is looked up in `holder` after `addView`, so the inflated layout must
                // contain this id; `setToggleSelector` hands it the `selectAll` text view.
                menu = (FiltersMenuSettings) holder.findViewById(R.id.epg_setting_filters_menu);
                menu.setToggleSelector(selectAll);
                setupEPGFilters();


            }
        };

        reminderClick = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (animating)
                    return;
                showRight();

                back.setText(L10N.getTarget("settings_epg/lbl_active_reminders", "Aktivni reminderi"));
                selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Ugasi sve"));
                // Inflated with a null parent, so layout parameters on the XML root are not
                // applied before `addView`.
                View v = LayoutInflater.from(ctx).inflate(R.layout.epg_reminders, null);

                holder.addView(v);

                final TwoWayView table = (TwoWayView) holder.findViewById(R.id.epg_settings_reminders_table);
                table.setOverScrollMode(TwoWayView.OVER_SCROLL_NEVER);

                final View bg = v.findViewById(R.id.reminders_table_bg);
                final View emptyMsg = v.findViewById(R.id.epg_settings_reminders_msg);

                // The adapter reads `EPGData.reminderMap` directly and receives the background and
                // empty-message views from this page.
                table.setAdapter(new EPGRemindersAdapter(ctx, EPGData.reminderMap,
                        R.layout.epg_item_details_reminder, bg, emptyMsg));
                // Keeps the left panel's count label in step with the map: each change
                // notification rewrites it, e.g. "(3)" after one of four reminders is removed.
                table.getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        reminderNumber.setText("(" + EPGData.reminderMap.size() + ")");
                        super.onChanged();
                    }
                });

                // The empty message shows only when the map holds no reminders; if `size()`
                // throws, the exception is dropped and the inflated visibility stays.
                try {
                    emptyMsg.setVisibility(EPGData.reminderMap.size() > 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                }

                // Replaces `selectAll`'s click listener for this page: it first triggers the back
                // link, sliding home and clearing `holder`, then sends one delete request per
                // reminder.
                selectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backLink.performClick();
                        // Loops over the array from `toArray`, which the success callbacks do not
                        // modify when they remove entries; each request completes on its own, and
                        // a failed one leaves its reminder in the map.
                        for (final Reminder r : EPGData.reminderMap.toArray()) {
                            SpectarRestClient.Reminder.delete(r.id, AppData.sessionId, AppData.accessToken,
                                    new XMLResponseHandler<MessageResponse>(MessageResponse.class) {

                                        public static final String TAG = "ResponseHandler";

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            Log.e(TAG, "Error removing reminder: " + error.toString());
                                        }

                                        @Override
                                        public void onSuccessWithData(MessageResponse response) {
                                            // Only the exact message "ok" counts as deleted; any
                                            // other message leaves the map and the programme
                                            // untouched.
                                            if (!response.message.equals("ok"))
                                                return;

                                            ProgrammeItem item = r.programme;
                                            // The map is keyed by programme id, not by reminder
                                            // id.
                                            EPGData.reminderMap.remove(Long.valueOf(r.programmeId));

                                            // Clears the reminder state on the programme object,
                                            // when there is one, so that its `hasReminder` flag
                                            // and `reminder` field no longer point to the deleted
                                            // reminder.
                                            if (item != null) {
                                                item.hasReminder = false;
                                                item.reminder = null;
                                            }

                                            ((EPGRemindersAdapter) table.getAdapter()).update();
                                        }

                                        @Override
                                        public void onSuccessWithError(String message, int status) {
                                            Log.e(TAG, "Error removing reminder: " + message);
                                        }
                                    });
                        }
                    }
                });
            }
        };

        // Back: slides the panels home and removes the page content at once, while the slide is
        // still running.
        backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating)
                    return;

                showLeft();
                holder.removeAllViews();
            }
        };
    }

    /**
     * Fills the filter menu with options from `FiltersHelper` and sets the action text from
     * whether every filter is active. Each later selection updates the filter state, sends the
     * filters to the server for the current profile, and refilters today's programmes in
     * `EPGData.channelMap`.
     */
    private void setupEPGFilters() {
        final FiltersMenu filtersMenu = (FiltersMenu) holder.findViewById(R.id.epg_setting_filters_menu);
        filtersMenu.addFilterOptions(FiltersHelper.getFiltersMenuOptions());
        if(FiltersHelper.isAllActive()) {
            selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Ugasi sve"));
        } else {
            selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Označi sve"));
        }

        filtersMenu.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View v) {
                // The genre id is stored as a view tag; the int cast unboxes it, so the tag must
                // be an `Integer`.
                int genreId = (int) v.getTag(R.id.genre_id);
                // -1 is the "select all" entry
                if (genreId == -1)  {
                    L.d("Kliknuo: SVE!!!");
                    // The all entry toggles: when not all are active it activates them all,
                    // otherwise it deactivates them all and clears every selector's highlight in
                    // the menu.
                    if(!FiltersHelper.isAllActive()) {
                        FiltersHelper.setAllActive();
                    } else {
                        FiltersHelper.setAllInActive();
                        filtersMenu.deselectAllSelectors();
                    }
                } else {
                    Filter filter = FiltersHelper.getFilterById((int) v.getTag(R.id.genre_id));
                    L.d("Kliknuo: " + filter.getName());
                    // The view's selected state already reflects this click, so the filter's
                    // active flag is set to mirror it.
                    if (v.isSelected()) {
                        filter.setActive();
                    } else {
                        filter.setInactive();
                    }
                }

                // The action text is recomputed after every change, so single toggles that happen
                // to make all filters active switch it too.
                if(FiltersHelper.isAllActive()) {
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Ugasi sve"));
                } else {
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Označi sve"));
                }

                // update filters
                SpectarRestClient.User.updateFilters(
                        AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), null);

                // filtraj
                FiltersHelper.filterOutProgrammes(EPGData.channelMap, Utilities.getTodaysDay());
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Without a container no view is created.
        if (root == null)
            return null;

        // A view cached from an earlier call is returned as is, with no rebinding.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.epg_layout, root, false);
            if (rootView == null)
                return rootView;
        } else {
            return rootView;
        }

        whole = (RelativeLayout) rootView.findViewById(R.id.whole);
        left = (LinearLayout) rootView.findViewById(R.id.leftPart);
        right = (LinearLayout) rootView.findViewById(R.id.rightPart);
        holder = (LinearLayout) rootView.findViewById(R.id.holder);
        filter = rootView.findViewById(R.id.filter);
        reminder = rootView.findViewById(R.id.reminder);
        reminderNumber = (TextView) rootView.findViewById(R.id.reminderNumber);
        backLink = rootView.findViewById(R.id.back);
        back = (TextView) rootView.findViewById(R.id.backText);
        selectAll = (TextView) rootView.findViewById(R.id.selectAll);

        // Pushes the right panel off-screen with a negative right margin equal to the width, e.g.
        // width 1920 gives margin -1920, and a slide of -1920 then brings it exactly into view.
        paramsMargin = (RelativeLayout.LayoutParams) right.getLayoutParams();
        paramsMargin.setMargins(0, 0, -width, 0);
        right.setLayoutParams(paramsMargin);

        filter.setOnClickListener(filterClick);
        reminder.setOnClickListener(reminderClick);
        backLink.setOnClickListener(backClick);

        // A null map shows "(0)".
        int reminders = EPGData.reminderMap != null ? EPGData.reminderMap.size() : 0;
        reminderNumber.setText("(" + reminders + ")");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Moves both panels together from 0 to -width over 250 ms; only `onAnimationEnd` clears the
     * flag again.
     */
    private void showRight() {
        if (animating == true)
            return;

        animating = true;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(left, "TranslationX", new float[] { 0F, -width }),
                ObjectAnimator.ofFloat(right, "TranslationX", new float[] { 0F, -width }));
        set.setDuration(250);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Mirror of `showRight`: both panels move from -width back to 0 under the same flag.
     */
    private void showLeft() {
        if (animating == true)
            return;

        animating = true;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(left, "TranslationX", new float[] { -width, 0 }),
                ObjectAnimator.ofFloat(right, "TranslationX", new float[] { -width, 0 }));
        set.setDuration(250);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
    }
}
