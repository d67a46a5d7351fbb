/*
 * Provides a bottom-anchored dialog where the user picks groups for a friend, adds a new group,
 * and saves the choice to a server. show() first fetches the friend's current group IDs when only
 * a name is known, then fetches the group list through FriendGroupParser with those IDs. Each
 * request is a RequestJob tagged with a request-ID constant, and onSuccess routes the parsed
 * result by that ID to the matching handler. m_groupIDList, m_friendName and m_changed are the
 * shared state: setData or the friend-info reply fill the first two, and adding a group sets
 * m_changed so the return button uploads the selection instead of just closing. Instances should
 * come from getInstance, because onInit and onDismiss act on the static m_instance. Nested
 * AsyncTask classes make the same calls directly through QuareManager.
 */
package com.lorsanex.cloudread.module.Friend.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.module.Friend.adapter.FriendGroupAdapter;
import com.lorsanex.cloudread.module.Friend.sundries.FriendGroupMessage;
import com.lorsanex.cloudread.module.Friend.sundries.FriendGroupParser;
import com.lorsanex.cloudread.module.discover.xuan.XuanFriendHomeActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.parser.SimpleParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 分组dialog<br>
 */
public class FriendGroupDialog extends Dialog implements View.OnClickListener, RequestListener{
	/**
	 * Holds the group rows shown in the list and the user's current selection, which getResult
	 * hands back for joining into the upload string.
	 */
	private FriendGroupAdapter m_adapter = null;
	private ListView m_list = null;
	/**
	 * Single shared dialog; getInstance replaces it whenever the previous one is no longer
	 * showing.
	 */
	private static FriendGroupDialog m_instance = null;
	private Context m_context = null;
	private Button m_btnReturn = null;
	private Button m_btnEdit = null;
	private EditText input_add = null;
	private ProgressBar m_loading = null;
	/**
	 * Mirrors the first entry of m_groupIDList and stays "0" until a non-empty list arrives.
	 */
	private String m_groupID = "0";
	private String m_friendID;
	/**
	 * Group IDs the friend already belongs to, given to FriendGroupParser with every group-list
	 * request; null means not yet known.
	 */
	private String[] m_groupIDList = null;
	private String m_friendName = "";
	/**
	 * Decides what the return button does: true uploads the selection, false just closes.
	 */
	private boolean m_changed = false;
	private OnRequestListener onRequestListener;
	/**
	 * Each job is tagged with one of these IDs and onSuccess switches on it, so the four values
	 * must stay distinct.
	 */
	private static final int REQUEST_GROUP_LIST = 0;
	private static final int REQUEST_ADD_GROUP = 1;
	private static final int REQUEST_FRIEND_INFO = 2;
	private static final int REQUEST_UPLOAD_FRIEND_TO_GROUP = 3;
	
	public FriendGroupDialog(Context context) {
		super(context,R.style.friend_group_dialog);
		m_context = context;
		setTitle("设置分组");
	}

	public void setChanged (Boolean changed) {
		m_changed = changed;
	}
	
	public boolean isChanged () {
		return m_changed;
	}
	
	/**
	 * A null list leaves the previous IDs untouched; an empty array replaces the list but keeps
	 * the old m_groupID. Example: {"5","7"} makes m_groupID "5".
	 */
	public void setGroupIDList (String[] list) {
		if (list != null) {
			m_groupIDList = list;
			if (m_groupIDList.length > 0) {
				m_groupID = m_groupIDList[0];
			}
		}
	}
	
	/**
	 * Returns null while the current dialog is on screen, so callers must check for null; this
	 * keeps a second dialog from opening over the first.
	 */
	public static FriendGroupDialog getInstance (Context context) {
		if (m_instance == null || !m_instance.isShowing()) {
			m_instance = new FriendGroupDialog(context);
			m_instance.onInit();
			return m_instance;
		}
		return null;
	}
	
