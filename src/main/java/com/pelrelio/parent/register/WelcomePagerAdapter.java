/*
 * Supplies the eleven fragments of the welcome and registration pager. Each position maps to a
 * fixed layout and gets the same WelcomeListener host, and every fragment is created once and
 * cached, so later getItem calls return that same instance. Callers such as the login result
 * handler depend on this to reach and refresh a page already on screen.
 */
package com.pelrelio.parent.register;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelrelio.midessparentalinteraction.R;

import java.util.HashMap;
import java.util.Map;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Cache keyed by position; whatever getItem stores here, null included, is returned again for
     * that position.
     */
    private final Map<Integer, WelcomeFragment> fragments = new HashMap<>();
    /**
     * Listener shared by every page; it is set before a fragment is cached.
     */
    private WelcomeListener host = null;

    public WelcomePagerAdapter(FragmentManager fm, WelcomeListener host) {
        // With this behavior only the page on screen reaches RESUMED; neighboring pages stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.host = host;
    }

    @Override
    public int getCount() {
        // Matches cases 0 to 10 in getItem; a page added here needs a matching case.
        return 11;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            if (fragments.containsKey(position))
                return fragments.get(position);
            WelcomeFragment fragment = null;
            // Positions do not follow the layout file numbers: position 1 uses
            // welcome_fragment02a, position 2 welcome_fragment01 and position 4
            // welcome_fragment06.
            switch (position) {
                case 0:
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment00, position);
                    fragment.setListener(host);
                    break;
                case 1: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment02a, position);
                    fragment.setListener(host);
                    break;
                }
                case 2: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment01, position);
                    fragment.setListener(host);
                    break;
                }
                case 3: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment02, position);
                    fragment.setListener(host);
                    break;
                }
                case 4: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment06, position);
                    fragment.setListener(host);
                    break;
                }
                case 5: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment05, position);
                    fragment.setListener(host);
                    break;
                }
                case 6: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment03, position);
                    fragment.setListener(host);
                    break;
                }
                case 7: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment00_carga, position);
                    fragment.setListener(host);
                    break;
                }
                case 8: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment08, position);
                    fragment.setListener(host);
                    break;
                }
                case 9: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment08a, position);
                    fragment.setListener(host);
                    break;
                }
                case 10: {
                    fragment = WelcomeFragment.newInstance(R.layout.welcome_fragment08b, position);
                    fragment.setListener(host);
                    break;
                }
            }
            // A position outside 0 to 10 leaves fragment null, and that null is cached and
            // returned.
            fragments.put(position, fragment);
            return fragment;
        } catch (Exception ex) {
            // Any exception while building a page yields null for that position, and nothing is
            // cached for it.
            return null;
        }
    }
}
