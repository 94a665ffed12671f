package com.pelrelio.parent.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.midessparentalinteraction.R;

import java.util.ArrayList;

/**
 * Binds AdvancedOptions rows to the listamenu_check2 layout. The label view is cached in a
 * ViewHolder; the icon is looked up on every bind.
 */
public class AdvancedOptionsAdapter extends ArrayAdapter<AdvancedOptions> {

    /**
     * Icons in this list keep their own colours. Every other icon resource is tinted with
     * deviceBaseSelected.
     */
    private final ArrayList<Integer> iconResIds = new ArrayList<>();

    public AdvancedOptionsAdapter(Context context, ArrayList<AdvancedOptions> options)
    {
        super(context, 0, options);

        iconResIds.add(R.drawable.black_list2);
        iconResIds.add(R.drawable.white_list2);
        iconResIds.add(R.drawable.word_list2);
        iconResIds.add(R.drawable.url_list2);
    }

    @Override
    public int getViewTypeCount() { // Count de listas
        return 2;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        // Obtenemos la opción de esta posición
        final AdvancedOptions option = getItem(position);

        ViewHolder holder;

	// Verifico si existe una vista previa disponible
        if (convertView == null) {

            // Creo la vista
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_check2, parent, false);

            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.txtOpc2);
            // Almaceno como tag que holder contiene la vista
            convertView.setTag(holder);
        } else {
            // Obtengo el contenedor con los tipos de objeto guardados en la vista
            holder = (ViewHolder) convertView.getTag();
        }

        // Obtenemos el imageView para agregar la imagen del menú
        ImageView logo = convertView.findViewById(R.id.imgLogo);
	// Seteamos la imagen que viene en el parametro
        logo.setImageResource(option.getIconRes());
        // The tag under help_show_item always records the icon resource last applied; the disabled
        // branch overwrites it with vacio.
        logo.setTag(R.id.help_show_item, option.getIconRes());

	// Seteo el drawable dependiendo de las nuevas caracteristicas
        if (option.getIconDrawable() != null) {
            // When the option carries a drawable, it replaces the resource image set just above.
            logo.setImageDrawable(option.getIconDrawable());
        }

        // Si la imagen es general de la app, establecer el estilo por defecto
        if (!iconResIds.contains(option.getIconRes())) {
            // The check uses getIconRes even when a custom drawable is shown, so such a drawable
            // is tinted unless its resource id is in the list.
            DrawableCompat.setTint(logo.getDrawable(), ContextCompat.getColor(parent.getContext(),
                    R.color.deviceBaseSelected));
        }

        // Recuperamos el Texto
        holder.label.setText(option.getText());

        // Reset to black on every bind, because a recycled view may still carry the grey text of a
        // disabled row.
        holder.label.setTextColor(parent.getContext().getResources().getColor(
		R.color.black));

        // Si tiene check activado o desactivado
        if (option.getCheckState() == 1) {
            holder.label.setChecked(true);
            holder.label.setCheckMarkDrawable(R.drawable.activated);
        } else if (option.getCheckState() == 0) {
            holder.label.setChecked(false);
            holder.label.setCheckMarkDrawable(R.drawable.desactivated);
        } else {
            // Any other state shows no check mark, as a new row does, whatever a recycled view had.
            holder.label.setChecked(false);
            holder.label.setCheckMarkDrawable(null);
        }

        // Si la opción está deshabilitada
        if (option.getCheckState() == 11) {
            // Fondo de gris
            convertView.setBackgroundResource(R.drawable.layerlist_disabled);
            // Seteamos la imagen vacía
            logo.setImageResource(R.drawable.vacio);
            // Keeps the tag in step with the empty image shown for a disabled row.
            logo.setTag(R.id.help_show_item, R.drawable.vacio);

            holder.label.setTextColor(
		    parent.getContext().getApplicationContext().getResources().getColor(R.color.grey_700)
	    );
        } else {
            // An enabled row drops the grey background that a recycled disabled row may carry.
            convertView.setBackgroundResource(0);
        }

        // Retorno la vista generada
        return convertView;
    }

    /**
     * Holds only the label; the icon is looked up each time.
     */
    private static class ViewHolder {
        CheckedTextView label;
    }
}
