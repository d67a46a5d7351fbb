/*
 * Shows the logged-in user's follow feed in a pull-to-refresh list, or a helper view when the user
 * is logged out or the feed is empty. A reload asks the server for updates newer than a per-user
 * timestamp, hands them to MyAttentionProcessor, then reads page 1 back from the processor.
 * Pulling from the end of the list, or a failed request, reads the next page from the processor
 * instead of the server. m_pageNum, m_isLoading and the single helper view are shared by these
 * paths, and onResume decides from login state, a change of user and processor dirtiness whether
 * to reload. Long-pressing the title cycles through three hidden actions, one of which opens a
 * dialog that sets how the adapter displays entries.
 */
package com.lorsanex.cloudread.module.follow.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.adapter.AttentionMyAttentionNewAdapter;
import com.lorsanex.cloudread.module.Friend.adapter.MyAttentionProcessor;
import com.lorsanex.cloudread.module.follow.MoreFollowActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @desc 关注界面
 */
public class FollowNewFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, RequestListener, View.OnLongClickListener {

    /**
     * 获取关注动态
     */
    private static final int REQUEST_MY_ATTENTION_NEWLIST = 0;
    /**
     * 上下文内容
     */
    private Context m_context;
    /**
     * 获取我的关注帮助页面
     */
    private RelativeLayout m_helper;
    private RelativeLayout m_btnTest;
    /**
     * The single helper row is obtained from the adapter on first use and then reused; getHelper
     * only rewrites its contents.
     */
    private View m_helperView;
    /**
     * The root view is kept across onCreateView calls, so the list, adapter and loaded data
     * survive when the fragment's view is recreated.
     */
    private View view;
    /**
     * 加关注按钮
     */
    public Button m_btnAttend;
    /**
     * 刷新Listview
     */
    private PullToRefreshListView m_listView;

    /**
     * AttentionMyAttentionNewAdapter为自定义适配器
     */
    private AttentionMyAttentionNewAdapter m_adapter;

    private MyAttentionProcessor m_processor;
    private String m_loginedUserId;
    /**
     * Set true when a server request starts and false in onSuccess and onFail; only onReload(true)
     * checks it, so a forced reload is not started while a request is running.
     */
    private Boolean m_isLoading = false;
    /**
     * Next page to read from the processor: reset to 1 before each server request and incremented
     * each time a page is put into the adapter.
     */
    private int m_pageNum = 1;
    private int m_mode = 0;
    /**
     * Timestamp sent as lastTime, taken from the server's newTime and stored per user under
     * "myAttentionNew_LastRequestTime" plus the user id.
     */
    private String m_lastRequestTime = "0";
    private AlertDialog.Builder m_alertDialog;
    /**
     * Counts long presses on the title; its value modulo 3 picks which hidden action runs.
     */
    private int eggsCount = 0;

    /**
     * Checked state of the two dialog choices, avatar at index 0 and behaviour at index 1; it is
     * also passed to setMultiChoiceItems as the initial checks.
     */
    boolean[] selected = {true,
            true};

    public static FollowNewFragment newInstance() {
        FollowNewFragment fragment = new FollowNewFragment();
        return fragment;
    }

