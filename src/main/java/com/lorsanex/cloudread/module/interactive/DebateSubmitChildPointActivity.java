/*
 * Lets the user write and submit a debate point: either a top-level point on a debate, or a reply
 * to another user's point when the isChild extra is true. onCreate reads the debate id, parent
 * point id, title, stance and parent user from the launching Intent, and reads the current user id
 * from shared preferences. It then styles the screen according to the stance. Choosing the done
 * action runs SubmitPointTask, which posts these fields on a background thread. On success it sets
 * a result code for DebateDetailActivity saying which kind of point was added, and the screen
 * closes whatever the outcome.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交子观点页面
 */
public class DebateSubmitChildPointActivity extends BaseActivity {

    /**
     * True when replying to an existing point; it controls both the parent-author header and
     * whether pid and puserId are sent.
     */
    private boolean mIsChildPoint;
    private String mDebateId;
    private String mPointTitle;
    /**
     * Stance as a string: "1" selects the support text and image, "0" the oppose ones, and any
     * other value keeps the layout defaults; it is sent unchanged as isPositive.
     */
    private String mIsPositive;
    private String mParentUserId;
    private String mParentUserName;
    private LinearLayout mLayoutChildTitle;
    private TextView mTvDescribe;
    private TextView mTvParentUsername;
    private TextView mTvPointTitle;
    private EditText mEtContent;
    /**
     * Parent point id from the pid extra, sent only for child points.
     */
    public String mPid;
    private ImageButton mBtPoint;
    private String mUserId;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debate_submit_child_point_act);
        // An empty string when no id is stored; it is still sent as userId.
        mUserId = SharedPreferencesUtil.readString("id", "");

        Intent intent = getIntent();
        mIsChildPoint = intent.getBooleanExtra("isChild", false);
        mDebateId = intent.getStringExtra("debateId");
        mPid = intent.getStringExtra("pid");
        mPointTitle = intent.getStringExtra("pointTitle");
        mIsPositive = intent.getStringExtra("isPositive");
        mParentUserId = intent.getStringExtra("parentUserId");
        mParentUserName = intent.getStringExtra("parentUserName");

        mToolbar = (Toolbar) findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.write_debate);

        mLayoutChildTitle = (LinearLayout) findViewById(R.id.layout_child_title);
        mTvDescribe = (TextView) findViewById(R.id.tv_describe);
        mTvParentUsername = (TextView) findViewById(R.id.tv_parent_username);
        mTvPointTitle = (TextView) findViewById(R.id.tv_point_title);
        // Lets a long point title scroll inside its TextView.
        mTvPointTitle.setMovementMethod(new ScrollingMovementMethod());

        mBtPoint = (ImageButton) findViewById(R.id.bt_point);
        mEtContent = (EditText) findViewById(R.id.tv_debate_submit_child_content);

        // The header naming the parent author applies only to a reply, so it is hidden for
        // top-level points.
        if (mIsChildPoint) {
            mLayoutChildTitle.setVisibility(View.VISIBLE);
            mTvParentUsername.setText(mParentUserName);
        } else {
            mLayoutChildTitle.setVisibility(View.GONE);
        }

        mTvPointTitle.setText(mPointTitle);

        if ("1".equals(mIsPositive)) {
            mTvDescribe.setText(R.string.debate_child_support);
            mBtPoint.setImageResource(R.drawable.debate_submit_bg_support);
        } else if ("0".equals(mIsPositive)) {
            mTvDescribe.setText(R.string.debate_child_oppose);
            mBtPoint.setImageResource(R.drawable.debate_submit_bg_oppose);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared action menu but leaves only the done item visible.
        getMenuInflater().inflate(R.menu.action_operate, menu);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_more).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.action_done:
            // Content is trimmed first, so surrounding whitespace does not count toward the
            // 1000-character limit; for example, 1001 characters stops here with a toast and
            // nothing is sent, while empty content passes and is submitted.
            String content = mEtContent.getText().toString().trim();
            if (content.length() > 1000) {
                showToast("字数超出限制");
                break;
            }
            // The stance is fixed when the task is built, but the ids and the child flag are read
            // from the activity while the task runs.
            SubmitPointTask submitPointTask = new SubmitPointTask(content, mIsPositive);
            submitPointTask.execute();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    /*
     * 发表观点
     */
    class SubmitPointTask extends AsyncTask<Object, Object, Object> {

        private String content;
        private String isPositive;

        /**
         * Holds the trimmed content and stance so that doInBackground and onPostExecute see the
         * values from the moment the user tapped done.
         */
        public SubmitPointTask(String content, String isPositive) {
            this.content = content;
            this.isPositive = isPositive;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator stays up until onPostExecute dismisses it.
            showProgress();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Stays null if any of the caught exceptions is thrown, which onPostExecute reports as
            // the generic failure toast.
            ReturnMessage returnMessage = null;
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", mUserId));
            nameValuePairs.add(new BasicNameValuePair("id", mDebateId));
            nameValuePairs.add(new BasicNameValuePair("content", content));
            nameValuePairs.add(new BasicNameValuePair("isPositive", isPositive));
            // Only replies carry the parent point id and the parent author id.
            if (mIsChildPoint) {
                nameValuePairs.add(new BasicNameValuePair("pid", mPid));
                nameValuePairs.add(new BasicNameValuePair("puserId", mParentUserId));

            }
            try {
                // Posts the form pairs and turns the response into a ReturnMessage through
                // ReturnMessageParser.
                returnMessage = (ReturnMessage) qm.doHttpRequest("http://api.portal.example/cloudapi/mbfront/addDebatePost.xhtm",
                        nameValuePairs, new ReturnMessageParser(), 1);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (BaseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnMessage;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dismissProgress();
            ReturnMessage rm = (ReturnMessage) result;
            // Code "0" counts as success; the result code tells the caller whether a child or a
            // top-level point was added.
            if (rm != null && "0".equals(rm.getCode())) {
                if (mIsChildPoint) {
                    setResult(DebateDetailActivity.RESULT_CHILD_POINT);
                } else {
                    setResult(DebateDetailActivity.RESULT_TOP_POINT);
                }
                // Empty content gets the plain success toast, while any other content gets the
                // toast saying the point awaits review.
                if (TextUtils.isEmpty(content)) {
                    showToast("发送成功");
                } else {
                    showToast("发送成功,观点请等待审核");
                }
            } else if (rm != null && !TextUtils.isEmpty(rm.getMessage())) {
                showToast(rm.getMessage());
            } else {
                showToast("发布观点失败");
            }
            // The screen closes in every case, including failure, so the user returns to the
            // previous screen either way.
            finish();
        }
    }

}
