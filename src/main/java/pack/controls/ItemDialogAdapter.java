/*
 * Adapts a list of ItemDialog entries to rows built from the given layout, each showing the
 * entry's name and image.
 */
package pack.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velneria.com.pack.R;

import java.util.List;

public class ItemDialogAdapter extends ArrayAdapter<ItemDialog>{

    private LayoutInflater inflater;
    private int resource;

    public ItemDialogAdapter(Context context, int resource, List<ItemDialog> objects)
    {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates a new row from resource on every call and fills it from the entry at position; the
     * layout must contain itemDText and itemDImage.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout itemView;
        itemView = (LinearLayout) inflater.inflate(resource, null);

        ItemDialog item = getItem(position);

        // initialize the View
        TextView itemText = (TextView) itemView.findViewById(R.id.itemDText);
        itemText.setText(item.getName());

        ImageView itemImage = (ImageView) itemView.findViewById(R.id.itemDImage);
        // getImage must return a drawable resource id, as setImageResource expects.
        itemImage.setImageResource(item.getImage());

        return itemView;
    }
}
