/*
 * Lists the user's finished videos with read markers, a delete checkbox and a rename button. The
 * adapter registers with the default EventBus at construction and, on the main thread, handles
 * three event types that change the checkbox of the most recently bound row; two of them then
 * refresh the list. setDeleteMode controls whether checkboxes show, and getView takes each row's
 * checked image from the item's isSelected flag. Rename taps go as a Message carrying a Bundle to
 * the Handler from setHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.iflytek.qxul.vbgvideo.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkListAdapter extends ArrayAdapter<UserVideo.Result.UserVideoDTO> {
    private static final String LOG_TAG = WorkListAdapter.class.getSimpleName();
    /**
     * Overwritten from each item in getView, so it reflects only the last bound row.
     */
    boolean isShowSelect;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    /**
     * Set by setDeleteMode; getView reads it to decide whether the delete controls show.
     */
    private boolean canDelete;
    /**
     * Cleared when delete mode is turned off.
     */
    private SparseArray<Integer> selectedPositions;
    private Handler handler;
    private String currentName;
    private String currentId;
    /**
     * holder and currentItem are fields, not locals, so after getView they point to the most
     * recently bound row. The EventBus handlers act on that row alone.
     */
    WorkItemHolder holder = null;
    UserVideo.Result.UserVideoDTO currentItem = null;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public WorkListAdapter(Context context, int resource, List<UserVideo.Result.UserVideoDTO> userVideoDTOs) {
        super(context, resource, userVideoDTOs);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        selectedPositions = new SparseArray<>();
        // From here on the default EventBus keeps a reference to this adapter and delivers the
        // three @Subscribe events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an unread video (read_status "0") and 0 a read one; a null status throws
        // NullPointerException.
        return getItem(position).getRead_status().equals("0") ? 1 : 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        int read_status = getItemViewType(pos);
        currentItem = getItem(pos);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_list_item, parent, false);
            holder = new WorkItemHolder();
            holder.bottomDivider = (View) convertView.findViewById(R.id.view_bottom);
            holder.tagsText = (TextView) convertView.findViewById(R.id.tags_tv);
            holder.durationText = (TextView) convertView.findViewById(R.id.duration_tv);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.description_tv);
            holder.renderTimeText = (TextView) convertView.findViewById(R.id.rendertime_tv);
            holder.orderNumText = (TextView) convertView.findViewById(R.id.order_num);
            holder.videoSizeText = (TextView) convertView.findViewById(R.id.video_size);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_img);
            holder.readStateView = convertView.findViewById(R.id.readstate_view);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.renameImage = (ImageView) convertView.findViewById(R.id.renameImg);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
            convertView.setTag(holder);
        } else {
            holder = (WorkItemHolder) convertView.getTag();
        }

        // Only the last position shows the bottom divider. The else branch is needed because a
        // recycled view may still show a divider from when it was the last row.
        if (pos == getCount() - 1) {
            //最后一项显示底部间隔
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        switch (read_status) {
            case 0:
                // Read rows use INVISIBLE rather than GONE, so the marker keeps taking up its
                // space.
                holder.readStateView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.readStateView.setVisibility(View.VISIBLE);
                break;
        }
        // This branch makes the checkbox visible in both cases. The canDelete branch runs after it
        // and sets the final visibility and image.
        isShowSelect = currentItem.getIsshowselect() ;//是否需要显示删除框
        Log.d(LOG_TAG, "getView:isshowselect= " + isShowSelect);
        if (isShowSelect) {
            //处于删除编辑  选中
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setImageResource(R.drawable.order_check);
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            //处于删除编辑 不选中
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setImageResource(R.drawable.order_nocheck);
            holder.deleteImage.setVisibility(View.VISIBLE);
        }


        // In delete mode the checkbox image follows isSelected: checked if selected, unchecked
        // otherwise. Outside delete mode the layout and image are both hidden.
        if (canDelete) {

            Log.d(LOG_TAG, "getView:canDelete= " + canDelete);
            Log.d(LOG_TAG, "getView:isSelected= " + currentItem.isSelected());
            if (currentItem.isSelected()) {
                //处于删除编辑  选中
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteImage.setImageResource(R.drawable.order_check);
                holder.deleteImage.setVisibility(View.VISIBLE);
            } else {
                //处于删除编辑 不选中
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteImage.setImageResource(R.drawable.order_nocheck);
                holder.deleteImage.setVisibility(View.VISIBLE);
            }
        } else {
            //非删除状态
            holder.deleteLayout.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
        }

        holder.durationText.setText(TimeUtils.formatDuration(currentItem.getDuration()));
        // create_time is parsed as epoch milliseconds and formatted as yyyy-MM-dd; a null or
        // non-numeric value throws NumberFormatException.
        holder.renderTimeText.setText(dateFormat.format(Long.valueOf(Long.parseLong(currentItem.getCreate_time()))));
        holder.descriptionText.setText(currentItem.getName());
        holder.orderNumText.setText("订单号:" + currentItem.getId());
        currentId = currentItem.getId();
        currentItem.getUrl();

        // 封面地址未变时不重新加载图片
        String tag = (String) holder.imageLayout.getTag();
        if(!currentItem.getCover().equals(tag)){
            holder.imageLayout.setTag(null);
            Glide.with(AppUtils.getApplication()).load(currentItem.getCover())
                    .asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.coverImage);
            holder.imageLayout.setTag(currentItem.getCover());
        }
        updateHolder(holder, pos);

        //重命名点击事件
        holder.renameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "onClick: 发送handler");
                // The item is fetched again by pos when the tap happens, so it reflects the
                // adapter's data at that moment.
                UserVideo.Result.UserVideoDTO clickedItem = getItem(pos);
                String id = clickedItem.getId();
                currentName = clickedItem.getName();
                //通过handler发送重命名消息
                Message msg = Message.obtain();
                msg.what = 668443;
                String name = clickedItem.getName();
                Bundle bundle = new Bundle();
                bundle.putString("name",name);
                bundle.putString("id",id);
                bundle.putInt("pos",pos);
                msg.obj = bundle;
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    private void updateHolder(WorkItemHolder holder, int pos) {



    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteMode(TitleHolder event) {
        Log.d(LOG_TAG, "onDeleteMode:接收消息删除作品 ");
        if (holder != null) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setImageResource(R.drawable.order_nocheck);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAll(ContentHolder event) {
        Log.d(LOG_TAG, "onSelectAll:全选作品 ");
        if (holder != null) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setImageResource(R.drawable.order_check);
        }
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelDelete(NameHolder event) {
        Log.d(LOG_TAG, "onCancelDelete:取消 ");
        holder.deleteLayout.setVisibility(View.VISIBLE);
        holder.deleteImage.setVisibility(View.VISIBLE);
        holder.deleteImage.setImageResource(R.drawable.order_nocheck);
        notifyDataSetChanged();
    }

    //设置删除模式
    public void setDeleteMode(boolean deleteMode) {
        // Turning delete mode off clears selectedPositions and resets the last bound row's
        // checkbox. notifyDataSetChanged then rebinds every row, and with canDelete false getView
        // hides the delete controls.
        canDelete = deleteMode;
        if (!canDelete) {
            selectedPositions.clear();
            if (holder != null) {
                if (holder.deleteLayout != null) {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    holder.deleteImage.setImageResource(R.drawable.order_nocheck);
                }
            }
        }

        notifyDataSetChanged();
        Log.d(LOG_TAG, "enableDelete: ");
    }

    /**
     * The private fields are still reachable from WorkListAdapter because this holder is nested in
     * it.
     */
    static class WorkItemHolder {
        public View readStateView;
        public TextView videoSizeText;
        public TextView descriptionText;
        public TextView orderNumText;
        public TextView renderTimeText;
        public TextView tagsText;
        public TextView durationText;
        public ImageView coverImage;
        public ImageView deleteImage;
        private ImageView renameImage;
        private View bottomDivider;
        private RelativeLayout imageLayout;
        private RelativeLayout deleteLayout;
    }
}
