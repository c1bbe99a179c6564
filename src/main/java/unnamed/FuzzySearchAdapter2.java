/*
 * Shows the titles of template search results, one row per template in the list passed at
 * construction. Rows are recycled through a holder stored as the view's tag, and the column and
 * count labels of the row layout are hidden.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.SortSearchBean;
import com.iflytek.qxul.vbgvideo.R;

import java.util.List;

public class FuzzySearchAdapter2 extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    /**
     * The list is kept by reference, not copied, so changes to it appear after
     * notifyDataSetChanged. It may be null, which getCount treats as an empty list.
     */
    List<SortSearchBean.ResultBean.TemplateListBean> templates;

    public FuzzySearchAdapter2(Context context, List<SortSearchBean.ResultBean.TemplateListBean> templates) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.templates = templates;
    }

    @Override
    public int getCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuzzySearchItemHolder holder = null;
        // A row is inflated only when no recycled view is offered; otherwise the holder in its tag
        // supplies the text views without more findViewById calls.
        if(convertView == null){
            holder = new FuzzySearchItemHolder();
            convertView = inflater.inflate(R.layout.fuzzy_search_item,parent,false);
            holder.columnText = (TextView)convertView.findViewById(R.id.column_tv);
            holder.nameText = (TextView)convertView.findViewById(R.id.srearch_nametv);
            holder.countText = (TextView)convertView.findViewById(R.id.template_numtv);
            convertView.setTag(holder);
        }else{
            holder = (FuzzySearchItemHolder) convertView.getTag();
        }

        String title = templates.get(position).getTitle();
        holder.nameText.setText(title);
        // The column and count labels are hidden on every bind, leaving only the title visible.
        holder.columnText.setVisibility(View.GONE);
        holder.countText.setVisibility(View.GONE);

        return convertView;
    }

    static class FuzzySearchItemHolder{
        public TextView nameText;
        public TextView columnText;
        public TextView countText;
    }

}
