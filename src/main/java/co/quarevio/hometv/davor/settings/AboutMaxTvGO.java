/*
 * Builds an about screen with two tappable rows. Each row opens a fixed web address as an
 * ACTION_VIEW intent, which Android hands to a browser or another app that can show it. With no
 * container the fragment returns null and has no view.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

public class AboutMaxTvGO extends Fragment {

	private LinearLayout moreInfoll, faqll;
	private View v;
	
	private static String URL_MORE_INFO = "https://www.provider.example/more-info.nspx";
	private static String URL_FAQ = "https://www.provider.example/faq.nspx";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container there is nothing to attach to, so no views or listeners are set up.
		if (container == null) {
			return null;
		}

		v = inflater.inflate(R.layout.about_layout, container, false);
		if (v == null) {
			return v;
		}

		moreInfoll = (LinearLayout) v.findViewById(R.id.more_info);
		faqll = (LinearLayout) v.findViewById(R.id.faq);

		// The address is parsed on each tap and started from this fragment, so the user leaves the
		// app for the page.
		moreInfoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse(URL_MORE_INFO);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
		
		faqll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse(URL_FAQ);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});

		return v;
	}

}
