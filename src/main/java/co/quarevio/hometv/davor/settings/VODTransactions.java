/*
 * Shows the user's video-on-demand transaction records in a fragment. The static
 * collectTransactions call fetches them over REST, parses the "transactions" JSON array with Gson
 * into one static list shared by every instance, and then fires the callback. onCreateView
 * attaches an adapter only if that list was already filled, so the fetch has to finish before the
 * fragment builds its view. The adapter reads the shared list on every call and binds each row to
 * a TransactionView, which inflates its own row layout and sets the title, date and price.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODTransaction;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VODTransactions extends Fragment {

    /**
     * Null until the first successful fetch, then replaced as a whole on each later one; every
     * fragment instance reads the same list.
     */
    private static ArrayList<VODTransaction> transactions;

    private TransactionAdapter adapter;
    private ListView list;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        // A null container means there is no parent view to draw into, so no view is built.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.transactions_layout, container, false);

        if (rootView == null) {
            return rootView;
        }
        list = (ListView) rootView.findViewById(R.id.transactions_list);

        // The adapter is set only when data exists at this moment; a fetch that completes later
        // does not attach one to this view.
        if (transactions != null) {
            Activity activity = getActivity();
            // When called on the UI thread, runOnUiThread runs the Runnable at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new TransactionAdapter();
                    list.setAdapter(adapter);
                }
            });
        }

        return rootView;
    }

    /**
     * The callback fires only on success with a "transactions" array present; a response without
     * that array returns early, keeps the old list and never calls back.
     */
    public static void collectTransactions(final BaseActivity.PopupCallback callback) {
        SpectarRestClient.VOD.getTransactions(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray transactionsArray = response.optJSONArray("transactions");
                if (transactionsArray == null) {
                    return;
                }
                // The TypeToken keeps the generic element type, so Gson builds VODTransaction
                // objects rather than generic maps.
                transactions = Services.getGson().fromJson(
                        transactionsArray.toString(),
                        new TypeToken<ArrayList<VODTransaction>>() {}.getType()
                );
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    class TransactionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until a fetch has filled the list.
            return transactions == null ? 0 : transactions.size();
        }

        @Override
        public VODTransaction getItem(int position) {
            // Returns null only for a missing or empty list; otherwise position is expected to be
            // within the list.
            return (transactions == null || transactions.size() == 0) ? null : transactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so there are no stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new TransactionView is built only when none is passed
            // in.
            if (convertView == null) {
                convertView = new TransactionView(getActivity());
            }
            VODTransaction transaction = getItem(position);
            // With no item the view comes back unchanged, still showing whatever it held before.
            if (transaction == null) {
                return convertView;
            }
            ((TransactionView) convertView).setTransaction(transaction);
            return convertView;
        }
    }

    class TransactionView extends FrameLayout {
        private TextView date;
        private TextView name;
        private TextView price;

        public TransactionView(Context context) {
            super(context);
            init();
        }

        /**
         * Inflating with this as the root adds the row layout's children to this FrameLayout,
         * which is why the findViewById calls below can find them.
         */
        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.transaction_item, this);
            name = (TextView) findViewById(R.id.transaction_name);
            date = (TextView) findViewById(R.id.transaction_date);
            price = (TextView) findViewById(R.id.transaction_price);
        }

        public void setTransaction(VODTransaction transaction) {
            name.setText(transaction.getTitle());
            date.setText(transaction.getDate());
            price.setText(transaction.getPrice());
        }
    }
}
