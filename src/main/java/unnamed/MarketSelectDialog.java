/*
 * Dialog that lists app markets from a list the caller supplies. Tapping a row opens that market
 * for this app's package name, read from R.string.package_name, through AppUtils2.openAppMarket,
 * and then dismisses the dialog. Rows display each entry's getLabel(), while the click passes
 * getName().
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

import java.util.ArrayList;
import java.util.List;

public class MarketSelectDialog extends Dialog {
    private ListView marketListView;
    private ArrayList<AppMarketInfo> markets;

    public MarketSelectDialog(Context context, ArrayList<AppMarketInfo> markets) {
        super(context);
        this.markets = markets;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_selmarket, null);
        marketListView = (ListView) contentView.findViewById(R.id.market_lv);

        // The resource id 1 given to ArrayAdapter has no effect on rows, because the overridden
        // getView inflates its own layout.
        MarketAdapter indexMarketAdapter= new MarketAdapter(getContext(), 1, markets);
        marketListView.setAdapter(indexMarketAdapter);
        marketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pkgName = getContext().getResources().getString(R.string.package_name);
                // Row positions follow the list's order, so position picks the same entry the row
                // displays.
                AppUtils2.openAppMarket(pkgName, markets.get(position).getName());
                dismiss();
            }
        });
        setContentView(contentView);
    }

    class MarketAdapter extends ArrayAdapter<AppMarketInfo> {

        public MarketAdapter(Context context, int resource, List<AppMarketInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView offers no recycled view. A recycled row
            // just has its text replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.selmarket_list_item, null);
            }
            TextView marketNameTv = (TextView) convertView.findViewById(R.id.marketname_tv);
            marketNameTv.setText(getItem(position).getLabel());
            return convertView;
        }
    }
}