	/**
	 * Requires m_instance to already point at this object, since every view call goes through it;
	 * getInstance assigns it just before calling. The no-title feature has to be requested before
	 * setContentView, and the window is pinned to the bottom at full screen width.
	 */
	public void onInit () {
		if (m_context != null) {
			m_instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_instance.setContentView(R.layout.cloudread_dialog_friend_group);
	        m_instance.getWindow().getAttributes().gravity = Gravity.BOTTOM;
	        m_instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        m_instance.getWindow().getAttributes().width = DisplayUtil.getScreenWidth(m_context);
	        m_adapter = new FriendGroupAdapter(m_context);
	        m_adapter.setDialog(m_instance);
	        m_list = (ListView)m_instance.findViewById(R.id.list_content);
	        m_list.setAdapter(m_adapter);
	        m_btnReturn = (Button)m_instance.findViewById(R.id.btn_return);
	        m_btnEdit = (Button)m_instance.findViewById(R.id.btn_edit);
	        input_add = (EditText)m_instance.findViewById(R.id.input_add);
	        m_loading = (ProgressBar)m_instance.findViewById(R.id.loading);
	        m_btnReturn.setOnClickListener(this);
	        m_btnEdit.setOnClickListener(this);
		}
	}
	
	/**
	 * Needs onInit to have run, or m_loading is null. With no known IDs and a non-empty name, the
	 * friend info is fetched first and its reply then loads the group list; otherwise the group
	 * list loads at once. The handler that finishes hides the spinner.
	 */
	public void show () {
		m_loading.setVisibility(View.VISIBLE);
		if (m_groupIDList == null || m_groupIDList.length == 0) {
			if (!StringUtil.isEmpty(m_friendName)) {
				reloadFriendInfo();
			} else {
				reloadGroupData();
			}
		} else {
			reloadGroupData();
		}
		super.show();
	}
	 
