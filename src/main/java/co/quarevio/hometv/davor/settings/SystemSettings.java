/*
 * Builds the system settings screen: a collapsible language picker and two toggles, one for
 * mobile-data playback and one for push notifications, all backed by the shared key-value storage.
 * onCreateView resolves the current language through getCurrentLanguage and fills the expandable
 * container with one row per entry in Data.languages. It also wires expand and shrink listeners
 * that swap the selected-language display for a prompt label. Picking a row updates L10N,
 * AppData.defaultLanguage and the stored "app-lang" key. Toggle states and the language are
 * written back to storage in onDestroyView and onDestroy. Those methods also push the toggle
 * values to the user profile through the REST client when a profile id is set.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Bitrate;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Language;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.Data;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class SystemSettings extends Fragment {
   /**
    * Kept across onCreateView calls until onDestroyView or onDestroy sets it to null, so the
    * layout is inflated only when this is null.
    */
   private View mainView = null;
   private ToggleButton data = null;
   private ToggleButton pushNote = null;
   /**
    * Static total width reset to 0 in onCreateView and grown by createOptionView by 45dp of width
    * plus 10dp of margin per option, e.g. 110 px per option at a density of 2.
    */
   static int chooserWidth;
   private SelectorMenu chooser = null;
   private KeyValueStorage storage = App.getStorage();
   private Bitrate currentBitrate;

   private Language selectedLanguage;
   private TextView currentLanguage;
   private ImageView currentLanguageFlag;
   private ExpandableFrame langContainer;
   private View langSelector;
   private TextView selectMsg;

   /**
    * Returns null when no languages are loaded. An "app-lang" code that is not in the list falls
    * back to the first entry, and that entry's code is then written back, so storage ends up
    * holding a code that exists in the list.
    */
   public Language getCurrentLanguage() {
      if (Data.languages == null || Data.languages.size() == 0)
         return null;

      // this is one which user selected through settings, application preferences
      String l = storage.readString("app-lang", "en");
      Language language = Data.languages.getByCode(l);
      if (language == null)
         language = Data.languages.get(0);

      // set it as the one in use
      storage.storeString("app-lang", language.languageCode);
      return language;
   }

   /**
    * Returns null when there is no container to attach to, so the fragment then has no view.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (container == null)
         return null;

      if (mainView == null)
         mainView = inflater.inflate(R.layout.system_layout, container, false);

      if (mainView == null)
         return mainView;

      mainView.findViewById(R.id.lang_divider);
      langSelector = mainView.findViewById(R.id.lang_selector);
      langContainer = (ExpandableFrame) mainView.findViewById(R.id.lang_container);
      // The prompt label lives inside langSelector, so langSelector has to be looked up first.
      selectMsg = (TextView) langSelector.findViewById(R.id.select_label);

      // Resolved before the label setup below; it stays null when no languages are loaded, and the
      // label then keeps its layout default.
      selectedLanguage = getCurrentLanguage();

      // Rows go into the first child of the expandable frame, which the cast requires to be a
      // LinearLayout.
      LinearLayout parentContainer = (LinearLayout) langContainer.getChildAt(0);
      populateLanguageContainer(parentContainer);

      currentLanguage = (TextView) langSelector.findViewById(R.id.selected_lang);
      currentLanguageFlag = (ImageView) langSelector.findViewById(R.id.selected_flag);
      if (selectedLanguage != null) {
         currentLanguage.setText(selectedLanguage.languageCode);
         // The 48-size flag URL is loaded into the view asynchronously by UrlImageViewHelper.
         UrlImageViewHelper.setUrlDrawable(currentLanguageFlag, selectedLanguage.getFlagUrlWithSize(48));
      }

      langContainer.setExpandedListener(new ExpandableFrame.ExpandedListener() {
         @Override
         public void onExpanded(ExpandableFrame frame) {
            // Requires the layout root to be a LinearLayout whose first child is the ScrollView;
            // scrolling to the bottom brings the just-expanded list into view.
            ScrollView scrollerView = (ScrollView) ((LinearLayout) mainView).getChildAt(0);
            scrollerView.fullScroll(View.FOCUS_DOWN);
         }
      });

      langContainer.setExpansionListener(new ExpandableFrame.ExpansionListener() {
         @Override
         public void onShrinked(ExpandableFrame frame) {
            // A row click sets selectedLanguage before calling shrink, so this callback already
            // shows the newly chosen code and flag.
            if (selectedLanguage != null) {
               currentLanguage.setText(selectedLanguage.languageCode);
               UrlImageViewHelper.setUrlDrawable(currentLanguageFlag, selectedLanguage.getFlagUrlWithSize(48));
            }
            currentLanguage.setVisibility(View.VISIBLE);
            currentLanguageFlag.setVisibility(View.VISIBLE);
            selectMsg.setVisibility(View.GONE);
         }

         @Override
         public void onExpand(ExpandableFrame frame) {
            // While the list is open, the prompt label replaces the current code and flag.
            selectMsg.setVisibility(View.VISIBLE);
            currentLanguageFlag.setVisibility(View.GONE);
            currentLanguage.setVisibility(View.GONE);

         }
      });

      langSelector.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            langContainer.toggle();
         }
      });

      // Reset here so createOptionView starts summing from zero for this view.
      chooserWidth = 0;

      data = (ToggleButton) mainView.findViewById(R.id.mobiledata);
      pushNote = (ToggleButton) mainView.findViewById(R.id.push);

      // Both toggles start from their stored values and default to off.
      data.setChecked(storage.readBoolean("data3g", false));
      pushNote.setChecked(storage.readBoolean("pushNotifications", false));
      // With the read-only flag set, the mobile-data toggle gets no listener; it is disabled, and
      // its row is dimmed and greyed, while still showing the stored value.
      final boolean readonly = storage.readBoolean("data3g_readonly", false);

      if (!readonly) {
          data.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View v) {
                  // The new state is stored on every click, and a warning popup appears only when
                  // switching on; the popup's callback closes it.
                  storage.storeBoolean("data3g", ((ToggleButton)v).isChecked());
                  if (((ToggleButton)v).isChecked()) {
                      App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_3g_warning", "Gledanje kanala putem mobilne mreže može prouzročiti dodatne troškove."), new BaseActivity.ErrorPopupCallback() {
                          @Override
                          public void onClose() {
                              App.getCurrentActivity().closePopup();
                          }
                      });
                  }

              }
          });
      }else{
          View mobileLayout = (View) data.getParent();

          if(mobileLayout!=null) {
              data.setEnabled(false);
              mobileLayout.setAlpha(0.5f);
              mobileLayout.setBackgroundColor(Color.parseColor("#8e8e8e"));
          }
      }

      return mainView;
   }

   /**
    * Does nothing when parent is null or no languages are loaded. Every row shares one click
    * listener and carries its Language under the attached_item tag.
    */
   private void populateLanguageContainer(LinearLayout parent) {

      if ((parent == null) || ((Data.languages == null) || (Data.languages.size() == 0)))
         return;

      final View.OnClickListener clickListener = new View.OnClickListener()  {
         @Override
         public void onClick(View v) {
            // Reads back the Language that the loop below attached to the clicked row.
            selectedLanguage = (Language) v.getTag(R.id.attached_item);

            // Shrinks first, so onShrinked fires with selectedLanguage already pointing at the new
            // choice.
            langContainer.shrink();
            L10N.selectLanguage(selectedLanguage.languageCode);
            AppData.defaultLanguage = selectedLanguage.languageCode;
            storage.storeString("app-lang", AppData.defaultLanguage);

            // Goes two levels above the fragment's root to reach the menu caption in the hosting
            // layout, then refreshes it in the new language; this step is skipped when the caption
            // is not found.
            ViewGroup parent = (ViewGroup) mainView.getParent().getParent();
            TextView caption = (TextView) parent.findViewById(R.id.menu_caption);

            if (caption != null) {
                caption.setText(L10N.getTarget("settings_user/lbl_user_profile", "Profil korisnika"));
                caption.invalidate();
            }

         }
      };

      for (Language l : Data.languages) {
         // Inflated with a null root, so the row gets default layout params when added to parent.
         LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.language_row, null);

         ImageView flag = (ImageView) row.findViewById(R.id.lang_flag);
         TextView code = (TextView) row.findViewById(R.id.lang_code);

         UrlImageViewHelper.setUrlDrawable(flag, l.getFlagUrlWithSize(48));
         code.setText(l.languageCode);
         row.setTag(R.id.attached_item, l);
         parent.addView(row);
         row.setOnClickListener(clickListener);
      }

      // The container height is fixed at 46dp per language, e.g. 5 languages at a density of 2
      // give 5 × 92 = 460 px.
      parent.getLayoutParams().height = Data.languages.size() * Utilities.getUnitConverter(getActivity()).dp2px(46f);
   }

   /**
    * Builds a 45dp-wide, full-height option image with the chooser background and a freshly
    * generated id. It is tagged "button selected" or "button", and its width plus a 10dp margin
    * amount is added to chooserWidth.
    */
   private View createOptionView(Context context, boolean selected) {
      ImageView fl = new ImageView(context);

      int width = Utilities.getUnitConverter(context).dp2px(45f);
      fl.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
      chooserWidth += width;

      ViewGroup.MarginLayoutParams ml = new ViewGroup.MarginLayoutParams(fl.getLayoutParams());
      ml.rightMargin = Utilities.getUnitConverter(context).dp2px(10f);

      chooserWidth += ml.rightMargin;

      fl.setTag(selected ? "button selected" : "button");

      fl.setId(Utilities.generateViewId());
      fl.setBackgroundResource(R.drawable.chooser);

      return fl;
   }

   private View getOptionView(SelectorMenu parent, int pos) {
      View option = parent.getChildAt(pos);
      // getChildAt returns null for an index out of range, and in that case the first child is
      // used instead.
      return (option != null) ? option : parent.getChildAt(0);
   }

   @Override
   public void onDestroyView() {
      storage.storeBoolean("data3g", data.isChecked());
      storage.storeBoolean("pushNotifications", pushNote.isChecked());
      if (selectedLanguage != null)
         storage.storeString("app-lang", selectedLanguage.languageCode);

      mainView = null;
      if (AppData.profileId != null)
          SpectarRestClient.User.update(
                AppData.sessionId,
                AppData.accessToken,
                Long.valueOf(AppData.profileId),
                data.isChecked(),
                pushNote.isChecked(),
                true,
                null
          );

      super.onDestroyView();
   }

   @Override
   public void onDestroy() {
      // Repeats the save with null checks, since the views may never have been created. The
      // profile update here runs only when profileId, both toggles and currentBitrate are all
      // non-null.
      if(storage!=null) {
         if (data != null)
            storage.storeBoolean("data3g", data.isChecked());
         if (pushNote != null)
            storage.storeBoolean("pushNotifications", pushNote.isChecked());
         if (selectedLanguage != null)
            storage.storeString("app-lang", selectedLanguage.languageCode);
      }
      mainView = null;
       if (AppData.profileId != null && data != null && currentBitrate != null && pushNote != null)
           SpectarRestClient.User.update(
                   AppData.sessionId,
                   AppData.accessToken,
                   Long.valueOf(AppData.profileId),
                   data.isChecked(),
                   pushNote.isChecked(),
                   true,
                   null
           );
      super.onDestroy();
   }
}
