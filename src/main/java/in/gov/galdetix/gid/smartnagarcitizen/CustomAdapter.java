/*
 * Feeds a ListView from ListModel rows. A plain row is drawn as one icon plus a title, and a
 * group-header row as two icons around a title. The adapter keeps its own reference to the list it
 * hands to ArrayAdapter, so getView and the adapter's count read the same items.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ARRAY ADAPTER CLASS FOR CUSTOM LIST VIEW WITH GROUP HEADERS
 */
public class CustomAdapter extends ArrayAdapter<ListModel> {
    Context context;
    ArrayList<ListModel> items;

    public CustomAdapter(Context context, int textViewResourceId,ArrayList<ListModel> models) {
        super(context, textViewResourceId,models);
        this.items=models;
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // convertView is never reused. Each call inflates the layout that matches the row kind, so
        // a recycled view of the other kind is never returned.
        View row=convertView;
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TextView tv;
        // isGroupHeader is set only by ListModel's two-icon constructor, so header rows always
        // have icon2 filled in.
        if(!items.get(position).isGroupHeader){
            row = inflater.inflate(R.layout.list_row_design, parent, false);
            ImageView im = row.findViewById(R.id.imageView2);
            tv = row.findViewById(R.id.textView);
            im.setImageResource(items.get(position).icon1);
            tv.setText(items.get(position).title);

        }else{
            row = inflater.inflate(R.layout.list_header, parent, false);
            ImageView im1 = row.findViewById(R.id.imageView3);
            ImageView im2 = row.findViewById(R.id.imageView4);
            tv = row.findViewById(R.id.textView2);
            im1.setImageResource(items.get(position).icon1);
            im2.setImageResource(items.get(position).icon2);
            tv.setText(items.get(position).title);
        }
        return row;
    }
}
