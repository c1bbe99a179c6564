/*
 * Shows user messages as list rows with title, content, date and an unread marker. getView
 * inflates a row once, keeps its views in a NewsItemViewHolder set as the view's tag, and rebinds
 * that holder on each call. Rows are recycled in two kinds, chosen by message type. Tapping the
 * content text passes the message id and position to the PickListener given to setPickListener, if
 * one is set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.UserMessage;
import com.iflytek.qxul.vbgvideo.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsListAdapter extends ArrayAdapter<UserMessage.Result.UserMsgDTO> {

	private PickListener listener;
	private NewsItemViewHolder clickedHolder;
	private int clickedPosition;
	private LayoutInflater inflater;
	private SimpleDateFormat dateFormat;

	/**
	 * The raw list goes straight to ArrayAdapter, so its elements must be UserMsgDTO or the casts
	 * at getItem's call sites fail. getView inflates its own layout rather than using resource.
	 */
	public NewsListAdapter(Context context, int resource,
						   List objects) {
		super( context, resource, objects );

		inflater = LayoutInflater.from( context );
		dateFormat=new SimpleDateFormat("yyyy/MM/dd");
	}

	public void setPickListener(PickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Type "1" gives kind 1; any other value, null included, gives kind 0.
		if ("1".equals(getItem(position).getType())) {
			return 1;
		} else {
			return 0;
		}
	}

	/** Rows are recycled by kind, so a plain row never gets a notice row's icon. */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserMessage.Result.UserMsgDTO item = getItem( position );

		int viewType = getItemViewType( position );

		NewsItemViewHolder holder = null;

		if (convertView == null) {
			holder = new NewsItemViewHolder();
			convertView = inflater.inflate( R.layout.news_list_item, parent, false );
			holder.hintImage = convertView.findViewById( R.id.hint_img );
			holder.title = convertView.findViewById( R.id.tilte_tv );
			holder.detail = convertView.findViewById( R.id.detail_tv );
			holder.time = convertView.findViewById( R.id.time_tv );
			holder.readState=convertView.findViewById(R.id.readstate_view);
			convertView.setTag( holder );

		} else {
			holder = (NewsItemViewHolder) convertView.getTag();
		}

		switch (viewType) {
			case 0:
				break;
			case 1:
				holder.hintImage.setBackgroundResource(R.drawable.sysnotif);
				break;
			default:
				break;
		}
		// Read status "0" shows the marker. Any other value hides it with INVISIBLE, which keeps
		// its layout space.
		if("0".equals(item.getRead_status())){
			holder.readState.setVisibility(View.VISIBLE);
		}else{
			holder.readState.setVisibility(View.INVISIBLE);
		}

		// create_time must be epoch milliseconds as a decimal string; a null or non-numeric value
		// throws NumberFormatException.
		holder.time.setText(dateFormat.format(Long.parseLong(item.getCreate_time())));
		holder.title.setText(item.getTitle());
		holder.detail.setText(item.getContent());
		// Rebinding on every call makes a recycled row report its current position.
		bindClickListener(holder, position);
		return convertView;
	}

	private void bindClickListener(final NewsItemViewHolder holder, final int position) {
		holder.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedHolder = holder;
				clickedPosition = position;
				if (null != listener) {
					listener.onPicked(getItem(clickedPosition).getId(),clickedPosition);
				}
			}
		});
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	static class NewsItemViewHolder {
		public ImageView hintImage;
		public TextView title;
		public TextView detail;
		public TextView time;
		public View readState;

	}

}
