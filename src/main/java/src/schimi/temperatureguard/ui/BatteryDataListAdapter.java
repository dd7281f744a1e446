/*
 * Adapter that shows a list of strings, one list_item row per string with the text in its label.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag, so inflation and the
 * label lookup happen only when a row is first created. The list passed in is held by reference,
 * so its contents are what getCount and getView read.
 */
package src.schimi.temperatureguard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import src.schimi.temperatureguardfree.R;

public class BatteryDataListAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<String>();
    private Context context;

    /**
     * Replaces the default empty list with the caller's list, which is not copied.
     */
    public BatteryDataListAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {


        ViewHolder viewHolder;
        if (convertView != null) {
            // The tag was set when this adapter created the row, so the cast holds for rows it
            // made.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, container, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.nameLabel.setText(items.get(position));

        return convertView;
    }

    static class ViewHolder {
        TextView nameLabel;

        public ViewHolder(View view) {
            // Fills nameLabel through the generated ViewHolder injector.
            ButterKnife.inject(this, view);
        }
    }

}
