/*
 * Inflates search_record_item rows, each showing one string from the records list beside a delete
 * icon. The adapter keeps the list it is given and reads it on every call, so whoever changes that
 * list must call notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

import java.util.List;

/**
 * Search history rows. The delete button reports (R.id.delete_record, position) to the listener,
 * which removes the record.
 */
public class RecordAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> records;
    private final RangeListener listener;

    public RecordAdapter(Context context, List<String> records, RangeListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not called for it.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in; its views are looked up again each time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_record_item, parent, false);
        }
        TextView recordText = (TextView) convertView.findViewById(R.id.record_tv);
        ImageView deleteImage = (ImageView) convertView.findViewById(R.id.delete_record);
        recordText.setText(records.get(position));
        // A new listener on each bind captures this call's position, so a recycled row reports its
        // current index, not its old one.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRangeChanged(R.id.delete_record, position);
                }
            }
        });
        return convertView;
    }
}
