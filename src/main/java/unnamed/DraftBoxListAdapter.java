/*
 * Shows draft-box entries in a list, one row per DraftBoxItem, styled by the item's completion
 * flag. getItemViewType maps that flag to three states: unfinished, composing and failed. getView
 * uses that state to pick the row's icon, texts and spinner, then fills the title, duration and
 * compose time. isEnabled uses the same state so rows that are still composing cannot be clicked.
 * The animation field is shared by all rows and only holds whichever animation was handled last.
 */
package unnamed;

import android.content.Context;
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
import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.qxul.vbgvideo.R;

import java.util.List;

/**
 * 草稿箱列表Adapter
 */
public class DraftBoxListAdapter extends ArrayAdapter<DraftBoxItem> {
    private static final String TAG = DraftBoxListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private float density;
    private RelativeLayout.LayoutParams iconParams;//布局中图标默认值
    private RelativeLayout.LayoutParams wrapContentParams;
    /**
     * Holds the last animation started or cancelled in getView, not one per row; each row's live
     * animation is read back from its own ImageView.
     */
    private Animation animation;

    public DraftBoxListAdapter(Context context, int resource, List<DraftBoxItem> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        // Screen density, used only to turn the icon's dp size into pixels.
        density = getContext().getResources().getDisplayMetrics().density;
        wrapContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 19dp to pixels with rounding, e.g. density 2.0 gives 38.5 truncated to 38, and
        // density 1.5 gives 28.5 + 0.5 = 29 pixels square.
        iconParams = new RelativeLayout.LayoutParams((int) (density * 19.0f + 0.5f), (int) (density * 19.0f + 0.5f));
    }

    @Override
    public int getItemViewType(int position) {
        // An empty adapter yields -1, which matches none of the cases in getView.
        int type = -1;
        if (getCount() != 0) {
            DraftBoxItem item = getItem(position);

            type = 0; //未完成item
            // A flag of 1 means composing (type 1) and 0 means unfinished (type 0). Any other
            // value, e.g. -1, is treated as failed (type 2).
            if (item.getIsDone() == 1) {
                type = 1;
            } else if (item.getIsDone() != 0) {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        DraftBoxItem item = getItem(position);
        ViewHolder holder;
        // A fresh row is inflated once and its child views are cached in a tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.draftbox_list_item, parent, false);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            holder.composeTimeText = (TextView) convertView.findViewById(R.id.composetime_tv);
            holder.hintText = (TextView) convertView.findViewById(R.id.hint_tv);
            holder.editImage = (ImageView) convertView.findViewById(R.id.edit_image);
            holder.renderingImage = (ImageView) convertView.findViewById(R.id.rendering_image);
            holder.editText = (TextView) convertView.findViewById(R.id.edit_tv);
            holder.tagsText = (TextView) convertView.findViewById(R.id.tags_tv);
            holder.durationText = (TextView) convertView.findViewById(R.id.duration_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case 0://未完成
                // A recycled row may still carry the spinning animation from a composing item, so
                // it is stopped before the edit icon is shown.
                animation = holder.renderingImage.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
                // Resets the icon to wrap-content, undoing the fixed 19dp size a composing or
                // failed row may have set.
                holder.renderingImage.setLayoutParams(wrapContentParams);
                holder.renderingImage.setBackgroundResource(R.drawable.edit);
                holder.editText.setText("编辑");
                holder.hintText.setText("未完成");
                Glide.with(AppUtils.getApplication())
                        .load(item.getCover())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.coverImage);
                break;
            case 1://合成中
                // Composing rows show a fixed-size icon that is forced visible before it spins.
                holder.renderingImage.setLayoutParams(iconParams);
                holder.renderingImage.setVisibility(View.VISIBLE);
                holder.renderingImage.setBackgroundResource(R.drawable.wait);
                // Spins a full turn around the icon's centre, since both pivots are half of its
                // own size. Each turn takes 500 ms and it repeats without end.
                animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // 动画重复模式
                animation.setRepeatMode(Animation.INFINITE);
                animation.setDuration(500);
                // 重复次数
                animation.setRepeatCount(Animation.INFINITE);
                holder.renderingImage.startAnimation(animation);

                holder.editText.setText("合成中");
                holder.hintText.setText("合成中,完成后有消息通知");
                Glide.with(AppUtils.getApplication())
                        .load(item.getCover())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.coverImage);
                break;
            case 2://合成失败
                // Failed rows reuse the 19dp icon size but stop any leftover spin before showing
                // the retry icon.
                holder.renderingImage.setLayoutParams(iconParams);
                animation = holder.renderingImage.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
                holder.renderingImage.setBackgroundResource(R.drawable.reset);
                holder.editText.setText("重试");
                holder.hintText.setText("合成失败");
                Glide.with(AppUtils.getApplication())
                        .load(item.getCover())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.coverImage);
                break;
        }

        holder.titleText.setText(item.getTilte());
        // The duration is stored as a string and must be a decimal integer; anything else makes
        // parseInt throw NumberFormatException and getView fails for that row.
        int duration = Integer.parseInt(item.getDuration());
        holder.durationText.setText(TimeUtils.formatDuration(duration));

        holder.composeTimeText.setText(item.getComposeTime());

        bindItem(holder, position);

        return convertView;
    }

    private void bindItem(ViewHolder holder, int position) {
    }

    @Override
    public boolean isEnabled(int position) {
        // Only composing rows (type 1) are disabled. Unfinished and failed rows stay clickable so
        // they can be edited or retried.
        if (getItemViewType(position) == 1) {
            return false;
        } else {
            return true;
        }
    }

    // 用来实现避免每次getView时候findViewById,这里最好使用static,否则引用的是其对应的Activity也不会释放，从而造成内存泄漏
    static class ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView composeTimeText;
        public TextView hintText;
        public ImageView editImage;
        public ImageView renderingImage;
        public TextView editText;
        public TextView tagsText;
        public TextView durationText;

        /**
         * The private constructor still lets the enclosing adapter create holders, because Java
         * gives an outer class access to its nested class's private members.
         */
        private ViewHolder() {
        }
    }
}
