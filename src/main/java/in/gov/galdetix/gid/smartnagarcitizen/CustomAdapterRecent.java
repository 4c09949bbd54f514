/*
 * Lists reported images in the side menu, one row per ImageNode, each with a text label and a
 * coloured marker for its status code. Each call inflates a new row and reads every value from the
 * node at that position.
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

public class CustomAdapterRecent extends ArrayAdapter<ImageNode> {
    Context context;
    ArrayList<ImageNode> imageNodes;

    public CustomAdapterRecent(Context context, int textViewResourceId, ArrayList<ImageNode> nodes) {
        super(context, textViewResourceId, nodes);
        this.context = context;
        this.imageNodes = nodes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.list_row_sidemenu_design, parent, false);
        ImageView im = row.findViewById(R.id.imageStatus);
        TextView tv = row.findViewById(R.id.imCircle);
        tv.setText(imageNodes.get(position).getTime());
        // The label that is kept is the garbage type, then "#:", then the image id. For example,
        // type "2" and id "57" give "2#:57", and a node still holding NOREMOTEID shows "2#:000".
        tv.setText(imageNodes.get(position).getGarbageType()+"#:"+imageNodes.get(position).getImageId());
        // Status "0" to "3" map to red, orange, yellow and green markers. Any other value keeps
        // the layout's default image, and a null status throws NullPointerException.
        if (imageNodes.get(position).getStatus().equals("0"))
            im.setImageResource(R.drawable.marker_red);
        else if (imageNodes.get(position).getStatus().equals("1"))
            im.setImageResource(R.drawable.marker_orange);
        else if (imageNodes.get(position).getStatus().equals("2"))
            im.setImageResource(R.drawable.marker_yellow);
        else if (imageNodes.get(position).getStatus().equals("3"))
            im.setImageResource(R.drawable.marker_green);
        return row;
    }
}