    public View getHelper(int type) {
        // The helper view comes from the adapter, so m_adapter must already exist, which initView
        // ensures. Type 1 sets the empty-feed text and any other type the not-logged-in text.
        if (m_helperView == null) {
            m_helperView = m_adapter.getHelperView();
        }
        ((AttentionMyAttentionNewAdapter.ListItemView) m_helperView.getTag()).setHelperData(
                type,
                "新华小助手",
                type == 1 ? "目前还没有动态哦。点击这里关注别人。" : "您还没有登录。请点击这里登录。");
        return m_helperView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken here, before onCreateView uses it to get the processor and build
        // the dialog.
        m_context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is first detached from its old parent, since a view
        // with a parent cannot be added to the new container.
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_follow_new, null);
            // Order matters: initView creates the processor, adapter and widgets that
            // initListener, initData and onReload all use.
            initView();
            initListener();
            initData();
            onReload();
        }
        return view;

    }

    private void initView() {
        m_processor = MyAttentionProcessor.getInstance(m_context);
        m_adapter = new AttentionMyAttentionNewAdapter(getActivity());
        m_adapter.setParent(this);
        // The adapter is given this same processor, so both work on the same data.
        m_adapter.setProcessor(m_processor);
        //ListView和对应的adapter 绑定
        m_listView = (PullToRefreshListView) view.findViewById(R.id.listview_my_attention_list);
        m_listView.setAdapter(m_adapter);
        // BOTH lets the user pull from the top, which reloads from the server, and from the
        // bottom, which reads the next local page; onRefresh tells the two apart.
        m_listView.setMode(PullToRefreshBase.Mode.BOTH);
        m_adapter.notifyDataSetChanged();
        //右边的（添加关注）按钮设置
        m_btnAttend = (Button) view.findViewById(R.id.right_button);
        m_btnAttend.setText("加关注");
        m_btnAttend.setVisibility(View.VISIBLE);

        m_btnTest = (RelativeLayout) view.findViewById(R.id.left_top_button);
        // The top-left button is hidden, though initListener still wires it to a forced reload.
        m_btnTest.setVisibility(View.INVISIBLE);

        m_helper = (RelativeLayout) view.findViewById(R.id.layout_helper);
        //这里只是添加View，触发点在showHelper()
        m_helper.addView(getHelper(0));

        TextView title = (TextView) view.findViewById(R.id.top_title);
        title.setText("关注");

        // The title's long-click handler is the only place the display dialog below is shown.
        title.setOnLongClickListener(this);

        //设置显示内容区的按钮
        m_alertDialog = new AlertDialog.Builder(m_context);
        // The builder is kept in a field and shown from onLongClick; each show() creates a new
        // dialog from it.
        m_alertDialog.setTitle("这里能调整查阅动态的步骤.");
        m_alertDialog.setNegativeButton("我希望简答明了,查看对方所有动态", new DialogInterface.OnClickListener() {
            @SuppressWarnings("boxing")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative choice turns both display options off and saves them, whatever was
                // checked.
                m_adapter.setControlAccess(false, false);
                selected[0] = SharedPreferencesUtil.saveBoolean(
                        "attentionControlAccess_avatar",
                        false);
                selected[1] = SharedPreferencesUtil.saveBoolean(
                        "attentionControlAccess_behaviour",
                        false);
            }

        });
        m_alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @SuppressWarnings("boxing")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive choice applies the checked state in selected to the adapter and
                // saves both flags; the value saveBoolean returns is written back into selected.
                m_adapter.setControlAccess(selected[0], selected[1]);
                selected[0] = SharedPreferencesUtil.saveBoolean(
                        "attentionControlAccess_avatar",
                        selected[0]);
                selected[1] = SharedPreferencesUtil.saveBoolean(
                        "attentionControlAccess_behaviour",
                        selected[1]);

            }
        });

        DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
            @SuppressWarnings("boxing")
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                // which indexes selected directly, so this relies on attention_MultiChoice listing
                // two items.
                selected[which] = isChecked;
            }
        };
        m_alertDialog.setMultiChoiceItems(R.array.attention_MultiChoice, selected, mutiListener);

    }

    /**
     * 添加listview和右边加关注按钮的监听器
     */
    private void initListener() {
        m_btnAttend.setOnClickListener(this);
        m_btnTest.setOnClickListener(this);
        m_listView.setOnRefreshListener(this);
    }

    /**
     * 初始化数据，主要包括loginedUserId和lastRequestTime
     */
    private void initData() {
        m_loginedUserId = SharedPreferencesUtil.readString("userId", "");
        // Each user has a separate last-request timestamp key, so switching accounts does not
        // reuse another user's timestamp.
        m_lastRequestTime = SharedPreferencesUtil.readString(
                "myAttentionNew_LastRequestTime" + m_loginedUserId,
                "0");
        //初始化 MyAttentionProcessor里的loginedUserid
        m_processor.setHostId(m_loginedUserId);
        // setHostId is called before initBaseData so the base data is set up for the current user.
        m_processor.initBaseData();

        // A stored literal "null" is treated as having no timestamp and is replaced with "0".
        if (m_lastRequestTime.equals("null")) {
            m_lastRequestTime = "0";
        }

    }

    /**
     * 重新加载关注动态，未登录时显示帮助页面
     */
    private void onReload() {
        boolean login = SharedPreferencesUtil.readBoolean("loginFlag", false);
        if (login) {//登录
            m_isLoading = true;
            m_listView.setVisibility(View.VISIBLE);
            // The progress spinner appears only when the list is empty; with rows already shown,
            // the pull-to-refresh indicator is the only feedback.
            if (m_adapter != null && m_adapter.getCount() == 0) {
                showProgress();
            }
            //doRequest
            m_pageNum = 1;
            // m_pageNum was reset to 1 first, because the success handler reads page m_pageNum
            // from the processor after merging the response.
            doMyAttentionListRequest(m_lastRequestTime);
            showHelper(false);
        } else {
            // Logged out: no request is made, but the pending pull-to-refresh is still ended
            // through the handler after 1 ms, and the helper shows the not-logged-in text.
            waitAndRefreshComplete(1L, null, 0, 0);
            dismissProgress();
            getHelper(0);
            showHelper(true);
        }
    }

    private void onReload(Boolean retest) {
        // With retest false this is a normal reload; with true it forces a request with lastTime
        // "1" (unless lastAttendTime overrides it) and does nothing while another request is
        // running.
        if (retest == false) {
            onReload();
        } else if (m_isLoading == false) {
            boolean login = SharedPreferencesUtil.readBoolean("loginFlag", false);
            if (login) {
                m_isLoading = true;
                m_listView.setVisibility(View.VISIBLE);
                showProgress();

                //doRequest
                m_pageNum = 1;
                doMyAttentionListRequest("1");
                showHelper(false);
            } else {
                // Here the refresh is ended directly instead of through the delayed handler.
                m_listView.onRefreshComplete();
                dismissProgress();
                getHelper(0);
                showHelper(true);
            }
        }
    }

    /**
     * 关注列表
     *
     * @param helper 是否显示帮助页面
     *               (true,false)
     */
    private void showHelper(Boolean helper) {
        m_listView.setVisibility(helper ? View.GONE : View.VISIBLE);
        m_helper.setVisibility(helper ? View.VISIBLE : View.GONE);
    }

    /**
     * 从本地取下一页数据追加到m_adapter
     */
    private void onLoadMore() {
        // Reads the next page from the processor's local data, not from the server, passing only
        // the page number.
        List<Map<String, Object>> nextPage = m_processor.getMyAttentionDataByPage(m_pageNum);
        if (nextPage != null && nextPage.size() > 0) {
            List<Map<String, Object>> oldList = m_adapter.getItemList();
            if (oldList != null) {
                // The new page is appended in place to the adapter's existing list when there is
                // one.
                oldList.addAll(nextPage);
            } else {
                oldList = nextPage;
            }
            // Records the first visible row and its pixel offset so the scroll position can be
            // restored after the list is replaced.
            int index = m_listView.getRefreshableView().getFirstVisiblePosition();
            View v = m_listView.getRefreshableView().getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            dataFilter2(oldList);
            // The list is set, the position restored and m_pageNum advanced only when the handler
            // runs 20 ms later.
            waitAndRefreshComplete(20L, oldList, index, top);
            retestNew();
        } else {
            showToast("没有更多数据");
            // The empty-feed helper appears only if the adapter has nothing to show.
            if (m_adapter == null || m_adapter.getItemList() == null || m_adapter.getItemList().size() <= 0) {
                getHelper(1);
                showHelper(true);
            }
            waitAndRefreshComplete(1L, null, 0, 0);
        }
    }

    /**
     * Ends the pull-to-refresh from a Handler message sent interval milliseconds later; when
     * dataList is non-null it also installs the list, restores the scroll and advances m_pageNum.
     */
    private void waitAndRefreshComplete(Long interval, final List<Map<String, Object>> dataList,
            final int index, final int top) {
        // The Handler is bound to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Does nothing once the list view is no longer attached, so a late message does
                // not touch a detached view.
                if (m_listView == null || m_listView.getParent() == null) {
                    return;
                }
                if (dataList != null) {
                    m_adapter.setItemList(dataList);
                    // Example: index 5 and top -30 give setSelectionFromTop(4, -30); an index of 0
                    // or 1 scrolls to the very top.
                    if (index > 1) {
                        m_listView.getRefreshableView().setSelectionFromTop(index - 1, top);
                    } else {
                        m_listView.getRefreshableView().setSelectionFromTop(0, 0);
                    }
                    m_pageNum++;
                }
                m_listView.onRefreshComplete();
                // Clears any other pending message with what 1 on this handler.
                this.removeMessages(1);
            }
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Runnable only forwards to the handler with message 1, so the work runs in
                // handleMessage.
                handler.sendEmptyMessage(1);
            }
        }, interval);
    }

    /**
     * 发起关注动态请求
     *
     * @param requestTime
     */
    private void doMyAttentionListRequest(String requestTime) {
        String url = "http://cloudread.example/cloudapi/mbfront/userfollowsVdaa.xhtm";
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();

        // A stored "lastAttendTime" overrides requestTime with that value minus 86400000 ms, one
        // day earlier; for example "1500000000000" sends lastTime 1499913600000. A non-numeric
        // value makes Long.valueOf throw.
        String recentlyAttend = SharedPreferencesUtil.readString("lastAttendTime", "");
        if (!recentlyAttend.isEmpty()) {
            Long dayBeforeAttend = Long.valueOf(recentlyAttend) - 86400000l;
            requestTime = dayBeforeAttend + "";
        }
        nameValueParams.add(new BasicNameValuePair("lastTime", requestTime));
        RequestJob attentionJob = new RequestJob(url, nameValueParams, new SimpleParser(),
                2);
        // The id lets onSuccess route the response; as the listener, this fragment receives
        // onStartRequest, onSuccess and onFail.
        attentionJob.setRequestId(REQUEST_MY_ATTENTION_NEWLIST); // 设置请求id
        attentionJob.setRequestListener(this); // 设置传递进来的请求监听，处理传递事务
        attentionJob.doRequest();// 开始请求
    }

    @Override
    public void onStartRequest(RequestJob job) {
    }

    @Override
    public void onSuccess(RequestJob requestJob) {
        switch (requestJob.getRequestId()) {
            // 任务关注我的接口
            case REQUEST_MY_ATTENTION_NEWLIST:
                // The job's parsed result is cast to SimpleMessage, matching the SimpleParser
                // given in doMyAttentionListRequest.
                onMyAttentionNewListSuccess((SimpleMessage) requestJob.getBaseType());
                break;
            default:
                break;
        }
    }

    /**
     * 请求关注列表成功回调
     *
     * @param msg
     */
    protected void onMyAttentionNewListSuccess(SimpleMessage msg) {
        // Cleared first, so a forced reload is possible again whatever the outcome below.
        m_isLoading = false;
        try {
            if (msg != null) {
                if (msg.getCode().equals("200")) { //判断HTTPStatus

                    // Only a non-empty response updates the timestamp and the processor; an empty
                    // one still goes on to read page m_pageNum from local data.
                    if (msg.getItemList().size() > 0) {
                        // newTime is taken from the body's content map; if that map is missing,
                        // the exception is caught below and the refresh is ended.
                        m_lastRequestTime = String.valueOf(((Map<String, Object>) msg.getBody().get("content"))
                                .get("newTime"));
                        List<Map<String, Object>> itemList = msg.getItemList();
                        dataFilter(itemList, false);
                        m_processor.inputChangeData(itemList);
                        m_processor.outputBaseData();
                        // The timestamp is saved only after the processor has taken the new items
                        // and outputBaseData has run.
                        SharedPreferencesUtil.saveString(
                                "myAttentionNew_LastRequestTime" + m_loginedUserId,
                                m_lastRequestTime);
                    }
                    // Reads page m_pageNum, which is 1 after onReload, with 10 as the second
                    // argument; duplicates are then removed in order and every item gets a default
                    // isShow.
                    List<Map<String, Object>> list = m_processor.getMyAttentionDataByPage(m_pageNum, Integer
                            .valueOf("10"));
                    List<Map<String, Object>> cleanList = StringUtil.removeDuplicateWithOrder(list);

                    dataFilter2(cleanList);

                    m_adapter.setItemList(cleanList);
                    m_adapter.notifyDataSetChanged();
                    m_pageNum++;
                    // Clearing lastAttendTime makes later requests use the stored timestamp
                    // instead of the one-day-back override.
                    SharedPreferencesUtil.saveString("lastAttendTime", "");

                } else {
                    // A code other than "200" returns early, so the helper check below is skipped
                    // and the current list stays.
                    showToast("数据加载失败");
                    m_listView.onRefreshComplete();
                    dismissProgress();
                    return;
                }
            } else {
                // A null message gets only a toast, then falls through to the empty-list check
                // below.
                showToast("网络错误,请检查网络连接");
            }
            if (m_adapter.getItemList() == null || m_adapter.getItemList().size() <= 0) {
                getHelper(1);
                showHelper(true);
            }
            m_listView.onRefreshComplete();
            dismissProgress();
            retestNew();
        } catch (Exception e) {
            e.printStackTrace();
            m_listView.onRefreshComplete();
            dismissProgress();
        }
    }

    @Override
    public void onFail(RequestJob requestJob) {
        // On failure the fragment falls back to reading the next local page through onLoadMore.
        dismissProgress();
        showToast("请求失败,请检查网络状况.");
        m_isLoading = false;
        onLoadMore();
        m_listView.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the start reloads from the server; a pull from the end reads the next local
        // page.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            onReload();
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button: {
                // Forced reload, which sends lastTime "1" instead of the stored timestamp.
                onReload(true);
            }
            break;
            case R.id.right_button: {
                // Following more accounts requires login, so a logged-out user is sent to the
                // login screen instead.
                boolean login = SharedPreferencesUtil.readBoolean("loginFlag", false);
                if (login) {
                    Intent intent = new Intent(m_context, MoreFollowActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(m_context, LoginActivityNew2.class);
                    startActivity(intent);
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void showToast(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_LONG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any one of these triggers a reload: a changed stored user id, a dirty processor, a
        // logged-out state, or a visible helper.
        String newHostId = SharedPreferencesUtil.readString("userId", "");
        Boolean needReload = false;
        // m_loginedUserId is set by initData in onCreateView, which runs before the first
        // onResume.
        if (!m_loginedUserId.equals(newHostId)) {
            m_loginedUserId = newHostId;
            m_lastRequestTime = SharedPreferencesUtil.readString(
                    "myAttentionNew_LastRequestTime"
                            + m_loginedUserId,
                    "0");
            m_processor.setHostId(m_loginedUserId);
            m_processor.initBaseData();
            needReload = true;
        }

        if (m_processor.getDirty()) {
            // A dirty processor gets inputChangeData(null) before the reload reads from it.
            m_processor.inputChangeData(null);
            needReload = true;
        }
        if (!SharedPreferencesUtil.readBoolean("loginFlag", false)) {
            needReload = true;
        }
        if (m_helper.getVisibility() == View.VISIBLE) {
            needReload = true;
        }
        if (needReload) {
            onReload();
        }

    }

    /**
     * 对itemList的中间结果,各种面值转化
     *
     * @param itemLists
     * @param isPersonal
     */
    public static void dataFilter(List<Map<String, Object>> itemLists, Boolean isPersonal) {

        // Each item is changed in place; the list itself is not resized.
        for (Map<String, Object> item : itemLists) {

            // The else branch is taken only when issueDate is present and converts to an empty
            // string; every other item is normalized.
            if (!item.containsKey("issueDate") || !String.valueOf(item.get("issueDate")).isEmpty()) {
                if (item.containsKey("issueDate") && !String.valueOf(item.get("issueDate")).isEmpty()) {
                    item.put("createTime", String.valueOf(item.get("issueDate")));
                }
                //截取PIC List中的第一个
                if (item.containsKey("picList")) {
                    String preImageUrl = String.valueOf(item.get("imageUrl"));
                    List<Object> prePicUrlList = (List<Object>) item.get("picList");
                    // imageUrl is replaced by the first picList entry only when picList is
                    // non-empty and the existing imageUrl converts to an empty string.
                    if (prePicUrlList.size() > 0 && preImageUrl.isEmpty()) {
                        item.put("imageUrl", String.valueOf(prePicUrlList.get(0)));
                    }
                }

                //两个键值指向同一个链接
                if (item.containsKey("videoUrl")) {
                    String videoUrl = String.valueOf(item.get("videoUrl"));

                    if (!videoUrl.isEmpty()) {
                        item.put("url", videoUrl);
                    }
                }
                //两个键值指向同一个链接
                if (item.containsKey("wurl") && item.get("messageType").equals("60")) {
                    String webUrl = String.valueOf(item.get("wurl"));
                    if (!webUrl.isEmpty()) {
                        item.put("url", String.valueOf(item.get("wurl")));
                    }
                }
                //对微博信息调整
                if (item.containsKey("weibo_forward")) {
                    // Only the exact string "true" counts as a forward; the title is rebuilt from
                    // the source map, with the nickname on its own line for personal lists.
                    Boolean isForward = String.valueOf(item.get("weibo_forward")).equals("true");
                    if (isForward) {
                        if (isPersonal) {
                            HashMap<String,String> operData=((HashMap<String,String>) item.get("source"));
                            String operNickName = operData.get("nickName");
                            String operTitle = operData.get("title");
                            item.put("title", "转发微博\n\n@"+operNickName+"\n"+operTitle);
                        } else {
                            String operTitle = ((HashMap<String, String>) item.get("source")).get("title");
                            item.put("title", "转发微博 " + operTitle);
                        }
                    }
                }
            } else {
                // Items with an empty issueDate become placeholder rows with createTime 0,
                // messageType "0" and readed "true"; personal and non-personal lists get different
                // titles.
                if (isPersonal) {
                    item.put("createTime", 0);
                    item.put("messageType", "0");
                    item.put("title", "这条动态被清理了,只留下些许残骸.");
                    item.put("readed", "true");
                } else {
                    item.put("createTime", 0);
                    item.put("messageType", "0");
                    item.put("title", "这个人很懒,还没有动态哦.");
                    item.put("readed", "true");
                }
            }
        }

    }

    public static void dataFilter(List<Map<String, Object>> itemLists) {
        // The one-argument form treats the list as personal.
        dataFilter(itemLists, true);
    }

    /**
     * 为没有isShow的项设置默认值false
     *
     * @param itemLists
     */
    public static void dataFilter2(List<Map<String, Object>> itemLists) {
        for (Map<String, Object> item : itemLists) {
            // Existing isShow values are kept; only missing ones get false.
            if (!item.containsKey("isShow")) {
                item.put("isShow", false);
            }
        }
    }

    /**
     * The body is empty, so the calls made after each load have no effect.
     */
    @Deprecated
    public void retestNew() {
    }

    @Override
    public boolean onLongClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.top_title:
            	// Cycles through three actions: the first press (0) shows the saved timestamp, the
            	// second (1) the adapter's count text, the third (2) the dialog, and the fourth
            	// wraps back to 0.
            	switch (eggsCount % 3)
            	{
            	case 0: //彩蛋0.显示最新动态的截止日期
            	{
            		// Reads the persisted timestamp rather than m_lastRequestTime, so it shows
            		// what was last saved for this user.
            		String lastRequestTime=SharedPreferencesUtil.readString( 
            				"myAttentionNew_LastRequestTime" + m_loginedUserId, 
            				"0");
            		String lastRequestTimeString=TimeUtils.getDateTime("yyyy-MM-dd HH:mm", lastRequestTime);
            		showToast("最新动态截止到:" + lastRequestTimeString);
            		break;
            	}
            	case 1://彩蛋1.显示adapter的计数输出
            	{
            		showToast(m_adapter.getCountOutput());
            		break;
            	}   
            	case 2://彩蛋2.调整查阅动态方式的对话框
            	{
            		// Reloads the saved flags, defaulting to true, before showing, so the initial
            		// checks match the stored settings rather than unsaved clicks.
            		selected[0] = SharedPreferencesUtil.readBoolean("attentionControlAccess_avatar",true);
            		selected[1] = SharedPreferencesUtil.readBoolean("attentionControlAccess_behaviour",true);
            		m_alertDialog.show();
            		// The discovery toast appears only the first time, tracked by a saved flag.
            		Boolean found = SharedPreferencesUtil.readBoolean("attention_controlAccess_finded",false);
            		if (!found)
            		{
            			showToast("恭喜您发现一个隐藏功能.");
            			SharedPreferencesUtil.saveBoolean("attention_controlAccess_finded",true);
            		}
            		break;
            	}   
				default:
					break;
            	
            	}
                eggsCount++;

                break;

            default:
                break;
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

}
