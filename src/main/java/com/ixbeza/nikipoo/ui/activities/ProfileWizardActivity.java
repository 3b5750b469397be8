/*
 * Runs a two-page profile setup wizard: an avatar page, then an info page, in a pager that cannot
 * be swiped. The pages advance by calling move, and the tab highlights follow whichever page is
 * selected. An avatar picked in another activity returns through onActivityResult and is handed to
 * the avatar page's fragment. Back and the exit icon close the whole task, and finishing the info
 * page replaces the wizard with PhoneNumberActivity.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.ui.adapters.ProfileWizardAdapter;
import com.ixbeza.nikipoo.ui.custom.NonSwipeableViewPager;
import com.ixbeza.nikipoo.ui.fragments.FragmentProfileWizardAvatar;
import com.ixbeza.nikipoo.ui.fragments.FragmentProfileWizardInfo;
import com.ixbeza.nikipoo.utils.Persian;

public class ProfileWizardActivity extends BaseActivity implements View.OnClickListener {
    
    private LinearLayout llTab1Avatar, llTab2Info;
    private ImageView ivBack;
    private TextView tvText;
    private NonSwipeableViewPager viewPager;
    private TextView tvAppVersion;
    
    /**
     * Results arrive in onActivityResult only for requests made with this code.
     */
    public static final int REQUEST_CODE_AVATAR = 65;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_wizard);
        
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
        
    }
    
    private void setWidgetReferences() {
        viewPager = findViewById(R.id.vpapw);
        llTab1Avatar = findViewById(R.id.llapwTabAvatar);
        llTab2Info = findViewById(R.id.llapwTabName);
        ivBack = findViewById(R.id.ivapwExit);
        tvText = findViewById(R.id.tvapwText);
        tvAppVersion = findViewById(R.id.tvapwAppVersion);
    }
    
    private void setWidgetListeners() {
        ivBack.setOnClickListener(this);
    }
    
    private void setupActivity() {
        llTab1Avatar.setSelected(true);
        tvAppVersion.setText(BuildConfig.VERSION_NAME);
        setDetailText();
        setupViewPager();
    }
    
    private void setupViewPager() {
        viewPager.setAdapter(new ProfileWizardAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both fragments alive, so the first page keeps
        // its state after moving back to it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            
            }
            
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    llTab1Avatar.setSelected(true);
                    llTab2Info.setSelected(false);
                } else if (i == 1) {
                    llTab1Avatar.setSelected(false);
                    llTab2Info.setSelected(true);
                }
            }
            
            @Override
            public void onPageScrollStateChanged(int i) {
            
            }
        });
    }
    
    private void setDetailText() {
        tvText.setText(Persian.persianalize(getString(R.string.youcanenjoygamesintheapp)));
    }
    
    /**
     * Passes the picked avatar id and URL to the avatar fragment, then refreshes its view. It
     * takes the fragment manager's first fragment as the avatar page. If that fragment is of
     * another type, or there is none, the exception is caught and printed, and the result is
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AVATAR) {
            if (data == null) {
                return;
            } else {
                int avatarId = -1;
                String avatarUrl = "";
                try {
                    avatarId = data.getIntExtra("avatar_id", -1);
                    avatarUrl = data.getStringExtra("avatar_url");
                    FragmentProfileWizardAvatar fragmentProfileWizardAvatar = (FragmentProfileWizardAvatar) getSupportFragmentManager().getFragments().get(0);
                    fragmentProfileWizardAvatar.setAvatarId(avatarId);
                    fragmentProfileWizardAvatar.setAvatarUrl(avatarUrl);
                    fragmentProfileWizardAvatar.setAvatar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    }
    
    /**
     * After the default back handling, finishAffinity also closes every activity below this one in
     * the task.
     */
    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
        
        finishAffinity();
        
    }
    
    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finishAffinity();
        }
    }
    
    /**
     * Pages call this with their own simple class name and "forward" or "backward". Avatar forward
     * goes to page 1, and Info backward returns to page 0. Info forward closes the wizard and
     * opens PhoneNumberActivity, passing this class's simple name as the sender extra. Any other
     * pair, such as Avatar backward, does nothing.
     */
    public void move(String fragment, String direction) {
        if (fragment.equals(FragmentProfileWizardAvatar.class.getSimpleName()) && direction.equals("forward")) {
            viewPager.setCurrentItem(1);
        } else if (fragment.equals(FragmentProfileWizardInfo.class.getSimpleName()) && direction.equals("forward")) {
            finish();
            Intent intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra("sender", getClass().getSimpleName());
            startActivity(intent);
        } else if (fragment.equals(FragmentProfileWizardInfo.class.getSimpleName()) && direction.equals("backward")) {
            viewPager.setCurrentItem(0);
        }
    }
}
