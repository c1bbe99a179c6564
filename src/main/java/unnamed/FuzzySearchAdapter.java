/*
 * Lists category search results as rows, each showing a CategoryListBean's name and its template
 * count followed by "个模板". New rows are inflated and their text views cached in a SearchItemHolder
 * kept as the view's tag, so recycled views skip the lookups.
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

//搜索出现的模板分类列表的adapter
public class FuzzySearchAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<SortSearchBean.ResultBean.CategoryListBean> items;

    public FuzzySearchAdapter(Context context, List<SortSearchBean.ResultBean.CategoryListBean> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchItemHolder holder;
        // A null convertView means a fresh row that needs inflating; otherwise the holder comes
        // back from the tag.
        if (convertView == null) {
            holder = new SearchItemHolder();
            convertView = inflater.inflate(R.layout.fuzzy_search_item, parent, false);
            holder.columnText = (TextView) convertView.findViewById(R.id.column_tv);
           holder.searchNameText= (TextView) convertView.findViewById(R.id.srearch_nametv);
            holder.templateCountText=(TextView)convertView.findViewById(R.id.template_numtv);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }
        SortSearchBean.ResultBean.CategoryListBean result =items.get(position);

       String name =result.getName();
       holder.searchNameText.setText(name);
        int count=result.getTemplateCount();
        // The count is shown as a number followed by "个模板", e.g. 5 becomes "5个模板".
        holder.templateCountText.setText(count+"个模板");

        return convertView;
    }

    static class SearchItemHolder {
        public TextView columnText;
       public TextView searchNameText;
        public TextView templateCountText;

        private SearchItemHolder() {}
    }
}