	/**
	 * groupNames is comma-separated; null leaves the existing IDs as they were.
	 */
	public void setData (String friendName,String groupNames) {
		m_friendName = friendName;
		setGroupIDList(stringToList(groupNames));
	}
	
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_return:
				// The spinner stays up until the upload reply arrives or the dialog closes.
				m_loading.setVisibility(View.VISIBLE);
				if (isChanged()) {
					uploadFriendToGroup();
				} else {
					onDismiss();
				}
				break;
			case R.id.btn_edit:
				m_loading.setVisibility(View.VISIBLE);
				// An empty input never reaches the server; addGroup only hides the spinner.
				addGroup(input_add.getText().toString());
				break;
			default:
				break;
		}
	}
    
    /**
     * Sends both requests at once, so the group list may go out with the old IDs; when the
     * friend-info reply arrives it loads the list again.
     */
    public void reloadDialogData() {
    	reloadFriendInfo();
		reloadGroupData();
    }
    
    public void reloadFriendInfo() {
    	// Only null is filtered here, so an empty name still sends a request; show() does its own
    	// empty check first.
    	if (m_friendName != null) {
			doFriendInfoRequest(m_friendName);
		}
    }
    
    protected void doFriendInfoRequest(String friendName) {
		String url = "http://cloud.example/cloudapi/mbfront/getFriendInfo.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("friendName",friendName));
		RequestJob job = new RequestJob(url, nameValueParams, new SimpleParser(), 2);
	    job.setRequestId(REQUEST_FRIEND_INFO);
		job.setRequestListener(this);
		job.doRequest();
	}
    
    /**
     * On code "200", takes the comma-separated "groupName" value from the body as the ID list, or
     * falls back to "0" when the key is absent, then reloads groups. A non-200 or null reply hides
     * the spinner and stops, so no group list is requested. Exceptions, such as a non-string body
     * value, are printed and swallowed.
     */
    protected void onFriendInfoSuccess (SimpleMessage msg) {
    	try {
    		if (msg != null) {
            	if (msg.getCode().equals("200")) {
            		if (msg.getBody().get("groupName") != null) {
    	        		String groupString = (String) msg.getBody().get("groupName");
    	            	setGroupIDList(stringToList(groupString));
            		} else {
            			// Splitting "0" gives {"0"}, so m_groupID becomes "0".
            			String groupString = "0";
    	    			m_groupIDList = groupString.split(",");
    		    		if (m_groupIDList.length > 0) {
    						m_groupID = m_groupIDList[0];
    					}
            		}
    			} else {
    				showToast("数据加载失败");
    				m_loading.setVisibility(View.GONE);
    				return;
    			}
    		} else {
    			m_loading.setVisibility(View.GONE);
    			showToast("网络错误,请检查网络连接");
    			return;
    		}
    		reloadGroupData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void reloadGroupData() {
    	doGroupListRequest(m_groupIDList);
    }
    
    /**
     * The request carries no parameters; idList goes only to the parser, not to the server.
     */
    protected void doGroupListRequest(String[] idList) {
		String url = "http://cloud.example/cloudapi/mbfront/getFriendGroups.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		RequestJob job = new RequestJob(url, nameValueParams, new FriendGroupParser(idList), 2);
	    job.setRequestId(REQUEST_GROUP_LIST);
		job.setRequestListener(this);
		job.doRequest();
	}
    
    /**
     * A null or empty item list keeps the adapter's previous rows but still hides the spinner. A
     * null msg also just hides the spinner, without a toast.
     */
    protected void onGroupListSuccess (FriendGroupMessage msg) {
    	try {
    		if (msg != null) {
        		if (msg.getCode().equals("200")) {
        			List<Map<String,Object>> list = msg.getItemList();
            		if (list != null && list.size() > 0) {
            			m_adapter.setItemList(list);
            			m_adapter.notifyDataSetChanged();	 
            		} 
        		} else {
    				showToast("数据加载失败");
    				m_loading.setVisibility(View.GONE);
    				return;
    			}
        	}
    		m_loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null or empty name sends nothing and only clears the spinner started in onClick.
     */
    public void addGroup(String groupName) {
    	if (groupName != null && !groupName.equals("")) {
    		doAddGroupRequest(groupName);
    	} else {
			m_loading.setVisibility(View.GONE);
		}
    }
    
    protected void doAddGroupRequest(String groupName) {
		String url = "http://cloud.example/cloudapi/mbfront/saveGroup.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("groupName",groupName));
		RequestJob job = new RequestJob(url, nameValueParams, new ReturnMessageParser(), 1);
	    job.setRequestId(REQUEST_ADD_GROUP);
		job.setRequestListener(this);
		job.doRequest();
	}
    
    /**
     * Success marks the dialog as changed, so leaving through the return button uploads, and the
     * group reload later hides the spinner.
     */
    protected void onAddGroupSuccess (ReturnMessage msg) {
    	try {
    		if (msg != null) {
        		if (msg.getCode().equals("200")) {
        			showToast("分组添加成功");
        			m_changed = true;
        			reloadGroupData();
        		} else {
        			showToast("添加失败~" + msg.getMessage());
            		m_loading.setVisibility(View.GONE);
            		return;
        		}
        	} else {
        		showToast("网络错误,请检查网络连接");
        		m_loading.setVisibility(View.GONE);
        		return;
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * An empty joined selection blocks the upload with a toast, so a friend is never saved with no
     * group.
     */
    public void uploadFriendToGroup() {
    	String groupName = listToString(m_adapter.getResult());
    	if (groupName.equals("")) {
    		m_loading.setVisibility(View.GONE);
			showToast("请选择至少一个分组");
			return;
    	}
    	doUploadFriendToGroupRequest(m_friendName,groupName);
    }
    
    protected void doUploadFriendToGroupRequest(String friendName,String groupName) {
		String url = "http://cloud.example/cloudapi/mbfront/updateFriendToGroup.xhtm";
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("friendName",friendName));
		// The same joined string goes out as both groupIds and groupName.
		nameValueParams.add(new BasicNameValuePair("groupIds",groupName));
		nameValueParams.add(new BasicNameValuePair("groupName",groupName));
		RequestJob job = new RequestJob(url, nameValueParams, new ReturnMessageParser(), 1);
	    job.setRequestId(REQUEST_UPLOAD_FRIEND_TO_GROUP);
		job.setRequestListener(this);
		job.doRequest();
	}
    
    /**
     * The dialog closes after any reply, whether it succeeded or not. On success the joined
     * selection is read again from the adapter and passed to the host activity, when it is an
     * XuanFriendHomeActivity, and to any registered listener.
     */
    protected void onUpdateFriendToGroupSuccess (ReturnMessage msg) {
    	try {
    		if (msg != null) {
        		if (msg.getCode().equals("200")) {
			    	showToast("保存成功");
			    	if (m_context instanceof XuanFriendHomeActivity) {
				    	((XuanFriendHomeActivity)m_instance.m_context).setGroupName(listToString(m_adapter.getResult()));
			    	}
			    	if (onRequestListener != null) {
			    		onRequestListener.getGroupName(listToString(m_adapter.getResult()));
			    	}
        		} else {
        			showToast("保存失败" + msg.getMessage());
        		}
        	} else {
        		showToast("网络错误,请检查网络连接");
        	}
    		onDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Also hides the shared CustomLoadView progress, and dismisses the static instance rather than
     * this object.
     */
    public void onDismiss () {
    	CustomLoadView.getInstance(m_context).dismissProgress();
		m_instance.dismiss();
    }

    @Override
    public void onStartRequest(RequestJob requestJob) {
    }

    /**
     * Each cast must match the parser built into the job with that ID: SimpleParser yields
     * SimpleMessage, FriendGroupParser yields FriendGroupMessage, and ReturnMessageParser yields
     * ReturnMessage.
     */
    @Override
    public void onSuccess(RequestJob requestJob) {
        switch (requestJob.getRequestId()) {
	        case REQUEST_GROUP_LIST:
	        	onGroupListSuccess((FriendGroupMessage)requestJob.getBaseType());
	            break;
	        case REQUEST_ADD_GROUP:
	        	onAddGroupSuccess((ReturnMessage)requestJob.getBaseType());
	        	 break;
	        case REQUEST_FRIEND_INFO:
	        	onFriendInfoSuccess((SimpleMessage)requestJob.getBaseType());
	            break;
	        case REQUEST_UPLOAD_FRIEND_TO_GROUP:
	        	onUpdateFriendToGroupSuccess((ReturnMessage)requestJob.getBaseType());
	            break;
	        default:
	            break;
        }
    }

    /**
     * Failed requests are not handled here, so the spinner keeps whatever state it had.
     */
    @Override
    public void onFail(RequestJob requestJob) {
    }
    
    /**
     * Every toast here uses the long duration.
     */
    protected void showToast (String msg) {
    	ToastUtil.showToast(msg, Toast.LENGTH_LONG);
    }
    
//    分组列表转字符串
    protected String listToString (String[] list) {
    	String resultString = "";
    	for (String item : list) {
    		if (resultString.length() > 0) {
    			resultString += ("," + item);
    		} else {
    			resultString += item;
    		}
    	}
    	return resultString;
    }
    
//    分组列表转字符串
    protected String listToString (ArrayList<String> list) {
    	String resultString = "";
    	for (String item : list) {
    		if (resultString.length() > 0) {
    			resultString += ("," + item);
    		} else {
    			resultString += item;
    		}
    	}
    	return resultString;
    }
    
//    分组字符串转列表
    protected String[] stringToList (String idString) {
    	return idString != null ? idString.split(",") : null;
    }

    /**
     * Makes the friend-info request on a background thread and applies the result on the main
     * thread. Unlike onFriendInfoSuccess, it reads the "groupId" key and falls back to a fixed
     * list of three IDs.
     */
    public class FriendGetFriendInfoTask extends AsyncTask<String, Void, SimpleMessage> {
        
        private Exception mException;

        @Override
	    protected void onPreExecute() {
		    super.onPreExecute();
	    }

	    @Override
	    protected SimpleMessage doInBackground(String... params) {
	    	QuareManager qm = AppApplication.getInstance().getQuareManager();
	    	SimpleMessage msg = null;
	        try {
				String url = "http://cloud.example/cloudapi/member/getFriendInfo.xhtm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("friendName",params[0]));
				msg = (SimpleMessage) qm.doHttpRequest(url, nameValueParams, new SimpleParser(), 2);	 
	        } catch (Exception e) {
	        	// Recording the exception lets onPostExecute tell a thrown error from a null parse
	        	// result and pick the matching toast.
	        	mException = e;
	            e.printStackTrace();
	        }
	        return msg;
	    }

	    @Override
	    protected void onPostExecute(SimpleMessage msg) {
	        super.onPostExecute(msg);
	        if (msg != null) {
        		if (msg.getCode().equals("200")) {
	        		if (msg.getBody().get("groupId") != null) {
	        			String groupString = (String) msg.getBody().get("groupId");			        				
		    			m_groupIDList = groupString.split(",");
	        			if (m_groupIDList.length > 0) {
	        				m_groupID = m_groupIDList[0];
	        			}
	        		} else {
	        			// Fixed fallback used when the reply has no groupId.
	        			String groupString = "111,21,0";			        				
		    			m_groupIDList = groupString.split(",");
	        			if (m_groupIDList.length > 0) {
	        				m_groupID = m_groupIDList[0];
	        			}
	        		}
	        		reloadGroupData();
				} else {
					showToast("数据加载失败");
					return;
				}
			} else {
				if (mException != null) {
					showToast("网络连接失败,如果需要代理上网,请开启代理");
					return;
				}
				showToast("服务器连接失败");
				return;
			}
	    }
    }
    
    /**
     * Reads m_groupIDList on the background thread when it runs, so any later change to the field
     * is not reflected in its parse.
     */
    class FriendGroupTask extends AsyncTask<String, Void, FriendGroupMessage> {
        
        private Exception mException;

        @Override
	    protected void onPreExecute() {
		    super.onPreExecute();
	    }

	    @Override
	    protected FriendGroupMessage doInBackground(String... params) {
	    	QuareManager qm = AppApplication.getInstance().getQuareManager();
	    	FriendGroupMessage msg = null;
	        try {
				String url = "http://account.example/friend/friendGroup.do";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				msg = (FriendGroupMessage) qm.doHttpRequest(url, nameValueParams, new FriendGroupParser(m_groupIDList), 2);	 
	        } catch (Exception e) {
	        	mException = e;
	            e.printStackTrace();
	        }
	        return msg;
	    }

	    @Override
	    protected void onPostExecute(FriendGroupMessage msg) {
	        super.onPostExecute(msg);
	        if (msg != null) {
        		if (msg.getCode().equals("200")) {
		    		List<Map<String,Object>> list = msg.getItemList();
	        		if (list != null && list.size() > 0) {
	        			m_adapter.setItemList(list);
	        			m_adapter.notifyDataSetChanged();	 
	        		} 
				} else {
					showToast("数据加载失败");
					return;
				}
			} else {
				if (mException != null) {
					showToast("网络连接失败,如果需要代理上网,请开启代理");
					return;
				}
				showToast("服务器连接失败");
				return;
			}
	    }
    }
    
    /**
     * On success it reloads the group list, but unlike onAddGroupSuccess it neither sets m_changed
     * nor shows a success toast.
     */
    class AddGroupTask extends AsyncTask<String, Void, ReturnMessage> {
        
        private Exception mException;

        @Override
	    protected void onPreExecute() {
		    super.onPreExecute();
	    }

	    @Override
	    protected ReturnMessage doInBackground(String... params) {
	    	QuareManager qm = AppApplication.getInstance().getQuareManager();
	    	ReturnMessage msg = null;
	        try {
				String url = "http://account.example/friend/saveGroup.do";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("groupName", params[0]));
				msg = (ReturnMessage) qm.doHttpRequest(url, nameValueParams, new ReturnMessageParser(), 1);	 
	        } catch (Exception e) {
	        	mException = e;
	            e.printStackTrace();
	        }
	        return msg;
	    }

	    @Override
	    protected void onPostExecute(ReturnMessage msg) {
	        super.onPostExecute(msg);
	        if (msg != null) {
        		if (msg.getCode().equals("200")) {
        			reloadGroupData();
        		} else {
        			showToast("添加失败~" + msg.getMessage());
            		return;
        		}
        	} else {
        		if (mException != null) {
					showToast("网络连接失败,如果需要代理上网,请开启代理");
				} else {
					showToast("服务器连接失败");
				}
        	}
	    }
    }
    
    /**
     * params[0] is the friend name and params[1] the joined IDs. Only groupIds is sent, and the
     * dialog is dismissed after any outcome.
     */
    public class FriendUploadFriendToGroupTask extends AsyncTask<String, Void, ReturnMessage> {
	    
	    private Exception mException;

        @Override
	    protected void onPreExecute() {
		    super.onPreExecute();
	    }

	    @Override
	    protected ReturnMessage doInBackground(String... params) {
	    	QuareManager qm = AppApplication.getInstance().getQuareManager();
	        ReturnMessage msg = null;
	        try {
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("friendName",params[0]));
				nameValueParams.add(new BasicNameValuePair("groupIds",params[1]));
				msg = (ReturnMessage) qm.doHttpRequest("http://cloud.example/cloudapi/mbfront/updateFriendToGroup.xhtm", nameValueParams, new ReturnMessageParser(), 2);	 
	        } catch (Exception e) {
	        	mException = e;
	            e.printStackTrace();
	        }
	        return msg;
	    }

	    @Override
	    protected void onPostExecute(ReturnMessage msg) {
	        super.onPostExecute(msg);
	        if (msg != null) {
        		if (msg.getCode().equals("200")) {
		        	showToast("保存成功");
        		} else {
		        	showToast("保存失败");
        		}
			} else {
				if (mException != null) {
					showToast("网络连接失败,如果需要代理上网,请开启代理");
				} else {
					showToast("服务器连接失败");
				}
			}
	        m_instance.dismiss();
	    }
    }

	/**
	 * The listener receives the joined selection only after a successful save.
	 */
	public void setOnRequestListener(OnRequestListener onRequestListener) {
		this.onRequestListener = onRequestListener;
	} 

	public interface OnRequestListener {
	    
		/**
		 * 分组回调函数<br>
		 */
        void getGroupName(String groupName);
	}
}
