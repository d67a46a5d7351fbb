/*
 * Hosts a FollowNewFragment in the portal_frame container and closes itself with a slide-out
 * animation when the top-left button is tapped.
 */
package com.lorsanex.cloudread.module.follow.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

public class FollowNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_new);
        getIntent();
        // A new fragment replaces whatever is in portal_frame on every onCreate, including
        // recreation after a configuration change.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FollowNewFragment frg = FollowNewFragment.newInstance();
        transaction.replace(R.id.portal_frame, frg);
        transaction.commit();

        findViewById(R.id.left_top_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so the exit plays slide_right_out, with no enter animation
                // for the screen underneath.
                overridePendingTransition(0, R.anim.slide_right_out);
            }
        });
    }
}
