/*
 * Drives MainActivity's toolbar. manage looks up the toolbar views, fills the two balance labels
 * from the stored User, sets the full-version icon and attaches the click handlers, so it must run
 * once before the other methods are useful. update redraws only the balances. update with a state
 * shows or hides the container, back, full-version, logo and cup icons for the fragment currently
 * displayed. In the home-content state the full-version icon follows SharedPref.isFullVersion,
 * while the champion and mini-apps states hide it.
 */
package com.ixbeza.nikipoo.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.MarketActivityNikipool;
import com.ixbeza.nikipoo.ui.activities.RankingActivity;
import com.ixbeza.nikipoo.ui.fragments.FragmentContent;
import com.ixbeza.nikipoo.ui.fragments.FragmentPromotionsGrid;
import com.ixbeza.nikipoo.utils.Persian;

public class NikiPooToolbar {

    public static void manage(MainActivity activity) {

        /************************* widgets *******************************/

        // widgets toolbar manage
        ImageView ivBack = activity.findViewById(R.id.ivtmBack);
        ImageView ivFullVersion = activity.findViewById(R.id.ivFullVersion);
        ImageView ivLogo = activity.findViewById(R.id.ivLogo);
        ImageView ivChampion = activity.findViewById(R.id.ivtmCup);
        ImageView miniApps = activity.findViewById(R.id.ivMiniApps);

        TextView tvPlusMoney = activity.findViewById(R.id.tvtmPlusMoney);
        TextView tvNikiPoo = activity.findViewById(R.id.tvtmNikiPool);

        /************************ header labels ***************************/

        User user = User.getUser(activity);

        // Balances are formatted with Persian.persianalize. update repeats these two lines, so
        // both places must change together.
        tvPlusMoney.setText(Persian.persianalize(user.getPlus()));
        tvNikiPoo.setText(Persian.persianalize(user.getNikipool()));

        /********************* manage iv full version visibility *********/

        manageIvFullVersionVisibility(activity);

        /************************* listeners *******************************/

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the tap to the activity's own back handling rather than finishing the
                // activity here.
                activity.onBackPressed();
            }
        });


        ivFullVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is found only if it was added with its simple class name as tag.
                // When it is absent, the tap does nothing.
                FragmentContent fragmentContent =
                        (FragmentContent) activity.getSupportFragmentManager()
                                .findFragmentByTag(FragmentContent.class.getSimpleName());

                if (fragmentContent != null) {
                    fragmentContent.getFullVersion();
                }

            }
        });


        tvPlusMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tvNikiPoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started for a result, which returns to MainActivity's result
                // callback under request code 159.
                activity.startActivityForResult(new Intent(activity, MarketActivityNikipool.class), 159);
            }
        });

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches fragments inside MainActivity, passing no arguments, instead of
                // starting another activity.
                activity.loadFragment(MainActivity.FRAGMENT_CHAMPIONS, null);
            }
        });

        ivChampion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // navigate to ranking activity
                activity.startActivity(new Intent(activity, RankingActivity.class));
            }
        });

        miniApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                FragmentPromotionsGrid f = new FragmentPromotionsGrid();

                // A new instance is created and shown on each tap, tagged with its full class
                // name.
                f.show(fragmentManager, f.getClass().getName());
            }
        });
    }

    public static void manageVisibility(Activity activity, int state){
        // state goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE. It
        // affects the whole toolbar container.
        activity.findViewById(R.id.frtmContainer).setVisibility(state);
    }

    public static void manageIvFullVersionVisibility(Activity activity) {
        // check full version or not
        if (SharedPref.isFullVersion(activity)) {
            // INVISIBLE rather than GONE keeps the icon's space, so neighbouring toolbar items
            // stay put in both states.
            activity.findViewById(R.id.ivFullVersion).setVisibility(View.INVISIBLE);
        } else {
            activity.findViewById(R.id.ivFullVersion).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes only the two balance labels, reading the User again each time. It attaches no
     * listeners, so it relies on manage having run.
     */
    public static void update(MainActivity activity) {

        /************************* widgets *******************************/
        TextView tvPlusMoney = activity.findViewById(R.id.tvtmPlusMoney);
        TextView tvNikiPoo = activity.findViewById(R.id.tvtmNikiPool);

        /************************ header labels ***************************/
        User user = User.getUser(activity);

        tvPlusMoney.setText(Persian.persianalize(user.getPlus()));
        tvNikiPoo.setText(Persian.persianalize(user.getNikipool()));

    }

    public static void update(MainActivity activity, int state) {

        Log.i("RRRRRRRRRRRRRRRRRRR", "update: " + state);

        switch (state) {

            // The home state changes nothing and leaves whatever visibility the previous state
            // set.
            case MainActivity.FRAGMENT_STATE_HOME:

                break;

            case MainActivity.FRAGMENT_STATE_HOME_CONTENT:
                activity.findViewById(R.id.frtmContainer).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivtmBack).setVisibility(View.VISIBLE);

                manageIvFullVersionVisibility(activity);

                activity.findViewById(R.id.ivLogo).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivtmCup).setVisibility(View.VISIBLE);

                break;


            // Both champion states give the same result: logo and full-version icon hidden,
            // container, back and cup shown.
            case MainActivity.FRAGMENT_STATE_HOME_CHAMPION:
                activity.findViewById(R.id.frtmContainer).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivtmBack).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivFullVersion).setVisibility(View.INVISIBLE);

                activity.findViewById(R.id.ivLogo).setVisibility(View.INVISIBLE);

                activity.findViewById(R.id.ivtmCup).setVisibility(View.VISIBLE);

                break;

            case MainActivity.FRAGMENT_STATE_HOME_CHAMPION_CONTENT:
                activity.findViewById(R.id.frtmContainer).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivtmBack).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivFullVersion).setVisibility(View.INVISIBLE);

                activity.findViewById(R.id.ivLogo).setVisibility(View.INVISIBLE);

                activity.findViewById(R.id.ivtmCup).setVisibility(View.VISIBLE);

                break;

            // This state touches only the container, back and full-version icon. Logo and cup keep
            // the previous state's visibility, and control falls through to default.
            case MainActivity.FRAGMENT_STATE_HOME_MINI_APPS:

                activity.findViewById(R.id.frtmContainer).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivtmBack).setVisibility(View.VISIBLE);

                activity.findViewById(R.id.ivFullVersion).setVisibility(View.INVISIBLE);


            default:
                break;
        }
    }

    public static void updateChampionIcon(Activity activity){

    }

}
