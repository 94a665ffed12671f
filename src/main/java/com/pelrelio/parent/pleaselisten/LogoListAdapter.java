package com.pelrelio.parent.pleaselisten;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.Elementos;

import java.util.ArrayList;

/**
 * Adapter for rows with a label and a logo. Row views are reused through a ViewHolder kept as the
 * view's tag.
 */
public class LogoListAdapter extends ArrayAdapter<Elementos> {

    private static class ViewHolder {
        View root;
        TextView label;
    }

    public LogoListAdapter(Context context, ArrayList<Elementos> elementos) {
        super(context, 0, elementos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item
        Elementos opc = getItem(position);
        ViewHolder vh;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            vh = new ViewHolder();
            vh.root = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_hazme_caso, parent, false);
            vh.label = vh.root.findViewById(R.id.txtOpc);

            // The tag must be set here because the else branch casts getTag back to ViewHolder.
            vh.root.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.label.setText(opc.getName());
        ImageView imgLogoReal = vh.root.findViewById(R.id.imgLogo3);
        Drawable image = parent.getContext().getApplicationContext().getResources().getDrawable(opc.getIconRes());
        // Only state 10 is activated. Any other state clears the flag that a recycled row may have.
        if(opc.getState()==10){
            vh.root.setActivated(true);
        }else{
            vh.root.setActivated(false);
        }
        imgLogoReal.setImageDrawable(image);
        // Enabled is applied to the image, label and root together, so the whole row draws the
        // same enabled or disabled look.
        imgLogoReal.setEnabled(opc.isEnabled());
        vh.label.setEnabled(opc.isEnabled());
        vh.root.setEnabled(opc.isEnabled());
        // Return the completed view to render on screen
        return vh.root;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


}
