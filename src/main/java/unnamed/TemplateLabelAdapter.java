/*
 * Shows each tag name from a template's tag list as a clickable label in a RecyclerView. Clicks go
 * to the ItemClickListener with the holder's current adapter position, so they stay correct after
 * items move.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.qxul.vbgvideo.R;

import java.util.List;

public class TemplateLabelAdapter extends RecyclerView.Adapter<TemplateLabelAdapter.LabelItemHolder>{

    List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> templates;
    private Context context;
    private ItemClickListener itemClickListener;

    public TemplateLabelAdapter(Context context, List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> videoTagTemplateDtoListBeanList) {
        this.context = context;
        this.templates = videoTagTemplateDtoListBeanList;
    }

    @Override
    public TemplateLabelAdapter.LabelItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_lable_item, parent, false);
        return new LabelItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final LabelItemHolder holder, int position) {
        // Concatenating with "" turns a null tag name into the text "null" instead of throwing.
        holder.labelText.setText("" + templates.get(position).getTagName());

        // A click handler is attached only if a listener was set before this bind; setting one
        // later affects only rows bound afterwards.
        if (itemClickListener != null){
            holder.labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) if the item was removed
                    // before the click is handled, and the listener receives that value unchanged.
                    itemClickListener.onItemClick(v,holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    class LabelItemHolder extends RecyclerView.ViewHolder{

        private final LinearLayout labelLayout;
        private final TextView labelText;

        public LabelItemHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.labletv);
            labelLayout = (LinearLayout)itemView.findViewById(R.id.lable_layout);
        }
    }

    public interface ItemClickListener{
        void onItemClick(View view,int position);
    }
}
