/*
 * Binds template entries to grid cells: a title, a badge, a cover image loaded with Glide, a price
 * line, a rounded render count and a duration. getView inflates a cell once, keeps its views and
 * the layout's price colours in a TemplateViewHolder, and rebinds the cell on each call from the
 * entry and from shared AppConfig values. The price line follows a decision tree: first whether
 * AppConfig.pendingShareId is empty, then whether the entry is a VIP template. After that come
 * AppConfig.selectedIndex, the cacheStartTime to cacheEndTime window and AppConfig.frameRate.
 * Template prices arrive as integers in hundredths.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.qxul.vbgvideo.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 模板自定义GridView数据适配器
 */

public class TemplateGridAdapter extends BaseAdapter {

    private static final String TAG = TemplateGridAdapter.class.getSimpleName();
    private LayoutInflater inflater;

    /**
     * May be null, in which case getCount reports 0; getItem and getView index it directly.
     */
    private List<TemplateData.ResultBean.TemplateDTOsBean> templates;
    private Context context;

    public TemplateGridAdapter(Context context, List<TemplateData.ResultBean.TemplateDTOsBean> templates) {
        this.context = context;
        // Stores the caller's list itself, not a copy.
        this.templates = templates;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null == templates ? 0 : templates.size();
    }

    @Override
    public Object getItem(int i) {
        return templates.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TemplateViewHolder holder;

        if (view == null) {

            holder = new TemplateViewHolder();
            view = inflater.inflate(R.layout.grid_item2, viewGroup, false);
            TextView title = view.findViewById(R.id.title_txt);
            TextView tags = view.findViewById(R.id.tags_tv);
            TextView rightTags = view.findViewById(R.id.righttags_tv);
            TextView price = view.findViewById(R.id.price_tv);
            TextView renderTime = view.findViewById(R.id.rendertime_tv);
            TextView duration = view.findViewById(R.id.duration_tv);
            ImageView previewImage = view.findViewById(R.id.preview_img);
            ImageView defaultImage = view.findViewById(R.id.default_img);
            RelativeLayout imageLayout = view.findViewById(R.id.image_layout);
            TextView vipTag = view.findViewById(R.id.vip_tv);
            TextView discountPrice = view.findViewById(R.id.discount_price);
            ImageView vipImageTag = view.findViewById(R.id.vip_imagetag);

            holder.title = title;
            holder.tags = tags;
            holder.rightTags = rightTags;
            holder.price = price;
            // The layout's price colours are saved once per inflated cell, so each bind can
            // restore them after a VIP or free branch recoloured the recycled price text.
            holder.priceColors = price.getTextColors();
            holder.renderTime = renderTime;
            holder.duration = duration;
            holder.previewImage = previewImage;
            holder.vipTag = vipTag;
            holder.discountPrice = discountPrice;
            holder.vipImageTag = vipImageTag;

            view.setTag(holder);
        } else {
            holder = (TemplateViewHolder) view.getTag();
        }

        // A value of 1 marks a VIP template; any other value is treated as non-VIP.
        int is_vip_template = templates.get(i).getIs_vip_template();
        String title = templates.get(i).getTitle();
        holder.title.setText(title);

        // Converted from hundredths, so getPrice 1990 becomes 19.9; a float keeps only about seven
        // significant digits.
        float price = (float) templates.get(i).getPrice() / 100;
        float activePrice = (float) templates.get(i).getActive_price() / 100;
        List<TemplateData.ResultBean.TemplateDTOsBean.TagDtoListBean> tagDtoList = templates.get(i).getTagDtoList();
        // mutate gives this cell its own background state, so setColor below does not recolour
        // other cells sharing the drawable. The cast requires the tag background to be a
        // GradientDrawable.
        GradientDrawable drawable1 = (GradientDrawable) holder.tags.getBackground().mutate();
        // VIP templates hide the text badges and show only the image badge; vipTag gets its text
        // even though it stays hidden.
        if (is_vip_template == 1) {
            holder.tags.setVisibility(View.GONE);

            holder.vipTag.setVisibility(View.GONE);
            holder.vipTag.setText("VIP");
            holder.vipImageTag.setVisibility(View.VISIBLE);
        } else {
            holder.vipTag.setVisibility(View.GONE);
            holder.vipImageTag.setVisibility(View.GONE);
            // The sale badge takes precedence over server tags when the active price is positive
            // and below the list price, for example 9.9 against 19.9.
            if (activePrice < price && activePrice > 0) {
                holder.tags.setText("限时特价");
                holder.tags.setVisibility(View.VISIBLE);
                drawable1.setColor(Color.parseColor("#ff2300"));
            } else {
                if (tagDtoList != null && tagDtoList.size() > 0) {
                    String color = tagDtoList.get(0).getColor();
                    // Only a 7-character colour string of the #RRGGBB form is used; other lengths
                    // hide the badge. parseColor still throws on a 7-character string that is not
                    // a valid colour.
                    if (color.length() == 7) {
                        holder.tags.setVisibility(View.VISIBLE);
                        holder.tags.setText(tagDtoList.get(0).getDesc());
                        drawable1.setColor(Color.parseColor(color));
                    } else {
                        holder.tags.setVisibility(View.GONE);
                    }
                } else {
                    holder.tags.setVisibility(View.GONE);
                }
            }
        }

        Drawable drawable2 = context.getResources().getDrawable(R.drawable.vipsmalltag);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its minimum size first. The drawable is fetched again on every bind.
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        String img_url = templates.get(i).getCover();
        // Glide is given AppUtils.getApplication(), the memory cache is skipped, and the source
        // data is cached on disk.
        Glide.with(AppUtils.getApplication()).load(img_url)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.previewImage);
        int recharge = AppConfig.selectedIndex;
        // Restores the layout's price colours first, since a recycled cell may still carry a
        // colour set by an earlier branch.
        holder.price.setTextColor(holder.priceColors);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // A non-empty pendingShareId selects the branch that uses selectedIndex, the time window
        // and frameRate. An empty one selects the simple VIP, free or active-price display.
        if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
            // VIP templates show the VIP label in place of a price, with the list price struck
            // through beside it when non-zero.
            if (is_vip_template == 1) {
                holder.price.setText("VIP专享");
                holder.price.setTextColor(Color.parseColor("#ff9d00"));
                if (0 != price) {
                    holder.discountPrice.setVisibility(View.VISIBLE);
                    holder.discountPrice.setText("原价:"+decimalFormat.format(price));
                    holder.discountPrice.setTextColor(Color.parseColor("#888888"));
                    // setFlags replaces all paint flags with strike-through, which stays on the
                    // recycled view until a branch sets the flags to 0.
                    holder.discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.discountPrice.setCompoundDrawables(null, null, null, null);
                } else {
                    holder.discountPrice.setVisibility(View.GONE);
                }

            } else {
                // frameRate is stored in hundredths, so 80 becomes 0.8; divided by 10 below, it
                // becomes a factor of 0.08.
                double frameRate = (double) AppConfig.frameRate / 100;

                long currentTimeMillis = System.currentTimeMillis();
                // A selectedIndex of 0 shows the free label in red whatever the active price, with
                // the list price struck through when it is non-zero.
                if (recharge == 0) {
                    holder.discountPrice.setVisibility(View.GONE);
                    holder.price.setText("免费");
                    holder.price.setTextColor(Color.parseColor("#e60012"));

                    if (0 != price) {
                        holder.discountPrice.setVisibility(View.VISIBLE);
                        holder.discountPrice.setText("原价:"+decimalFormat.format(price));
                        holder.discountPrice.setTextColor(Color.parseColor("#888888"));
                        holder.discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.discountPrice.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.discountPrice.setVisibility(View.GONE);
                    }


                } else if (currentTimeMillis > AppConfig.cacheStartTime && currentTimeMillis < AppConfig.cacheEndTime) {
                    // A zero active price reads as free even inside the window, with the same
                    // struck-through list price.
                    if (activePrice == 0) {
                        holder.discountPrice.setVisibility(View.GONE);
                        holder.price.setText("免费");
                        if (0 != price) {
                            holder.discountPrice.setVisibility(View.VISIBLE);
                            holder.discountPrice.setText("原价:"+decimalFormat.format(price));
                            holder.discountPrice.setTextColor(Color.parseColor("#888888"));
                            holder.discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.discountPrice.setCompoundDrawables(null, null, null, null);
                        } else {
                            holder.discountPrice.setVisibility(View.GONE);
                        }

                    } else {
                        holder.discountPrice.setVisibility(View.VISIBLE);
                        // The active price is scaled by selectedIndex and rounded up: active_price
                        // 990 with selectedIndex 5 gives ceil(4.95) = 5, shown as 0.05.
                        double ceil = Math.ceil((double) templates.get(i).getActive_price() / 1000 * AppConfig.selectedIndex);
                        Log.d("ceil", "activityprice=: " + templates.get(i).getActive_price());
                        Log.d("ceil", "ceil: " + ceil);
                        holder.price.setText(decimalFormat.format(ceil / 100) + "");
                        // A frameRate of 0 shows the free label beside the small VIP icon instead
                        // of a discounted figure.
                        if (frameRate == 0) {
                            holder.discountPrice.setText("免费");
                            holder.discountPrice.setCompoundDrawables(drawable2, null, null, null);
                        } else {
                            // This repeats the scaling and multiplies by frameRate / 10. With the
                            // numbers above and frameRate 80, 4.95 × 0.08 = 0.396, which rounds up
                            // to 1 and shows as 0.01.
                            double math = Math.ceil((double) templates.get(i).getActive_price() / 1000 * AppConfig.selectedIndex * (frameRate / 10));
                            Log.d("AAAAAA", "onBindViewvh: math=" + math);
                            holder.discountPrice.setText(decimalFormat.format(math / 100) + "");
                            holder.discountPrice.setCompoundDrawables(drawable2, null, null, null);
                            // Clears any strike-through an earlier bind of this recycled view may
                            // have set, along with all other paint flags.
                            holder.discountPrice.getPaint().setFlags(0);
                        }
                    }
                } else {
                    if (activePrice == 0) {
                        holder.discountPrice.setVisibility(View.GONE);
                        holder.price.setText("免费");
                        if (0 != price) {
                            holder.discountPrice.setVisibility(View.VISIBLE);
                            holder.discountPrice.setText("原价:"+decimalFormat.format(price));
                            holder.discountPrice.setTextColor(Color.parseColor("#888888"));
                            holder.discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.discountPrice.setCompoundDrawables(null, null, null, null);
                        } else {
                            holder.discountPrice.setVisibility(View.GONE);
                        }

                    } else {
                        holder.discountPrice.setVisibility(View.VISIBLE);
                        // Outside the window the active price is shown unscaled.
                        holder.price.setText(decimalFormat.format(activePrice) + "");
                        if (frameRate == 0) {
                            holder.discountPrice.setText("免费");
                            holder.discountPrice.setCompoundDrawables(drawable2, null, null, null);
                        } else {
                            // active_price 990 with frameRate 80 gives ceil(990 × 0.08) =
                            // ceil(79.2) = 80, shown as 0.80.
                            double ceil = Math.ceil(templates.get(i).getActive_price() * (frameRate / 10));
                            holder.discountPrice.setText(decimalFormat.format(ceil / 100) + "");
                            holder.discountPrice.setCompoundDrawables(drawable2, null, null, null);
                            holder.discountPrice.getPaint().setFlags(0);
                        }
                    }
                }
            }
        } else {
            // Hidden by default here, and shown again only when a struck-through list price
            // applies.
            holder.discountPrice.setVisibility(View.GONE);
            if (is_vip_template == 1) {
                holder.price.setText("VIP专享");
                holder.price.setTextColor(Color.parseColor("#ff9d00"));
                if (0 != price) {
                    holder.discountPrice.setVisibility(View.VISIBLE);
                    holder.discountPrice.setText("原价:"+decimalFormat.format(price));
                    holder.discountPrice.setTextColor(Color.parseColor("#888888"));
                    holder.discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.discountPrice.setCompoundDrawables(null, null, null, null);
                } else {
                    holder.discountPrice.setVisibility(View.GONE);
                }
            } else {
                // A zero active price reads as free; otherwise the price is shown with two
                // decimals, for example 9.9 as 9.90.
                if (activePrice == 0) {
                    holder.price.setText("免费");
                    if (0 != price) {
                        holder.discountPrice.setVisibility(View.VISIBLE);
                        holder.discountPrice.setText("原价:"+decimalFormat.format(price));
                        holder.discountPrice.setTextColor(Color.parseColor("#888888"));
                        holder.discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.discountPrice.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.discountPrice.setVisibility(View.GONE);
                    }
                } else {
                    holder.price.setText(decimalFormat.format(activePrice) + "");
                }
            }
        }
        int render_times = templates.get(i).getRender_times();

        DecimalFormat df = new DecimalFormat("#######.##");
        // Every displayed count gets 100 added, after the threshold test, so 250 shows as 350次 and
        // 9999 as 10099次.
        if (render_times < 10000) {
            holder.renderTime.setText((render_times + 100) + "次");

        } else {
            render_times += 100;
            // Counts of 10000 or more are shown in units of 万, rounded half up to two decimals,
            // and the format drops trailing zeros: 15000 gives 1.51万次 and 19900 gives 2万次.
            float fcore = render_times / 10000.0f;
            BigDecimal b = new BigDecimal((double) fcore);
            String score = df.format(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            holder.renderTime.setText(score + "万次");
        }
        int duration = templates.get(i).getDuration();
        holder.duration.setText(TimeUtils.formatDuration(duration));

        return view;
    }

    /**
     * Filled once when a cell is inflated; as an inner class, each holder also holds a reference
     * to its adapter.
     */
    class TemplateViewHolder {
        public TextView title;
        public TextView tags;
        public TextView rightTags;
        public ImageView previewImage;
        public TextView price;
        public ColorStateList priceColors;
        public TextView renderTime;
        public TextView duration;
        public TextView vipTag;
        public TextView discountPrice;
        private ImageView vipImageTag;

    }
}
