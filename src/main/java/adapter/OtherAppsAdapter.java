/*
 * Feeds a list of promo rows. setLanguage() turns each entry of the promoApps array into a
 * two-part row and notifies the list. getView() then fills or reuses a row view, putting part 1 in
 * the title view and part 0 in R.id.otherapp_url, and gives every row the same click listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetix.android.phonebook.transfer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the "more apps" dialog. Each promo entry is "package id|title"; a row shows the
 * title and keeps the package id in R.id.otherapp_url.
 */
public class OtherAppsAdapter extends BaseAdapter {

    private final Context context;
    private final String[] promoApps;
    private final List<String[]> apps = new ArrayList<String[]>();
    private View.OnClickListener itemClickListener;

    public OtherAppsAdapter(Context context, String[] promoApps) {
        this.context = context;
        this.promoApps = promoApps;
    }

    /**
     * Loads the rows.
     */
    public void setLanguage(String language) {
        // Clearing first lets repeated calls rebuild the rows instead of appending duplicates;
        // until the first call, getCount() is 0.
        apps.clear();
        for (String entry : promoApps) {
            // The limit of 2 splits at the first bar only, so "pkg|A|B" becomes ["pkg", "A|B"].
            apps.add(entry.split("\\|", 2));
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public String[] getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_other_app_item, parent, false);
        String[] app = getItem(position);
        ((TextView) row.findViewById(R.id.otherapp_title)).setText(app[1]);
        ((TextView) row.findViewById(R.id.otherapp_url)).setText(app[0]);
        // The listener is applied each time a row is bound, so set it before the list is shown;
        // rows already on screen keep the old one until they are bound again.
        row.setOnClickListener(itemClickListener);
        return row;
    }
}
