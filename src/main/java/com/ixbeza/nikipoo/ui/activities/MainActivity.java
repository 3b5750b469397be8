/*
 * Runs the app's main screen: it shows a splash, then either registers an anonymous user or
 * fetches the subscribed user's info, and every API reply comes back through updateView keyed by
 * the STATE_ code sent with the request. A successful main user-info reply either removes the
 * splash and runs onUserInfoMain at once, or hands the user to the Splash singleton to finish
 * later. onUserInfoMain routes to the profile or phone screens, subscribes messaging topics, shows
 * one-time dialogs and adds the promotions fragment. Fragments share one container and are added
 * by loadFragment and removed by back presses or goBackToHome, while fragmentState records the
 * navigation path so the toolbar can match it.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.firebase.CloudMessageHelper;
import com.ixbeza.nikipoo.firebase.FirebaseToken;
import com.ixbeza.nikipoo.firebase.FirebaseTopic;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.Update;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.custom.NikiPooToolbar;
import com.ixbeza.nikipoo.ui.custom.Splash;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.fragments.FragmentApps;
import com.ixbeza.nikipoo.ui.fragments.FragmentChampions;
import com.ixbeza.nikipoo.ui.fragments.FragmentContent;
import com.ixbeza.nikipoo.ui.fragments.FragmentContentUser;
import com.ixbeza.nikipoo.ui.fragments.FragmentHome;
import com.ixbeza.nikipoo.ui.fragments.FragmentPromotions;
import com.ixbeza.nikipoo.update.UpdateManager;
import com.ixbeza.nikipoo.utils.CPermission;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends BaseActivity implements ToView {

    public static final int SHOW_AFTER_GAME_AD = 204;

    /**
     * FRAGMENT_ codes select what getFragment builds, while FRAGMENT_STATE_ codes are values of
     * fragmentState; the two sets overlap numerically (1 is content here but home below), so they
     * must not be mixed.
     */
    public final static int FRAGMENT_HOME = 0;
    public final static int FRAGMENT_CONTENT = 1;
    public final static int FRAGMENT_PROMOTIONS = 2;
    public final static int FRAGMENT_CHAMPIONS = 3;
    public final static int FRAGMENT_MINI_APPS = 4;
    public final static int FRAGMENT_CONTENT_USER = 5;
    public final static int FRAGMENT_STATE_HOME = 1;
    public final static int FRAGMENT_STATE_HOME_CONTENT = 2;
    public final static int FRAGMENT_STATE_HOME_CHAMPION = 3;
    public final static int FRAGMENT_STATE_HOME_CHAMPION_CONTENT = 4;
    public final static int FRAGMENT_STATE_HOME_CONTENT_CHAMPION = 5;
    public final static int FRAGMENT_STATE_HOME_MINI_APPS = 6;
    /**
     * Request codes matched in onActivityResult; 1002 there is a literal rather than a constant.
     */
    public final static int USER_INFO_UPDATE = 159;
    public static final int SHOW_AFTER_LOCAL_GAME_AD = 578;
    /**
     * The base codes (1, 4, 7, 10, 13, 16) are what this class passes to APIMethods, and the same
     * value comes back as ttype in updateView together with a success flag of 1 or 0.
     */
    public final static int STATE_GET_USER_INFO_MAIN = 1;
    public final static int STATE_GET_USER_INFO_MAIN_SUCCESSFUL = 2;
    public final static int STATE_GET_USER_INFO_MAIN_ERROR = 3;
    public final static int STATE_GET_USER_INFO_UPDATE = 4;
    public final static int STATE_GET_USER_INFO_UPDATE_SUCCESSFUL = 5;
    public final static int STATE_GET_USER_INFO_UPDATE_ERROR = 6;
    public final static int STATE_REGISTER_ANONYMOUS = 7;
    public final static int STATE_REGISTER_ANONYMOUS_SUCCESSFUL = 8;
    public final static int STATE_REGISTER_ANONYMOUS_ERROR = 9;
    public final static int STATE_REFRESH_TOKEN = 10;
    public final static int STATE_REFRESH_TOKEN_SUCCESSFUL = 11;
    public final static int STATE_REFRESH_TOKEN_ERROR = 12;
    public final static int STATE_FETCH_PURCHASED_CONTENT = 13;
    public final static int STATE_FETCH_PURCHASED_CONTENT_SUCCESS = 14;
    public final static int STATE_FETCH_PURCHASED_CONTENT_ERROR = 15;
    public final static int STATE_GET_CHAMPIONS = 16;
    public final static int STATE_GET_CHAMPIONS_SUCCESS = 17;
    /**
     * Stays true until onUserInfoMain runs; while true, back closes the whole task instead of
     * walking fragments.
     */
    public boolean offlineMode = true;
    private APIMethods api;
    /**
     * Set by the first back press that has nothing left to remove, and cleared again 2000 ms later
     * by a posted Runnable.
     */
    boolean allowExit = false;

    /**
     * Read by NikiPooToolbar.update after every forward or backward step; changed only through
     * updateFragmentForward, updateFragmentBackward and goBackToHome.
     */
    public int fragmentState = FRAGMENT_STATE_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the splash is added and before NikiPooToolbar.manage looks
        // up its views.
        setContentView(R.layout.activity_main);
        Splash.getInstance().addSplash(this);
        setWidgetReferences();
        setClickListeners();
        // Created before getUserInfo, which sends the first requests through it.
        api = new APIMethods(this);
        NikiPooToolbar.manage(this);
        getUserInfo();
        FirebaseTopic.firstOpen(this);
        FirebaseTopic.flavor();
    }

    // Feeds a hand-built push payload through the cloud message handler
    private void testCloudMessage() {
        HashMap<String, String> data = new HashMap<>();
        data.put("expiration_time", String.valueOf(-1));
        data.put("cloud_message_id", String.valueOf(new Random().nextInt()));
        data.put("display_type", String.valueOf(1));
        data.put("action", String.valueOf(10));
        data.put("url", "https://telegram.me/sample_user");
        data.put("which_button", String.valueOf(0));
        data.put("which_item", String.valueOf(0));
        data.put("champion_id", String.valueOf(31));
        data.put("show_creativity", String.valueOf(false));
        data.put("display_title", "my title");
        data.put("display_text",
                "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646 \u06a9\u0627\u0631\u062a\u0648\u0646 \u0628\u0627\u0628 \u0627\u0633\u0641\u0646\u062c\u06cc \u0631\u0648 \u0627\u0632 \u062f\u0633\u062a \u0646\u062f\u06cc\u062f");
        data.put("display_image", "https://static.farakav.com/files/pictures/thumb/01456990.jpg");
        data.put("full_text", "fsdfsdf cdsfvcdscfsdcsd dsfc sdfsdf csdc dsf sdf");
        data.put("content_id", "2779");
        data.put("cancelled_message_id", String.valueOf(123));
        CloudMessageHelper.processMessage(this, data);
    }

    private void setWidgetReferences() {
    }

    private void setClickListeners() {
    }

    /**
     * A subscription state of 1 takes the anonymous path, where champions are fetched only after
     * registration stores a token; any other state fetches user info with the existing token and
     * fetches champions once, until the fetched flag is saved.
     */
    private void getUserInfo() {
        User user = User.getUser(this);
        if (user.getSubscriptionState() == 1) {
            registerAnonymous();
        } else {
            getSubscribedUserInfo(STATE_GET_USER_INFO_MAIN);
            if (!SharedPref.isChampionsFetched(this)) {
                getChampionsList();
            }
        }
    }

    private void getChampionsList() {
        // The request is sent only when a non-empty access token is stored; otherwise champions
        // wait for a later call.
        String token = SharedPref.getAccessToken(this);
        if (!token.equals("")) {
            api.getChampions(STATE_GET_CHAMPIONS, token);
        }
    }


    /**
     * Builds the fragment, drops at most one existing fragment in the same transaction, and adds
     * the new one tagged with its simple class name, which is the tag onActivityResult later uses
     * with findFragmentByTag. fragmentState is advanced after the commit call so the toolbar
     * update sees the new state.
     */
    public void loadFragment(int fragmentType, Bundle args) {
        Fragment fragment = getFragment(fragmentType, args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        removeFragmentIfAny(fragment, fragmentTransaction);
        fragmentTransaction.add(R.id.fram, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        updateFragmentForward(fragmentType);
        NikiPooToolbar.update(this, fragmentState);
    }

    /**
     * Walks the manager's fragments in list order and removes only the first match: one of the
     * same class as the new fragment, or a FragmentContentUser. When the new fragment is a
     * FragmentContent the second test holds for any item, so the first fragment in the list is
     * removed, for example FragmentHome out of [FragmentHome, FragmentPromotions].
     */
    private void removeFragmentIfAny(Fragment fragment, FragmentTransaction fragmentTransaction) {
        for (Fragment item : getSupportFragmentManager().getFragments()) {
            if (item.getClass().equals(fragment.getClass())) {
                fragmentTransaction.remove(item);
                break;
            } else if (item instanceof FragmentContentUser || (fragment instanceof FragmentContent)) {
                fragmentTransaction.remove(item);
                break;
            }
        }
    }

    /**
     * Removes every fragment that is not a FragmentContent, FragmentHome and FragmentPromotions
     * included, then forces fragmentState back to FRAGMENT_STATE_HOME and refreshes the toolbar.
     */
    public void goBackToHome() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment item : fragmentManager.getFragments()) {
            if (!(item instanceof FragmentContent)) {
                fragmentTransaction.remove(item);
            }
        }
        fragmentTransaction.commit();
        updateFragmentForward(FRAGMENT_HOME);
        NikiPooToolbar.update(this, fragmentState);
    }

    /**
     * FRAGMENT_HOME and FRAGMENT_CHAMPIONS ignore args; an unknown mode yields an empty Fragment
     * rather than null, so loadFragment never sees a null fragment.
     */
    private Fragment getFragment(int mode, Bundle args) {
        switch (mode) {
            case FRAGMENT_HOME:
                return new FragmentHome();
            case FRAGMENT_CONTENT:
                FragmentContent fragmentContent = new FragmentContent();
                fragmentContent.setArguments(args);
                return fragmentContent;
            case FRAGMENT_CHAMPIONS:
                return new FragmentChampions();
            case FRAGMENT_PROMOTIONS:
                FragmentPromotions fragmentPromotions = new FragmentPromotions();
                fragmentPromotions.setArguments(args);
                return fragmentPromotions;
            case FRAGMENT_MINI_APPS:
                FragmentApps fragmentApps = new FragmentApps();
                fragmentApps.setArguments(args);
                return fragmentApps;
            case FRAGMENT_CONTENT_USER:
                FragmentContentUser fragmentContentUser = new FragmentContentUser();
                fragmentContentUser.setArguments(args);
                return fragmentContentUser;
            default:
                return new Fragment();
        }
    }

    /**
     * Moves fragmentState one step forward along the recorded path. Example: HOME plus champions
     * gives HOME_CHAMPION, then content gives HOME_CHAMPION_CONTENT. Combinations not listed leave
     * the state as it was, such as content opened from HOME_CONTENT_CHAMPION or any promotions
     * load, while mini apps always jumps to HOME_MINI_APPS.
     */
    public void updateFragmentForward(int mode) {
        switch (mode) {
            case FRAGMENT_HOME:
                fragmentState = FRAGMENT_STATE_HOME;
                break;
            case FRAGMENT_CONTENT:
            case FRAGMENT_CONTENT_USER:
                if (fragmentState == FRAGMENT_STATE_HOME_CHAMPION) {
                    fragmentState = FRAGMENT_STATE_HOME_CHAMPION_CONTENT;
                } else if (fragmentState == FRAGMENT_STATE_HOME) {
                    fragmentState = FRAGMENT_STATE_HOME_CONTENT;
                }
                break;
            case FRAGMENT_CHAMPIONS:
                if (fragmentState == FRAGMENT_STATE_HOME) {
                    fragmentState = FRAGMENT_STATE_HOME_CHAMPION;
                } else if (fragmentState == FRAGMENT_STATE_HOME_CONTENT) {
                    fragmentState = FRAGMENT_STATE_HOME_CONTENT_CHAMPION;
                }
                break;
            case FRAGMENT_MINI_APPS:
                fragmentState = FRAGMENT_STATE_HOME_MINI_APPS;
                break;
        }
    }

    /**
     * Inverse of updateFragmentForward, called once per fragment removed by back. Example:
     * HOME_CONTENT_CHAMPION goes back to HOME_CONTENT, then HOME; HOME stays HOME.
     */
    public void updateFragmentBackward() {
        switch (fragmentState) {
            case FRAGMENT_STATE_HOME:
                break;
            case FRAGMENT_STATE_HOME_CONTENT:
            case FRAGMENT_STATE_HOME_CHAMPION:
            case FRAGMENT_STATE_HOME_MINI_APPS:
                fragmentState = FRAGMENT_STATE_HOME;
                break;
            case FRAGMENT_STATE_HOME_CHAMPION_CONTENT:
                fragmentState = FRAGMENT_STATE_HOME_CHAMPION;
                break;
            case FRAGMENT_STATE_HOME_CONTENT_CHAMPION:
                fragmentState = FRAGMENT_STATE_HOME_CONTENT;
                break;
        }
    }

    public void registerAnonymous() {
        // Sends the device's Android id and the build flavor; the reply arrives in updateView
        // under STATE_REGISTER_ANONYMOUS.
        api.registerAnonymous(STATE_REGISTER_ANONYMOUS, Utils.getAndroidId(this),
                BuildConfig.FLAVOR);
    }

    public void getSubscribedUserInfo(int state) {
        // The caller's state picks the reply branch: STATE_GET_USER_INFO_MAIN drives the splash
        // and onUserInfoMain, while STATE_GET_USER_INFO_UPDATE only re-saves the user and topics.
        api.getUserSubscribedUserInfo(state, SharedPref.getAccessToken(this),
                BuildConfig.VERSION_CODE);
    }

    /**
     * Uses the saved user's id and phone number; on success updateView stores the new token and
     * repeats the main user-info request.
     */
    public void refreshToken() {
        User user = User.getUser(this);
        api.refreshToken(STATE_REFRESH_TOKEN, user.getId(), user.getPhoneNo());
    }

    /**
     * Assumes the first fragment in the manager list is a FragmentHome; an empty list or a
     * different first fragment throws, and the catch prints the stack trace.
     */
    private void getChampionsAtHome() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentHome fragment = (FragmentHome) new ArrayList<Fragment>(fragmentManager
                    .getFragments()).get(0);
            if (fragment != null) {
                fragment.tokenReceived();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadContent() {
        loadFragment(FRAGMENT_CONTENT, null);
    }

    public void onUserInfoMain(User user) {
        // These two steps run before the null check, so even a null user ends offline mode and
        // counts as a successful launch.
        offlineMode = false;
        SharedPref.addUpSuccessfulAppLaunchCount(this);
        if (user == null) {
            return;
        }
        // A blank or missing name sends the user to profile setup; finish comes before
        // startActivity so this screen is not left on the back stack.
        if (user.getName() == null || user.getName().trim().isEmpty()) {
            finish();
            startActivity(new Intent(this, ProfileWizardActivity.class));
            return;
        }
        // On first launch the phone number screen is opened with this class's simple name as the
        // sender extra, and cloud message dialogs and push intents are checked only on the else
        // path.
        if (SharedPref.isFirstLaunch(this)) {
            finish();
            Intent intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra("sender", getClass().getSimpleName());
            startActivity(intent);
            return;
        } else {
            CloudMessageHelper.checkDialog(this);
            CloudMessageHelper.checkPushIntent(this, getIntent());
        }
        // Remaining days map to exactly one topic: positive means subscribed, zero means expired,
        // and negative means phone confirmed.
        if (user.getSubscriptionRemainingDays() > 0) {
            FirebaseTopic.subscribed();
        } else if (user.getSubscriptionRemainingDays() == 0) {
            FirebaseTopic.expired();
        } else if (user.getSubscriptionRemainingDays() < 0) {
            FirebaseTopic.phoneConfirmed();
        }
        if (user.getPhoneNo() != null && !user.getPhoneNo().isEmpty()) {
            FirebaseToken.check(this);
        }
        // The stored reward count is shown once and then reset to 0, so the dialog does not return
        // on the next launch.
        if (user.getPhoneNo() != null && !user.getPhoneNo().isEmpty() && SharedPref
                .getNikipoolRewardToBeShown(this) > 0) {
            new CustomGeneralDialog(this, null, true)
                    .setTitle(getString(R.string.dearUser))
                    .setMessage(getString(R.string.aNumberOf) + Persian.persianalize(SharedPref
                            .getNikipoolRewardToBeShown(this)) + getString(R.string
                            .nikipoolAssignedToYou))
                    .setOk(getString(R.string.ok))
                    .setCancel("")
                    .show();
            SharedPref.setNikipoolRewardToBeShown(this, 0);
        }
        // Shown only to a user with a phone number and a positive subscription, and only once,
        // because the shown flag is saved right after.
        if (user.getPhoneNo() != null && !user.getPhoneNo().isEmpty() && user
                .getSubscriptionRemainingDays() > 0 && !SharedPref.isNikipooSubscriptionMessageShown(this)) {
            new CustomGeneralDialog(this, null, true)
                    .setTitle(getString(R.string.dearUser))
                    .setMessage(getString(R.string.asYouHaveSubscriptionEverythingIsUnlocked))
                    .setOk(getString(R.string.ok))
                    .setCancel("")
                    .show();
            SharedPref.setNikipooSubscriptionMessageShown(this, true);
        }
        // The flag is set in updateView only after the insert succeeds, so a failed fetch is
        // retried on the next launch.
        if (!SharedPref.purchasedContentFetched(this)) {
            api.getUserPurchasedContents(STATE_FETCH_PURCHASED_CONTENT, SharedPref
                    .getAccessToken(this));
        }
        // The update check is skipped when the build flavor is one of the listed values.
        if (Utils.equalsNone(BuildConfig.FLAVOR, "ca", "mk", "irapps",
                "chkh_1", "ps")) {
            UpdateManager.check(this, user.getUpdate());
        }
        Utils.rateApp(this);
        // Promotions are added directly rather than through loadFragment, so fragmentState is not
        // changed and no other fragment is removed; its finish listener opens content with
        // which_item 0 and keeps the toolbar hidden.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentPromotions fragmentPromotions = new FragmentPromotions();
        fragmentPromotions.setListener(new FragmentPromotions.FinishListener() {
            @Override
            public void onFinish() {
                Bundle args = new Bundle();
                args.putInt("which_item", 0);
                loadFragment(FRAGMENT_CONTENT, args);
                NikiPooToolbar.manageVisibility(MainActivity.this, View.GONE);
            }
        });
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fram, fragmentPromotions, fragmentPromotions.getClass()
                .getSimpleName());
        fragmentTransaction.commit();
        NikiPooToolbar.manageVisibility(this, View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (offlineMode) {
            finishAffinity();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reversing the manager's list makes the last-added fragment come first. A
        // FragmentPromotions reached before any removable fragment swallows the press,
        // FragmentContent instances are skipped, and the first other fragment is removed with one
        // backward state step.
        ArrayList<Fragment> fragments = new ArrayList<>(fragmentManager.getFragments());
        Collections.reverse(fragments);
        for (Fragment fragment : fragments) {
            if (fragment instanceof FragmentPromotions) {
                return;
            }
            if (!(fragment instanceof FragmentContent)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fragmentTransaction.commit();
                updateFragmentBackward();
                NikiPooToolbar.update(this, fragmentState);
                return;
            }
        }
        // Reached only when nothing removable remains: the first press shows a toast and arms
        // allowExit, and a second press within 2000 ms reaches the default back handling.
        if (allowExit) {
            super.onBackPressed();
        } else {
            allowExit = true;
            Toast.makeText(this, R.string.message_double_back_exit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    allowExit = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("uuuuuuuuu", "onResume: ");
    }

    /**
     * Replaces the locale on the shared resources configuration in place; it affects resources
     * loaded after the call, not views already inflated.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void updateView(int ttype, int success, Object... params) {
        if (ttype == STATE_REGISTER_ANONYMOUS && success == 1) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            // The new user holds only the returned id. The token is stored before getChampionsList
            // and getSubscribedUserInfo because both read it from SharedPref.
            User user = new User();
            user.setId(((BasicUser) response.getResponse()).getUserId());
            SharedPref.setAccessToken(this, ((BasicUser) response.getResponse()).getToken());
            User.saveUser(this, user);
            getChampionsList();
            getSubscribedUserInfo(STATE_GET_USER_INFO_MAIN);
        } else if (ttype == STATE_REGISTER_ANONYMOUS && success == 0) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            // A generic message is used when there is no response, and it is shown only while the
            // splash is still on screen.
            String message = getString(R.string.errorOccurred);
            if (response != null) {
                message = com.ixbeza.nikipoo.utils.Error.getText(this, response.getErrorMsg());
            }
            if (!Splash.getInstance().isRemoved()) {
                Splash.getInstance().setMessage(this, message);
            }
        } else if (ttype == STATE_GET_USER_INFO_MAIN && success == 1) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            User user = (User) response.getResponse();
            User.saveUser(this, user);
            NikiPooToolbar.update(this);
            // Splash handshake: if the splash has already asked to finish, it is removed and
            // onUserInfoMain runs now; otherwise the user is stored on the Splash singleton and
            // shouldFinish is set, leaving the rest to Splash.
            if (Splash.getInstance().shouldFinish()) {
                Splash.getInstance().removeSplash(this);
                onUserInfoMain(user);
            } else {
                Splash.getInstance().setServerUser(user);
                Splash.getInstance().setShouldFinish(true);
            }
        } else if (ttype == STATE_GET_USER_INFO_MAIN && success == 0) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            String errorMessage = null;
            if (response != null) {
                errorMessage = response.getErrorMsg();
            }
            if (!Splash.getInstance().isRemoved()) {
                Splash.getInstance().setState(Splash.STATE_GET_USER_INFO);
                Splash.getInstance().setMessage(this, com.ixbeza.nikipoo.utils.Error.getText(this,
                        errorMessage));
            }
            // A 401 reply starts a token refresh, whose success branch issues
            // STATE_GET_USER_INFO_MAIN again.
            if (response != null && response.getErrorCode() == 401) {
                refreshToken();
            }
        } else if (ttype == STATE_GET_USER_INFO_UPDATE && success == 1) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            User user = (User) response.getResponse();
            User.saveUser(this, user);
            NikiPooToolbar.update(this);
            // Refreshes topics from the new user: a nikipool of 0 selects the zero topic, any
            // other value the bought topic, then remaining days pick one subscription topic as in
            // onUserInfoMain.
            if (user.getNikipool() == 0) {
                FirebaseTopic.nikipoolZero();
            } else {
                FirebaseTopic.nikipoolBought();
            }
            if (user.getSubscriptionRemainingDays() > 0) {
                FirebaseTopic.subscribed();
            } else if (user.getSubscriptionRemainingDays() == 0) {
                FirebaseTopic.expired();
            } else if (user.getSubscriptionRemainingDays() < 0) {
                FirebaseTopic.phoneConfirmed();
            }
        } else if (ttype == STATE_GET_USER_INFO_UPDATE && success == 0) {

        } else if (ttype == STATE_REFRESH_TOKEN && success == 1) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            SharedPref.setAccessToken(this, ((BasicUser) response.getResponse()).getToken());
            getSubscribedUserInfo(STATE_GET_USER_INFO_MAIN);
        } else if (ttype == STATE_FETCH_PURCHASED_CONTENT && success == 1) {
            try {
                NikiPooResponse response = (NikiPooResponse) params[0];
                // Opens the Room database on the main thread, inserts the returned list unchecked,
                // and closes it; any exception skips the flag, so the fetch is repeated later.
                ContentDb db = Room.databaseBuilder(this, ContentDb.class,
                        "purchased_content_database")
                        .allowMainThreadQueries().build();
                db.contentDao().insertAll((ArrayList) response.getResponse());
                db.close();
                SharedPref.setPurchasedContentFetched(this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ttype == STATE_FETCH_PURCHASED_CONTENT && success == 0) {

        } else if (ttype == STATE_GET_CHAMPIONS && success == 1) {
            try {
                NikiPooResponse response = (NikiPooResponse) params[0];
                // The response is cast to a collection of Champion, and the fetched flag and
                // toolbar icon are updated only after the save succeeds.
                Champion.saveChampions(this, new ArrayList<Champion>(
                        (Collection<? extends Champion>) response.getResponse()));
                SharedPref.setChampionsFetched(this, true);
                NikiPooToolbar.updateChampionIcon(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returns from the profile update and the game ad both refresh the user with the UPDATE
        // code, which leaves the splash and onUserInfoMain alone.
        if (requestCode == USER_INFO_UPDATE) {
            getSubscribedUserInfo(STATE_GET_USER_INFO_UPDATE);
        } else if (requestCode == 1002) {
            // Found by the simple-name tag that loadFragment assigns; nothing happens if no
            // content fragment is attached.
            FragmentContent fragmentContent = (FragmentContent) getSupportFragmentManager()
                    .findFragmentByTag(FragmentContent.class.getSimpleName());
            if (fragmentContent != null) {
                fragmentContent.marketOOP.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == SHOW_AFTER_GAME_AD) {
            getSubscribedUserInfo(STATE_GET_USER_INFO_UPDATE);
            FragmentContent fragmentContent = (FragmentContent) getSupportFragmentManager()
                    .findFragmentByTag(FragmentContent.class.getSimpleName());
            if (fragmentContent != null) {
                fragmentContent.showRewardAd();
            }
        } else if (requestCode == SHOW_AFTER_LOCAL_GAME_AD) {
            // Unlike SHOW_AFTER_GAME_AD, this result does not refresh user info before showing the
            // reward ad.
            FragmentContent fragmentContent = (FragmentContent) getSupportFragmentManager()
                    .findFragmentByTag(FragmentContent.class.getSimpleName());
            if (fragmentContent != null) {
                fragmentContent.showRewardAd();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UpdateManager.REQUEST_CODE) {
            // The download starts only if read and write permission is now held; a forced update
            // then closes the whole task whether or not permission was granted.
            if (CPermission.justCheckReadWritePermission(this)) {
                UpdateManager.downloadApkBySystem(this, Update.getUpdate(this));
            }
            if (Update.getUpdate(this).isForce()) {
                try {
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Splash is a singleton that outlives this activity, so its shouldFinish flag is
            // cleared here and a new MainActivity's first user-info reply does not find it already
            // set.
            Splash.getInstance().setShouldFinish(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
