/*
 * Checks two ways into the app through the AppHost helpers and Robolectric shadows. The first test
 * starts from the launcher activity. It follows it to the guide and checks that the guide's page
 * dots track the pager. The guide's start button must open SlidingActivity and finish the guide,
 * and a second launch must then go straight to the main screen. The second test opens the main
 * screen directly and clicks each bottom radio button, reading which fragment sits in
 * center_frame. The speech tab is checked for starting an activity instead.
 */
package com.lorsanex.cloudread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lorsanex.cloudread.module.discover.DiscoverFragment;
import com.lorsanex.cloudread.module.interactive.InteractiveFragment;
import com.lorsanex.cloudread.module.me.HomeFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.speech.SpeechActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher and its main screen opens each bottom tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs this after every test in the class, whether the test passed or failed.
     */
    @After
    public void close() {
        AppHost.closeAll();
    }

    private Activity launcher() {
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderProActivity.class));
    }

    @Test
    public void firstRunShowsTheGuideWhoseStartButtonOpensTheMainScreen() {
        AppHost.bindServices();
        // Only the screen the launcher moves on to is checked, not the launcher itself.
        Activity guide = AppHost.follow(launcher());
        assertTrue(guide instanceof GuideActivity);
        // one dot per page, the current one red
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.layout_guide_dots);
        // There must be one dot per adapter page, and the red one is page 0 before any swipe.
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertEquals(R.drawable.guide_dot_red, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Moving to page 1 must turn dot 0 gray and dot 1 red.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.guide_dot_gray, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.guide_dot_red, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        guide.findViewById(R.id.button_guide_go).performClick();
        assertTrue(AppHost.follow(guide) instanceof SlidingActivity);
        // The guide finishes itself once the main screen is started, so it is not left underneath.
        assertTrue(guide.isFinishing());

        // A second launch in the same test must skip the guide and start SlidingActivity straight
        // away.
        Intent next = shadowOf(launcher()).getNextStartedActivity();
        assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The 200 ms settle lets a pending fragment transaction commit before center_frame is read.
     */
    private Fragment shown(AppCompatActivity main) {
        AppHost.settle(200);
        return main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
    }

    @Test
    public void eachBottomTabOpensItsScreen() {
        AppHost.bindServices();
        AppCompatActivity main = (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        // The news tab is what the main screen shows before any tab is clicked.
        assertTrue(shown(main) instanceof NewsFragment);

        main.findViewById(R.id.radio_attention).performClick();
        assertTrue(shown(main) instanceof InteractiveFragment);
        main.findViewById(R.id.radio_discover).performClick();
        assertTrue(shown(main) instanceof DiscoverFragment);
        main.findViewById(R.id.radio_personal).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
        // The home fragment must have built its view, not just been attached.
        assertNotNull(shown(main).getView());
        main.findViewById(R.id.radio_news).performClick();
        assertTrue(shown(main) instanceof NewsFragment);

        // The speech tab starts SpeechActivity instead of swapping the center fragment. Launching
        // the captured intent checks that the activity can be created.
        main.findViewById(R.id.radio_speech).performClick();
        Intent speech = shadowOf(main).getNextStartedActivity();
        assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
        assertNotNull(AppHost.launch(speech));
    }
}
