/*
 * Binds each Elementos item to a reused or newly inflated row, showing its name in a
 * CheckedTextView and, when the adapter was built with highlighting on, choosing the row
 * background from the item's state.
 */
package com.pelrelio.parent.pleaselisten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.Elementos;

import java.util.ArrayList;

public class   ListenMenuAdapter extends ArrayAdapter<Elementos> {
    private final boolean highlightSelected;
    public ListenMenuAdapter (Context context, ArrayList<Elementos> elementos, boolean highlightSelected) {
        // The resource id 0 passed to ArrayAdapter is never used, because getView inflates its own
        // layout.
        super(context, 0, elementos);
        this.highlightSelected = highlightSelected;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item
        Elementos opc = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_escuchame, parent, false);
        }
        CheckedTextView txtOpc =  convertView.findViewById(R.id.txtOpc2);
        // Populate the data into the template view using the data object
        txtOpc.setText(opc.getName());
        // Both branches set a background, so a recycled row never keeps the previous item's
        // highlight; with highlighting off, the background is left as inflated.
        if(highlightSelected){
            convertView.setBackgroundResource( opc.getState()==10? R.drawable.layerlist_pressed: R.drawable.change_color_item_listentomedialog);
        }
        return convertView;
    }
    @Override
    public int getViewTypeCount() {
        // All rows share one layout, so any recycled view can be rebound to any position.
        return 1;
    }

}
