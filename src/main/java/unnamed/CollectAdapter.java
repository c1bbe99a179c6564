/*
 * Binds a list of favorite video templates to RecyclerView cards, each inflated from one item
 * layout and wrapped in a CollectViewHolder that looks up its child views once. On each bind,
 * bindTemplate fills the title, tag badge, cover, price texts, render count and duration, then
 * sizes the preview from the template's resolution and attaches whichever click listeners were
 * set. The price text depends on static AppConfig values read during binding (pendingShareId,
 * selectedIndex, frameRate and the cacheStartTime/cacheEndTime window), so a change to them shows
 * only after rows are rebound. Delete mode is held in the adapter, and setDeleteMode redraws every
 * row so it shows a checked or unchecked image from the template's own selected flag. The
 * constructor registers with the default EventBus, and the three handlers here only log.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.FavoriteGetBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.qxul.vbgvideo.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference exactly as passed to the constructor, and both getItemCount and every bind
     * read it directly, so changes to the list appear only after a notify call.
     */
    private List<FavoriteGetBean.ResultBean.VideoTemplateListBean> templates;
    private View inflatedView;
    //2竖版  1为横版
    private int layoutType;
    private Context context;
    /**
     * Overwritten with the template at whichever position was bound last, and read inside
     * bindTemplate as the current item for its show-select and selected flags.
     */
    FavoriteGetBean.ResultBean.VideoTemplateListBean selectedTemplate;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnHolderClickListener holderClickListener;
    /**
     * In this class only setDeleteMode touches it, clearing it when delete mode is switched off.
     */
    private SparseArray<Integer> selectedPositions = new SparseArray<>();
    boolean showSelect;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which always builds a CollectViewHolder, so
        // this cast holds.
        bindTemplate((CollectViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, because every row is built from the same layout.
        return inflateViewHolder(parent,viewType);
    }

    interface OnItemLongClickListener
    {
        public void onItemLongClick(View view , int position);
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }


    public CollectAdapter(Context context, List<FavoriteGetBean.ResultBean.VideoTemplateListBean> templates) {
        this.context=context;
        this.templates = templates;
        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
        // Registered once per adapter, so the @Subscribe methods below receive events posted to
        // the default bus from here on.
        EventBus.getDefault().register(this);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CollectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Also stored in a field, so inflatedView refers to the most recently created row.
        inflatedView = LayoutInflater.from(context).inflate(
                R.layout.collect_view_item, parent, false);
        return new CollectViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Fills one recycled row from templates.get(position). Most views whose state varies by branch
     * (visibility, text color, paint flags, compound drawable) are set again on each path, because
     * a recycled holder keeps whatever the previous item left on it.
     */
    public void bindTemplate(final CollectViewHolder holder, final int position) {
        final int isVipTemplate = templates.get(position).getIs_vip_template();
        selectedTemplate = templates.get(position);
        String title = templates.get(position).getTitle();
        holder.titleText.setText(title);
        // Prices arrive in hundredths, so 1990 becomes 19.90. The raw integer is read again
        // further down for the rounding-up calculations.
        float price = templates.get(position).getPrice() / 100f;
        float activePrice = templates.get(position).getActive_price() / 100f;
        List<FavoriteGetBean.ResultBean.VideoTemplateListBean.TagDtoListBean> tagDtoList = templates.get(position).getTagDtoList();

        // mutate gives this badge its own background state, so setColor below recolors only this
        // row. The cast needs the badge background in the item layout to be a GradientDrawable.
        GradientDrawable myGrad = (GradientDrawable) holder.tagText.getBackground().mutate();
        // A VIP row shows only the VIP image tag. vipText is given text but stays hidden in both
        // branches.
        if (isVipTemplate == 1) {
            holder.tagText.setVisibility(View.GONE);
            holder.vipText.setVisibility(View.GONE);
            holder.vipText.setText("VIP");
            holder.vipTagImage.setVisibility(View.VISIBLE);
        }else{
            holder.vipText.setVisibility(View.GONE);
            holder.vipTagImage.setVisibility(View.GONE);
            // An active price that is positive and strictly below the list price takes priority
            // over any server tag. For example, price 19.90 with active 9.90 shows the red special
            // badge, while an active price of 0 or one equal to the price falls through.
            if(activePrice<price && activePrice>0){
                holder.tagText.setText("限时特价");
                holder.tagText.setVisibility(View.VISIBLE);
                myGrad.setColor(Color.parseColor("#ff2300"));
            }else if(tagDtoList!=null&&tagDtoList.size()>0){
                // Only the first tag is used, and only when its color string is exactly seven
                // characters long, such as #ff2300. Any other length hides the badge instead of
                // parsing.
                String color=tagDtoList.get(0).getColor();
                if(color.length()==7) {
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.tagText.setText(tagDtoList.get(0).getDesc());
                    myGrad.setColor(Color.parseColor(color));
                }else{
                    holder.tagText.setVisibility(View.GONE);
                }
            }else {
                holder.tagText.setVisibility(View.GONE);
            }
        }
        // The bounds are set by hand because setCompoundDrawables draws with the drawable's
        // existing bounds. This icon appears only in the computed-price branches below.
        Drawable zhuanshu = context.getResources().getDrawable(R.drawable.vipsmalltag);
        zhuanshu.setBounds(0, 0, zhuanshu.getMinimumWidth(), zhuanshu.getMinimumHeight());
        String cover = templates.get(position).getCover();
        // The last loaded cover URL is kept as the tag of imageLayout, so rebinding a row with an
        // unchanged URL skips the Glide request. The tag is cleared before loading and set after,
        // and cover must be non-null because equals is called on it.
        if(!cover.equals(holder.imageLayout.getTag())){
            holder.imageLayout.setTag(null);
            Glide.with(AppUtils.getContext()).load(cover).asBitmap().skipMemoryCache(true).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).into(holder.previewImage);
            holder.imageLayout.setTag(cover);
        }
        // Read once per bind from AppConfig.selectedIndex. A value of 0 makes a non-VIP row show
        // free, and any other value multiplies the active price inside the activity window.
        int c= AppConfig.selectedIndex;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Reset first, so the orange VIP color left on a recycled holder does not carry over to a
        // non-VIP row.
        holder.priceText.setTextColor(holder.defaultPriceColors);
        // A non-empty AppConfig.pendingShareId selects the detailed pricing below. Otherwise the
        // final else shows only the VIP, free or active price text.
        if (!TextUtils.isEmpty(AppConfig.pendingShareId)) {
            if (isVipTemplate == 1) {//会员模板
                holder.priceText.setText("VIP专享");
                holder.priceText.setTextColor(Color.parseColor("#ff9d00"));
                if (0f != price) {
                    holder.discountPriceText.setVisibility(View.VISIBLE);
                    holder.discountPriceText.setText("原价:" + decimalFormat.format(price));
                    holder.discountPriceText.setTextColor(Color.parseColor("#888888"));
                    // setFlags replaces the whole paint flag set rather than adding one flag, so
                    // the computed-price branches call setFlags(0) to remove the strike-through
                    // from recycled rows.
                    holder.discountPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    holder.discountPriceText.setCompoundDrawables(null, null, null, null);
                } else {
                    holder.discountPriceText.setVisibility(View.GONE);
                }
            } else {
                // v1 is AppConfig.frameRate divided by 100. A value of 0 selects the free
                // secondary text, and any other value scales the price by v1/10, so frameRate 80
                // gives v1 0.8 and a factor of 0.08.
                double v1=AppConfig.frameRate/100.0;
                long currentTimeMillis1 = System.currentTimeMillis();
                // With c equal to 0 the row reads free whatever the activity window, and a
                // non-zero list price is shown struck through.
                if (c == 0) {
                    holder.discountPriceText.setVisibility(View.GONE);
                    holder.priceText.setText("免费");
                    if (0f != price) {
                        holder.discountPriceText.setVisibility(View.VISIBLE);
                        holder.discountPriceText.setText("原价:" + decimalFormat.format(price));
                        holder.discountPriceText.setTextColor(Color.parseColor("#888888"));
                        holder.discountPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                        holder.discountPriceText.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.discountPriceText.setVisibility(View.GONE);
                    }
                } else if (currentTimeMillis1>AppConfig.cacheStartTime && currentTimeMillis1 < AppConfig.cacheEndTime) {//活动时间
                    if (activePrice == 0) {
                        holder.discountPriceText.setVisibility(View.GONE);
                        holder.priceText.setText("免费");
                        if (0f != price) {
                            holder.discountPriceText.setVisibility(View.VISIBLE);
                            holder.discountPriceText.setText("原价:" + decimalFormat.format(price));
                            holder.discountPriceText.setTextColor(Color.parseColor("#888888"));
                            holder.discountPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            holder.discountPriceText.setCompoundDrawables(null, null, null, null);
                        } else {
                            holder.discountPriceText.setVisibility(View.GONE);
                        }
                    } else {//计算。
                        holder.discountPriceText.setVisibility(View.VISIBLE);
                        // The active price in hundredths is divided by 1000, multiplied by c and
                        // rounded up, giving hundredths again. Active 1990 with c 5 gives 1.99 × 5
                        // = 9.95, which rounds up to 10 and shows as 0.10.
                        double m = Math.ceil((templates.get(position).getActive_price() / 1000.0) * (c));
                        Log.d("ceil", "activityprice=: "+templates.get(position).getActive_price());
                        Log.d("ceil", "ceil: "+m);
                        holder.priceText.setText("" + decimalFormat.format((m) / 100.0));
                        if (v1 == 0) {//没有优惠折扣活动。
                            holder.discountPriceText.setText("免费");
                            holder.discountPriceText.getPaint().setFlags(0);
                            holder.discountPriceText.setCompoundDrawables(zhuanshu, null, null, null);
                        } else {
                            // The same product is scaled by v1/10 and rounded up. With the numbers
                            // above and v1 0.8, 9.95 × 0.08 = 0.796 rounds up to 1 and shows as
                            // 0.01.
                            double math = Math.ceil(((templates.get(position).getActive_price() / 1000.0) * (c)) * ((v1) / 10));
                            Log.d("AAAAAA", "onBindViewHolder: math="+math);
                            holder.discountPriceText.setText("" + decimalFormat.format((math) / 100.0));
                            holder.discountPriceText.setCompoundDrawables(zhuanshu, null, null, null);
                            holder.discountPriceText.getPaint().setFlags(0);
                        }
                    }
                } else {//非活动时间
                    // Outside the window, c plays no part and only the active price and v1 decide
                    // the texts.
                    if (activePrice == 0) {
                        holder.discountPriceText.setVisibility(View.GONE);
                        holder.priceText.setText("免费");
                        if (0f != price) {
                            holder.discountPriceText.setVisibility(View.VISIBLE);
                            holder.discountPriceText.setText("原价:" + decimalFormat.format(price));
                            holder.discountPriceText.setTextColor(Color.parseColor("#888888"));
                            holder.discountPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            holder.discountPriceText.setCompoundDrawables(null, null, null, null);
                        } else {
                            holder.discountPriceText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.discountPriceText.setVisibility(View.VISIBLE);
                        // Shown unchanged in units, for example 19.90.
                        holder.priceText.setText("" + decimalFormat.format((activePrice)));
                        if (v1 == 0) {//活动无折扣优惠
                            holder.discountPriceText.setText("免费");
                            holder.discountPriceText.getPaint().setFlags(0);
                            holder.discountPriceText.setCompoundDrawables(zhuanshu, null, null, null);
                        } else {//活动但是有折扣优惠
                            // Here the raw active price is scaled only by v1/10: 1990 × 0.08 =
                            // 159.2, which rounds up to 160 and shows as 1.60.
                            double math = Math.ceil(templates.get(position).getActive_price() * (v1 / 10));
                            holder.discountPriceText.setText("" + decimalFormat.format((math) / 100.0));
                            holder.discountPriceText.setCompoundDrawables(zhuanshu, null, null, null);
                            holder.discountPriceText.getPaint().setFlags(0);
                        }
                    }
                }
            }
        } else {
            // Hidden first, so only the VIP case and the free case with a non-zero list price
            // bring it back. A row with a positive active price keeps it hidden.
            holder.discountPriceText.setVisibility(View.GONE);
            if (isVipTemplate == 1) {//会员模板
                holder.priceText.setText("VIP专享");
                holder.priceText.setTextColor(Color.parseColor("#ff9d00"));
                holder.discountPriceText.setVisibility(View.VISIBLE);
                // Unlike the pendingShareId branch, the list price here is shown even when it is
                // 0, giving 原价:0.00.
                holder.discountPriceText.setText("原价:" + decimalFormat.format(price));
                holder.discountPriceText.setTextColor(Color.parseColor("#888888"));
                holder.discountPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                holder.discountPriceText.setCompoundDrawables(null, null, null, null);
            } else {
                if (activePrice == 0) {
                    holder.priceText.setText("免费");
                    if (0f != price) {
                        holder.discountPriceText.setVisibility(View.VISIBLE);
                        holder.discountPriceText.setText("原价:" + decimalFormat.format(price));
                        holder.discountPriceText.setTextColor(Color.parseColor("#888888"));
                        holder.discountPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                        holder.discountPriceText.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.discountPriceText.setVisibility(View.GONE);
                    }
                } else {
                    holder.priceText.setText("" + decimalFormat.format((activePrice)));
                }
            }
        }
        int render_times = templates.get(position).getRender_times();
        DecimalFormat df = new DecimalFormat("#######.##");
        // The threshold tests the raw count, but 100 is added before display. So 9950 shows as
        // 10050次, while 29900 becomes 30000 / 10000 = 3.0, rounded half-up to two places and
        // printed by the #.## pattern as 3万次.
        if (render_times < 10000) {
            holder.renderTimesText.setText(render_times +100  + "次");
        } else {
            String s = df.format(new BigDecimal((render_times+100)/ 10000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            holder.renderTimesText.setText(s + "万次");
        }
        int duration = templates.get(position).getDuration();
        holder.durationText.setText(TimeUtils.formatDuration(duration));

        // layoutType stays 1 unless the metadata parses to a resolution whose width is less than
        // its height.
        String metadata = templates.get(position).getMetadata();
        if (metadata == null) {
            layoutType = 1;
        } else {
            MetaData resultBean = JsonUtils.jsonToObject(metadata, MetaData.class);
            if (resultBean == null) {
                layoutType = 1;
            } else {
                String resolution = resultBean.getResolution();
                if (resolution == null) {
                    layoutType = 1;
                } else {
                    // The resolution is expected as width*height. For example, 720*1280 splits
                    // into 720 and 1280 and gives layoutType 2, while a string without * or with
                    // non-digits throws here.
                    String widthStr = resolution.substring(0, resolution.indexOf("*"));
                    String heightStr = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                    int width = Integer.parseInt(widthStr);
                    int height = Integer.parseInt(heightStr);
                    if (width < height) {
                        layoutType = 2;
                    } else if (width == height) {
                        layoutType = 1;
                    } else {
                        layoutType = 1;
                    }
                }
            }
        }
        ViewGroup.LayoutParams imageFrameLayoutParams = holder.previewImage.getLayoutParams();
        // Only the preview height changes: 117dp for wide or square templates and 179dp for tall
        // ones.
        if (layoutType == 1) {
            imageFrameLayoutParams.height = dpToPx(context, 117);
        } else {
            imageFrameLayoutParams.height = dpToPx(context, 179);
        }
       holder.previewImage.setLayoutParams(imageFrameLayoutParams);
       // Listeners are attached during a bind only if they were set beforehand. This item listener
       // reads getAdapterPosition at click time, so it reports the row's current place in the
       // list.
       if (clickListener != null) {
           holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        clickListener.onItemClick(v, holder.getAdapterPosition());
                                                        Log.d("ABC", "onClick:pos= " + holder.getAdapterPosition());
                                                    }
                                                }
           );
       }
       // Returning true consumes the long press, so no click follows it.
       if (longClickListener != null) {
           holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                                        @Override
                                                        public boolean onLongClick(View v) {
                                                            longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                                                            return true;
                                                        }
                                                    }
           );
       }

        // Set after the item click listener, so when both exist this one replaces it, because a
        // view keeps a single click listener. It passes the position captured at bind time rather
        // than the live adapter position.
        if(holderClickListener!=null)
          holder.itemLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  holderClickListener.onHolderClick(holder,position);
              }
          });

       showSelect=selectedTemplate.getIsshowselect();
        Log.d("onMoonEvent", "canDelete: "+deleteMode);
        // In delete mode every row shows the delete image, checked or unchecked from the
        // template's own selected flag. The selection is therefore read from the data list, and
        // selectedPositions plays no part in binding.
        if(deleteMode) {
            Log.d("", "onMoonEvent:pos= " + position);
            Log.d("", "onMoonEvent:p:total= " + templates.size());
            Log.d("onMoonEvent", "item.isSelect: "+selectedTemplate.isSelected());
            if(selectedTemplate.isSelected()){
                holder.deleteImage.setImageResource(R.drawable.order_check);
                holder.deleteImage.setVisibility(View.VISIBLE);
            }else {
                holder.deleteImage.setImageResource(R.drawable.order_nocheck);
                holder.deleteImage.setVisibility(View.VISIBLE);
            }
        }else {//禁止删除
            holder.deleteImage.setVisibility(View.GONE);
        }
    }
    /**
     * Each of the three handlers runs on the main thread and only writes a log line, changing no
     * adapter state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteMode(TitleHolder event){
        Log.d("", "onDeleteMode:接收消息删除作品 ");
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAll(ContentHolder event){
        Log.d("", "onSelectAll:全选作品 ");

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelDelete(NameHolder event){
        Log.d("", "onCancelDelete:取消 ");

    }
    //删除模式
    private boolean deleteMode;
    /**
     * Turning delete mode off also clears selectedPositions. In both directions the rows are
     * marked changed, so they rebind and show or hide their delete images.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if(!deleteMode) {
            selectedPositions.clear();
            Log.d("CollectActivity", "enableDelete: 可以删除");

        }
        notifyItemRangeChanged(0, templates.size()+1);
        Log.d("", "enableDelete: " + templates.size());
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 117dp at density 2.0
     * gives 234.5, which truncates to 234, and 179dp at density 3.0 gives 537.
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    public interface OnHolderClickListener{
        public void onHolderClick(CollectViewHolder holder, int position);
    }
    /**
     * Looks up each child view once when the row is created. imageLayout and imageFrame are found
     * by the same id, so they refer to the same view.
     */
    public class CollectViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout itemLayout;
        public RelativeLayout imageLayout;
        public LinearLayout imageContainer;
        public TextView titleText;
        public TextView tagText;
        public TextView rightTagText;
        public TextView priceText;
        public TextView renderTimesText;
        public TextView durationText;
        public ImageView previewImage;
        public ImageView defaultImage;
        public RelativeLayout imageFrame;
        private RelativeLayout contentLayout;
        private TextView vipText;
        private TextView discountPriceText;
        private ColorStateList defaultPriceColors;
        private ImageView vipTagImage;
        public ImageView deleteImage;

        public CollectViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_griditem);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.image_layout);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.imagelin);
            titleText = (TextView) itemView.findViewById(R.id.title_txt);

            tagText = (TextView) itemView.findViewById(R.id.tags_tv);
            rightTagText = (TextView) itemView.findViewById(R.id.righttags_tv);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);
            // Captured before any bind changes the color, so bindTemplate can restore the layout's
            // original price colors on recycled rows.
            defaultPriceColors = priceText.getTextColors();
            renderTimesText = (TextView) itemView.findViewById(R.id.rendertime_tv);
            durationText = (TextView) itemView.findViewById(R.id.duration_tv);
            previewImage = (ImageView) itemView.findViewById(R.id.preview_img);
            defaultImage = (ImageView) itemView.findViewById(R.id.default_img);
            imageFrame = (RelativeLayout) itemView.findViewById(R.id.image_layout);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.relativelayout_containt);
            vipText = (TextView) itemView.findViewById(R.id.vip_tv);
            discountPriceText= (TextView) itemView.findViewById(R.id.discount_price);
            vipTagImage= (ImageView) itemView.findViewById(R.id.vip_imagetag);
            deleteImage= (ImageView) itemView.findViewById(R.id.delete_img);

        }
    }
}
