/*
 * Builds the home screen: a banner ad, the toolbar as action bar, and a two-page ViewPager whose
 * tabs are drawn by a TabLayout. setupViewPager fills a FragmentTabAdapter with a folder page and
 * a video page before the TabLayout is linked, so each tab takes its label from the adapter's
 * getPageTitle. Pressing back finishes the activity after the default handling.
 */
package app.elbevo.sax.video.player.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import app.elbevo.sax.video.player.R;
import app.elbevo.sax.video.player.Fragment.FolderFragment;
import app.elbevo.sax.video.player.Fragment.VideoFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter must be on the pager before setupWithViewPager below, because TabLayout
        // builds one tab per adapter page and reads each title from it.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupViewPager(ViewPager viewPager) {
        // Page order follows the addFragment calls: position 0 is the folder list and position 1
        // the video list.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new FolderFragment(), "FOLDER");
        adapter.addFragment(new VideoFragment(), "VIDEO");

        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i of
     * each describes the same page and getCount, getItem and getPageTitle agree.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        finish();    //  now exits from the application
    }
}
