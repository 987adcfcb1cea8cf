/*
 * Backs a list view with one row per entry of the phone_loc string array resource. The constructor
 * loads that array once, and getCount, getView and getLocs then share it, so row position n is
 * array index n. getView splits each entry on "#" into a region label and a dialling code for the
 * row's two text views.
 */
package cn.sytevo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevo.hk.R;

public class PhoneCodeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] locs;

    public PhoneCodeAdapter(Context context){
        this.context = context;
        this.locs = context.getResources().getStringArray(R.array.phone_loc);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return locs.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is passed in; a recycled one is just
        // re-bound below.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.listview_phone_code,parent,false);
        }
        TextView regionTextView = (TextView) convertView.findViewById(R.id.listView_phone_code_item_tx1);
        TextView codeTextView = (TextView) convertView.findViewById(R.id.listView_phone_code_item_tx2);
        // each entry is "<region>#<dialling code>"
        String[] parts = locs[position].split("#");
        // An entry that does not split into exactly two parts, such as "A" or "A#B#C", skips both
        // setText calls, so the row keeps whatever text its views already held.
        if (parts.length == 2) {
            regionTextView.setText(parts[0]);
            codeTextView.setText(parts[1]);
        }
        return convertView;
    }

    /**
     * Hands out the same array the adapter reads, not a copy, so writing into it changes what
     * later getView calls show.
     */
    public String[] getLocs() {
        return locs;
    }
}
