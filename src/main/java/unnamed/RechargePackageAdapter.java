/*
 * Fills a grid of recharge packages, highlighting one selected cell and labelling each cell with
 * its price and any bonus amount. getView reuses a cached holder per cell and styles it by
 * comparing its position with selectedPosition. It then parses the package's effect JSON to get
 * the total value credited. Callers move the highlight through setSelectedPosition, which redraws
 * every cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.EffectBean;
import com.iflytek.mea.vbgvideo.bean.ReChargeBean;
import com.iflytek.qxul.vbgvideo.R;

import java.text.DecimalFormat;
import java.util.List;

public class RechargePackageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ReChargeBean.ResultBean> rechargePackages;
	private static  String TAG=RechargePackageAdapter.class.getSimpleName();
	/**
	 * Starts at 0, so the first package is highlighted before any selection is made.
	 */
	private int selectedPosition=0;//有咯选中效果的position
	private GridView mGridView;

	public RechargePackageAdapter(List<ReChargeBean.ResultBean> rechargePackages, Context context, GridView gv) {
		this.rechargePackages = rechargePackages;
		this.context = context;
		this.mGridView=gv;
		inflater = LayoutInflater.from(context);

	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;//返回点位置刷新

		// Redrawing all cells also restyles the cell that was highlighted before.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {

		return rechargePackages == null ? 0 : rechargePackages.size();
	}

	@Override
	public Object getItem(int i) {
		return rechargePackages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		RechargePackageViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.recharge_package_item, viewGroup, false);
			holder = new RechargePackageViewHolder();
			holder.packageText = view.findViewById(R.id.packagetv);
			holder.container = view.findViewById(R.id.recharge_package_item);
			holder.complimentText = view.findViewById(R.id.compliment_away);
			view.setTag(holder);
		} else {
			holder = (RechargePackageViewHolder) view.getTag();
		}

		//判断是否被选中
		if (i == selectedPosition) {
			holder.container.setBackgroundResource(R.drawable.rechargepackageselet);
			holder.packageText.setTextColor(Color.parseColor("#FFFFFF"));
			holder.complimentText.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.container.setBackgroundResource(R.drawable.rechargepackage);
			holder.packageText.setTextColor(Color.parseColor("#333333"));
			holder.complimentText.setTextColor(Color.parseColor("#333333"));

		}

		String effect = rechargePackages.get(i).getEffect();
		Log.d(TAG, "getView:effect ="+effect);
		// Removing backslashes and the quotes around "[{...}]" turns escaped JSON with an embedded
		// array string back into plain JSON; for example {\"type\":\"1\"} becomes {"type":"1"}.
		effect = effect.replace("\\", "");
		effect=effect.replace("\"[{","[{");
		effect=effect.replace("}]\"","}]");
		EffectBean effectBean = JsonUtils.jsonToObject(effect, EffectBean.class);
		String type=effectBean.getType();
		// data must be a numeric string, or Double.valueOf throws NumberFormatException.
		Double whole= Double.valueOf(effectBean.getData());

		double price = rechargePackages.get(i).getActive_price();
		Log.d(TAG, "getView: data="+whole+",active_price="+price+",pos="+i);
		double desc=whole-price;
		//判断折扣还是赠送
		if(type.equals("1")) {
			// Amounts are in hundredths. With data 12000 and active_price 10000 the cell shows
			// 100元 with a bonus of 20元; with equal amounts the bonus text is hidden. Other types,
			// non-positive amounts or a price above the total set no text, so the cell keeps what
			// the view already held.
			if(whole > 0 && price > 0) {
				if(whole-price>0){
					holder.packageText.setText(formatPrice(price / 100) + "元");
					holder.complimentText.setVisibility(View.VISIBLE);
					holder.complimentText.setText("赠送" + formatPrice(desc / 100) + "元");
				}else if(whole-price==0){
					holder.packageText.setText(formatPrice(price / 100) + "元");
					holder.complimentText.setVisibility(View.GONE);
				}

			}
		}
		return view;
	}

	private String formatPrice(double price) {
		// Drops trailing zeros and keeps at most two decimals, so 20.0 gives "20" and 12.5 gives
		// "12.5".
		DecimalFormat df = new DecimalFormat("#.##");
		String priceString = df.format(price);
		return priceString;
	}

	static class RechargePackageViewHolder {
		TextView packageText;
		RelativeLayout container;
		TextView complimentText;

	}
}
