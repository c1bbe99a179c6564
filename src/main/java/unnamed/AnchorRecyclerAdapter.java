/*
 * Shows a list of anchors in a RecyclerView, each row with a name, a remote image loaded through
 * Glide and an overlay image. Whether the overlay is shown, and what it shows, depends on the
 * item's getShowGou flag and the adapter's selection state. Callers set the selection with
 * setSelectable and setSelectedPosition, then notify the adapter. Those values are read only while
 * a row is being bound. Click listeners are attached during binding, and only when one has been
 * registered.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.AnchorListBean;
import com.iflytek.qxul.vbgvideo.R;

import java.util.List;

public class AnchorRecyclerAdapter extends RecyclerView.Adapter<AnchorRecyclerAdapter.AnchorViewHolder> {
    private Context context;
    private List<AnchorListBean.ResultBean.AnchorDtosBean> anchors;
    private static final String TAG = AnchorRecyclerAdapter.class.getSimpleName();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * When true, the row at selectedPosition shows the check overlay in place of any download
     * animation.
     */
    private boolean selectable;
    private int selectedPosition;

    /**
     * Does not rebind anything. The caller must notify the adapter for both the old and the new
     * row, or the old check mark stays visible.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public AnchorRecyclerAdapter(Context context, List<AnchorListBean.ResultBean.AnchorDtosBean> anchors) {
        this.context = context;
        this.anchors = anchors;
    }


    @Override
    public AnchorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.anchor_item, parent, false);
        return new AnchorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AnchorViewHolder holder, int position) {
        String name = anchors.get(position).getName();
        holder.nameText.setText(name);
        String img = anchors.get(position).getImg();
        // Recycled holders still show the previous row's image. Both branches therefore overwrite
        // anchorImage.
        if (img != null) {
            // The placeholder is shown until the remote image arrives.
            Glide.with(AppUtils.getApplication())
                    .load(img)
                    .placeholder(R.drawable.default_anchor)
                    .into(holder.anchorImage);
        } else {
            // Cancels any Glide load still pending for this recycled holder. Without it, that load
            // could later replace the default image set on the next line.
            Glide.clear(holder.anchorImage);
            holder.anchorImage.setImageResource(R.drawable.default_anchor);
        }

        if (anchors.get(position).getShowGou()) {
            // Loads an animated GIF from a drawable resource into the overlay. The selection block
            // below may replace it.
            Glide.with(context).load(Integer.valueOf(R.drawable.downloadanchor)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.selectedImage);
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
        }

        // Runs after the getShowGou branch so that selection wins. For example, with selectable
        // true and selectedPosition 3, row 3 shows the check even if its getShowGou is true. The
        // pending GIF load is cleared first so it cannot overwrite the check.
        if (selectable && position == selectedPosition) {
            Glide.clear(holder.selectedImage);
            holder.selectedImage.setImageResource(R.drawable.anchor_check);
            holder.selectedImage.setVisibility(View.VISIBLE);
        }

        // Rows bound before setOnItemClickListener is called get no click handler until they are
        // bound again.
        if (itemClickListener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads holder.getAdapterPosition() at click time rather than capturing the
                    // bind-time position argument.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }

        if (itemLongClickListener != null) {
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move and do not identify an anchor.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return anchors == null ? 0 : anchors.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding reuses them.
     */
    class AnchorViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView anchorImage;
        private ImageView selectedImage;
        private TextView nameText;

        public AnchorViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.anchoritem);
            anchorImage = (ImageView) itemView.findViewById(R.id.anchor_img);
            selectedImage = (ImageView) itemView.findViewById(R.id.anchorselected);
            nameText = (TextView) itemView.findViewById(R.id.anchor_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
