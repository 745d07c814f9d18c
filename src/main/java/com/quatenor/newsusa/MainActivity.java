/*
 * Shows the news categories as pages of one swipeable pager, Latest first. Its adapter builds a
 * category's fragment from the page position when the pager asks for it, and takes the page count
 * and titles from TITLES, so the array and the switch in getItem must keep the same order.
 */
package com.quatenor.newsusa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/** The start: pages through the eleven category screens, Latest first. */
public class MainActivity extends FragmentActivity {
    /**
     * Eleven entries make getCount return 11, so positions run 0 to 10; position 3 is "World" here
     * and WorldNewsFragment in getItem.
     */
    static final String[] TITLES = {"Latest", "Most Popular", "National", "World", "Politics",
            "Entertainment", "Sports", "Science", "Tech", "Health", "Lifestyle"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new LatestNewsFragment();
                    case 1: return new MostPopularNewsFragment();
                    case 2: return new NationalNewsFragment();
                    case 3: return new WorldNewsFragment();
                    case 4: return new PoliticsNewsFragment();
                    case 5: return new EntertainmentNewsFragment();
                    case 6: return new SportsNewsFragment();
                    case 7: return new ScienceNewsFragment();
                    case 8: return new TechNewsFragment();
                    case 9: return new HealthNewsFragment();
                    // Within the count of 11 only position 10 reaches this branch, giving
                    // Lifestyle to match the last title.
                    default: return new LifestyleNewsFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }
}
