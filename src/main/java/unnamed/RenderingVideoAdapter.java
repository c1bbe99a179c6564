/*
 * Lists a user's videos that are rendering or failed to render; each row shows the cover, creation
 * date, order number and name. getItemViewType maps the render_status text to two row states: 1
 * (in progress, spinning wait icon) and 2 (failed, retry icon). Each bind also sends a message to
 * the Handler from setHandler, so setHandler must be called before any row is shown. Binding
 * position 0 passes the status icon view to the PopHintListener.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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

/**
 * 合成视频的adapter
 */
public class RenderingVideoAdapter extends ArrayAdapter<UserVideo.Result.UserVideoDTO> {
    private LayoutInflater inflater;
    /**
     * Formats creation times with the yyyy/MM/dd pattern in the device's default locale and time
     * zone.
     */
    private SimpleDateFormat dateFormat;
    /**
     * density converts dp to pixels with rounding, e.g. (int)(19 * density + 0.5f).
     */
    private float density;
    private RelativeLayout.LayoutParams wrapParams;
    private RelativeLayout.LayoutParams iconParams;

    /**
     * Holds only the most recently created or fetched animation; each bind replaces it.
     */
    private Animation rotateAnimation;
    private Handler handler;

    private PopHintListener popHintListener;

    public void setPopHintListener(PopHintListener popHintListener) {
        this.popHintListener = popHintListener;
    }

    public RenderingVideoAdapter(Context context, int resource, List<UserVideo.Result.UserVideoDTO> userVideoDTOs) {
        super(context, resource, userVideoDTOs);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        density = getContext().getResources().getDisplayMetrics().density;
        wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance, 19 dp square, is shared by every row's status icon. At
        // density 3.0 this is (int)(57.5) = 57 px.
        iconParams = new RelativeLayout.LayoutParams((int) (19 * density + 0.5f), (int) (19 * density + 0.5f));

    }

    @Override
    public int getItemViewType(int position) {
        // Only "1" and "2" give type 1; "3", "4", "5", any other value and null all give 2.
        // Calling equals on the literal keeps a null status from throwing.
        UserVideo.Result.UserVideoDTO model = getItem(position);
        String status = model.getRender_status();
        if ("3".equals(status)) {
           return 2;
        } else if ("1".equals(status) || "2".equals(status)) {
            return 1;
        } else if ("4".equals(status)) {
            return 2;
        } else if ("5".equals(status)) {
            return 2;
        }
        return 2;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {


        final UserVideo.Result.UserVideoDTO model = getItem(pos);
        RenderingItemHolder holder = null;

        // Both types use the same layout, so a recycled row can serve either state. The switch
        // below resets the icon, texts and text color for the current state.
        int viewType = getItemViewType(pos);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rendering_video_list_item, parent, false);
            holder = new RenderingItemHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_img);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            holder.orderText = (TextView) convertView.findViewById(R.id.order_tv);
            holder.remainTimeText = (TextView) convertView.findViewById(R.id.remaintime_tv);
            holder.remainTimeColors = holder.remainTimeText.getTextColors();
            holder.editText = (TextView) convertView.findViewById(R.id.edit_tv);
            holder.renderingImage = (ImageView) convertView.findViewById(R.id.rendering_image);
            convertView.setTag(holder);
        } else {
            holder = (RenderingItemHolder) convertView.getTag();
        }

        switch (viewType) {
            //正在合成中
            case 1:
                // Every bind of an in-progress row creates a new endless 500 ms rotation around
                // the icon's centre, which replaces any animation already on the view.
                holder.renderingImage.setLayoutParams(iconParams);
                holder.renderingImage.setVisibility(View.VISIBLE);
                holder.renderingImage.setBackgroundResource(R.drawable.wait);
                rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                rotateAnimation.setRepeatMode(Animation.INFINITE);
                rotateAnimation.setDuration(500L);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                holder.renderingImage.startAnimation(rotateAnimation);
                holder.editText.setText("合成中");
                holder.remainTimeText.setVisibility(View.VISIBLE);
                holder.remainTimeText.setText("合成完成后有消息通知");
                // Restores the text color saved at inflation, because an earlier failed-state bind
                // of this recycled row may have turned it grey.
                holder.remainTimeText.setTextColor(holder.remainTimeColors);
                setCompoundIcon(getContext(), R.drawable.time, holder.remainTimeText);
                // A message goes out on every bind, so the handler receives one each time the row
                // is drawn, not once per video.
                if (model != null) {
                    Message message = Message.obtain();
                    message.what = 668450;
                    handler.sendMessage(message);
                }
                break;
            //合成失败
            case 2:
                holder.renderingImage.setLayoutParams(iconParams);
                // Stops a spin left over from an earlier in-progress bind of this recycled view;
                // getAnimation returns null when none is set.
                rotateAnimation = holder.renderingImage.getAnimation();
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                holder.renderingImage.setBackgroundResource(R.drawable.reset);
                holder.editText.setText("点击重试");
                holder.remainTimeText.setVisibility(View.VISIBLE);
                setCompoundIcon(getContext(), R.drawable.resetting, holder.remainTimeText);
                holder.remainTimeText.setText("合成失败，请重试");
                holder.remainTimeText.setTextColor(getContext().getResources().getColor(R.color.Grey));
                if (model != null) {
                    Message message = Message.obtain();
                    message.what = 668447;
                    handler.sendMessage(message);
                }
                break;
        }

        // Glide is given the application context, so the request follows the app's lifecycle
        // rather than an activity's. SOURCE caches the original download on disk.
        Glide.with(AppUtils.getApplication()).load(model.getCover())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.coverImage);
        // create_time is parsed as epoch milliseconds; a null or non-numeric value throws
        // NumberFormatException and the row is not bound.
        holder.timeText.setText(dateFormat.format(Long.valueOf(Long.parseLong(model.getCreate_time()))));
        holder.orderText.setText("订单号:" + model.getId());
        holder.titleText.setText(model.getName());
        // The listener runs on every bind of the first row, so it may be called many times as the
        // list scrolls or refreshes.
        if (pos == 0 && popHintListener != null) {
            popHintListener.onPopHint(holder.renderingImage);
        }

        return convertView;
    }

    /**
     * Scales the drawable to 10 dp square, e.g. 20 px at density 2.0 (20.5 truncated), and sets it
     * as the left compound drawable. setBounds is needed because setCompoundDrawables uses the
     * drawable's bounds as given.
     */
    public void setCompoundIcon(Context context, int resId, TextView textView) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, (int) (10 * density + 0.5f), (int) (10 * density + 0.5f));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    static class RenderingItemHolder {
        public ImageView renderingImage;
        public TextView editText;
        public TextView remainTimeText;
        /**
         * The remaining-time label's original color list, saved once per inflated row.
         */
        public ColorStateList remainTimeColors;
        public TextView orderText;
        public TextView titleText;
        public TextView timeText;
        public ImageView coverImage;
    }
}
