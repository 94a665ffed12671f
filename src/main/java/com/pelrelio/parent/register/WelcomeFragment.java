/*
 * Inflates the layout given in its arguments and forwards taps on btnNext and btnAlt, together
 * with its page position, to a WelcomeListener. bind fills txtEmail with the listener's email and
 * empties edtPin, both when the view is made and again on updateView. setListener has to run
 * before onCreateView, because bind reads the listener's email there.
 */
package com.pelrelio.parent.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrelio.midessparentalinteraction.R;

/**
 * One welcome page: its layout, with the buttons btnNext and btnAlt reported to the listener, the
 * email shown in txtEmail and the pin typed in edtPin.
 */
public class WelcomeFragment extends Fragment
{
    private WelcomeListener listener = null;

    /**
     * Layout and position go into the arguments Bundle so they survive when the system recreates
     * the fragment.
     */
    public static WelcomeFragment newInstance(int layout, int position)
    {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layout);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(WelcomeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        View.OnClickListener click = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read from the arguments at tap time.
                listener.onPageAction(getArguments().getInt("position"), v.getId());
            }
        };
        for (int id : new int[]{R.id.btnNext, R.id.btnAlt})
        {
            View button = view.findViewById(id);
            // A layout may have either button or neither, and missing ones are skipped.
            if (button != null) button.setOnClickListener(click);
        }
        bind(view);
        return view;
    }

    /** Shows the current email and clears the pin, once the page has its view. */
    public void updateView()
    {
        // Before onCreateView, or after the view is destroyed, getView is null and nothing
        // happens; the next onCreateView binds anyway.
        if (getView() != null) bind(getView());
    }

    private void bind(View view)
    {
        TextView email = view.findViewById(R.id.txtEmail);
        if (email != null) email.setText(listener.getEmail());
        EditText pin = view.findViewById(R.id.edtPin);
        // Because every bind clears the pin, returning to the sign-in page never shows an old pin.
        if (pin != null) pin.setText("");
    }
}
