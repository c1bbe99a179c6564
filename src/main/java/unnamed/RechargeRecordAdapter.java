/*
 * Lists recharge orders, each row showing the amount paid and any bonus, the order time, and
 * whether the credit came from an online recharge or a system gift. getView reuses a cached holder
 * and parses the order's effect JSON to get the total value. It then compares that total with the
 * paid price, both in hundredths.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.EffectBean;
import com.iflytek.mea.vbgvideo.bean.RechargeRecordBean;
import com.iflytek.qxul.vbgvideo.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<RechargeRecordBean.ResultBean.ItemOrdersBean> records;
	private static String TAG=RechargeRecordAdapter.class.getSimpleName();

	public RechargeRecordAdapter(Context context, List<RechargeRecordBean.ResultBean.ItemOrdersBean> records) {
		this.records = records;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int i) {
		return records.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		RechargeRecordViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.recharge_record_item, viewGroup, false);
			holder = new RechargeRecordViewHolder();
			holder.amountText = view.findViewById(R.id.recharge_tv);
			holder.timeText = view.findViewById(R.id.recharge_time);
			holder.typeText = view.findViewById(R.id.type_tv);
			view.setTag(holder);
		} else {
			holder = (RechargeRecordViewHolder) view.getTag();
		}
		String effect = records.get(i).getItem_effect();
		Log.d(TAG, "getView:effect ="+effect);
		// This is the same cleanup as the package grid: backslashes and the quotes around an
		// embedded "[{...}]" array are removed before parsing.
		effect = effect.replace("\\", "");
		effect=effect.replace("\"[{","[{");
		effect=effect.replace("}]\"","}]");
		EffectBean effectBean = JsonUtils.jsonToObject(effect, EffectBean.class);
		Double whole= Double.valueOf(effectBean.getData());
		double price = records.get(i).getItem_active_price();
		double desc=whole-price;

		// With price 10000 and data 12000 the text reads 充值100元赠送20元, and with price 0 and data
		// 5000 it reads 赠送50元. With both at 0, or a negative price, no text is set.
		if (price > 0) {
			if (whole - price > 0) {
				holder.amountText.setText("充值" + formatPrice(price / 100) + "元赠送" + formatPrice(desc / 100) + "元");
			} else {
				holder.amountText.setText("充值" + formatPrice(price / 100) + "元");
			}
		} else if (price == 0 && whole - price > 0) {
			holder.amountText.setText("赠送" + formatPrice(desc/ 100) + "元");
		}
		// create_time must be a numeric string of epoch milliseconds; formatDate builds a new
		// formatter on each call.
		String timeStr = formatDate("yyyy/MM/dd HH:mm", Long.valueOf(records.get(i).getCreate_time()));
		holder.timeText.setText(timeStr);
		int buyer_id = records.get(i).getBuyer_id();
		int receiver_id = records.get(i).getReceiver_id();
		// pendingShareId must parse as an int, so an empty or non-numeric value throws
		// NumberFormatException here.
		int pendingShareId = Integer.parseInt(AppConfig.pendingShareId);
		// Only a buyer who is both the receiver and the pending share id gets the online-recharge
		// label; any mismatch gives the system-gift label.
		if (buyer_id != receiver_id || buyer_id != pendingShareId) {
			holder.typeText.setText("系统赠送");
		} else {
			holder.typeText.setText("在线充值");
		}

		return view;
	}

	private static String formatDate(String pattern, Long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(new Date(time));
	}

	private String formatPrice(double price) {
		DecimalFormat df = new DecimalFormat("#.##");
		String priceString = df.format(price);
		return priceString;
	}

	static class RechargeRecordViewHolder {
		TextView amountText;
		TextView timeText;
		TextView typeText;

	}
}
