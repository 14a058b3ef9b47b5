/*
 * Hosts the settings screen: a tab menu switches among four fragments (user, EPG, system and
 * transactions), each created once in `onCreate` and reused for every switch. Each tab switch
 * replaces the content container and adds a back-stack entry. A back-stack listener then reads
 * which fragment is in the container and reselects its tab. An intent extra chooses whether the
 * system or the user page is selected first.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.google.android.gms.analytics.HitBuilders;

public class MainActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	/**
	 * Reassigned for each change, since a committed transaction cannot be committed again.
	 */
	private FragmentTransaction fragmentTransaction;

	private UserSettings user;
	private VODTransactions transactions;
	private EPGSettings epg;
	private SystemSettings system;
	private View inflate;
	/**
	 * The fragment this activity treats as shown; `inflate` compares against it to skip a tab that
	 * is already displayed.
	 */
	private Fragment oldFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.d("Translation testing", "MainActivity settings");

        // The screen view is sent to the analytics tracker before `super.onCreate`.
        App.getDefaultTracker().setScreenName("Settings Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        TextView menu_caption = (TextView)findViewById(R.id.menu_caption);
        if( menu_caption != null )
            menu_caption.setText(L10N.getTarget("settings_user/lbl_user_profile", "Profil korisnika"));

		Intent intent = getIntent();
		// When the "go2settings" extra is true the system page starts, otherwise the user page
		// does.
		boolean goSystem = intent.getBooleanExtra("go2settings", false);

		setupActivitySelector((SelectorMenu) (findViewById(R.id.main_menu)));

		TabSelectorMenu tabs = (TabSelectorMenu) findViewById(R.id.tabMenu);
		TextView select = (TextView) findViewById(goSystem ? R.id.system : R.id.user);
		inflate = findViewById(R.id.inflate);

		user = new UserSettings();
		system = new SystemSettings();
		epg = new EPGSettings();
		transactions = new VODTransactions();

		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// `user.init()` runs before the first transaction, whichever fragment is added.
		user.init();
		// This first add is not put on the back stack.
		fragmentTransaction.add(R.id.inflate, goSystem ? system : user);
		fragmentTransaction.commit();

		oldFrag = user;
		// back brings an earlier fragment again: it is the one shown, and its tab (the user's for the user's pages) the one selected
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				oldFrag = fragmentManager.findFragmentById(R.id.inflate);
				// Any fragment that is not EPG, system or transactions, including null, selects
				// the user tab.
				tabs.performSelect(oldFrag == epg ? R.id.epg : oldFrag == system ? R.id.system
						: oldFrag == transactions ? R.id.transaction : R.id.user);
			}
		});

        if( App.getCurrentType() == App.Type.HRT ) {
            findViewById(R.id.transaction).setVisibility(View.GONE);
        }

		tabs.setSelectionListener(new SelectorMenu.SelectionListener() {
			@Override
			public void onSelected(View v) {
				switch (v.getId()) {
				case R.id.user:
					inflate(user);
					break;
				case R.id.epg:
					inflate(epg);
					break;
				case R.id.system:
					inflate(system);
					break;
				case R.id.transaction:
					inflate(transactions);
					break;
				default:
					showError(L10N.getTarget("settings/lbl_error"), L10N.getTarget(
							"settings/lbl_retry_selection",
							"Ponovite vaš odabir"));
					break;
				}
			}
		});

		// Runs the selection listener for the start tab; for the user tab, `inflate` returns at
		// once because `oldFrag` is already `user`.
		tabs.performSelect(select);

	}

	/**
	 * Does nothing when the fragment is already the tracked one; otherwise it replaces the
	 * container's content and adds a back-stack entry, so back returns to the previous tab.
	 */
	private void inflate(Fragment fragment) {
		if (oldFrag == fragment)
			return;

		oldFrag = fragment;
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.inflate, fragment).addToBackStack(null).commit();

	}

}
