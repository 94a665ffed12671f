/*
 * Turns each DataFilterHistory entry into a row of the listamenu_filtro layout for a ListView.
 * getView reuses a recycled row when it is given one, picks the icon and its tint from the entry's
 * filter type, shows the URL (or the blocked value when the URL is empty), and shows the start
 * date. The mode field, set at construction or later through setMode, decides whether the duration
 * column is shown.
 */
package com.pelrelio.parent.audit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.midessparentalinteraction.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<DataFilterHistory> {
	/*-----------------------------------------
	 * Constants
	 *-----------------------------------------*/
	private final int typeSeven = 7; 
	private final int typeEight = 8; 
	private final int typeTwo = 2; 
	private final int typeThree = 3;
	private final int typeFour = 4;
	private final int typeFive = 5;
	private final int typeSix = 6;
	private final int typeOne = 1;
	private final int typeZero = 0;

	/*-----------------------------------------
	 * Fields
	 *-----------------------------------------*/
	private int mode = 0;
	final int thumbWidth  = 60;
	final int thumbHeight = 60;

	/**
	 * The layout resource passed to the superclass is 0 because getView inflates its own layout;
	 * the mode is stored through setMode.
	 */
	public HistoryAdapter(Context context, ArrayList<DataFilterHistory> objects, int mode) {
		super(context, 0, objects);
		setMode(mode);
	}

	public void setMode(int mode) {
		this.mode  = mode;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		DataFilterHistory entry = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_filtro, parent, false);
		}
		final ImageView imgLogo = convertView.findViewById(R.id.imgLogo);
		// A filter type of 11 gets the video icon, any other non-zero type gets the red block
		// icon, and 0 gets the browsing icon; each tint is applied to the drawable that was just
		// set.
		if (entry.getTipoFiltro() == 11) {
			imgLogo.setImageResource(R.drawable.supervision_lastvideosreg);
			DrawableCompat.setTint(imgLogo.getDrawable(), ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
		} else if (entry.getTipoFiltro() != 0) {
			imgLogo.setImageResource(R.drawable.supervision_lastblocksreg);
			DrawableCompat.setTint(imgLogo.getDrawable(), ContextCompat.getColor(parent.getContext(), R.color.red_600));
		} else {
			imgLogo.setImageResource(R.drawable.supervision_lastnavsreg);
			DrawableCompat.setTint(imgLogo.getDrawable(), ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
		}

		final CheckedTextView txtUrl = convertView.findViewById(R.id.txtUrl);
		String showText = !entry.getUrl().equals("") ? entry.getUrl() : entry.getValbloq(); 
		txtUrl.setText(showText);

		final CheckedTextView txtfechageneracion = convertView.findViewById(R.id.txtFechaInicio);
		txtfechageneracion.setText(entry.getShowStartDate(getContext()));

		TextView txtDuracion = convertView.findViewById(R.id.txtDuracion);
		// Only mode 0 shows the duration. Any other mode, such as the 2 or 11 that
		// LastVideosActivity passes, sets the view to GONE so it takes no space in the row.
		if (this.mode != 0) {
			txtDuracion.setVisibility(View.GONE);
		} else {
			String showDuration = entry.getShowDuration();
			txtDuracion.setVisibility(View.VISIBLE);
			txtDuracion.setText(showDuration);
		}
		return convertView;
	}
}
