/*
 * Shows a vertical list of games fetched from the server when the screen is created. onCreate
 * builds the toolbar and RecyclerView around an empty list, then setData starts a GameTask. The
 * task shows the progress indicator and requests and parses the list off the main thread with
 * GamesParser. Back on the main thread, it either hands a non-empty result to fillData, which
 * swaps the adapter's list and redraws, or shows a "no more" toast.
 */
package com.lorsanex.cloudread.module.discover.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @Description 游戏
 */
public class GameActivity extends BaseActivity {

	private Toolbar mToolbar;
	private RecyclerView mRvGame;
	private GameAdapter mGameAdapter;
	/**
	 * Starts empty so the adapter has a list to count before data arrives; fillData replaces this
	 * reference with the parsed list instead of filling it.
	 */
	private ArrayList<Game> mGameList;
	/**
	 * Last task started by setData, kept so a fetch still running can be cancelled before a new
	 * one begins.
	 */
	private GameTask mGameTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		// initView must run before setData, because the task's result is pushed into the adapter
		// that initView creates.
		initView();
		setData();
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.game);
		mRvGame = (RecyclerView) findViewById(R.id.rv_game);
		mGameList = new ArrayList<Game>();
		mGameAdapter = new GameAdapter(GameActivity.this, mGameList);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRvGame.setLayoutManager(linearLayoutManager);
		mRvGame.setItemAnimator(new DefaultItemAnimator());
		mRvGame.setAdapter(mGameAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The up arrow enabled in initView closes the screen; any other item goes to the base
		// class.
		case android.R.id.home:
			finish();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void setData() {
		// Cancels a fetch still in progress so only the newest task delivers a result; an
		// AsyncTask runs once, so a new instance is created each time.
		if (mGameTask != null && mGameTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGameTask.cancel(true);
		}
		mGameTask = new GameTask();
		mGameTask.execute();
	}

	class GameTask extends
			AsyncTask<String, Integer, Games> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Games doInBackground(String... params) {
			// Stays null when the request or parsing throws; onPostExecute handles null like an
			// empty result.
			Games result = null;

			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				result = (Games) qm.doHttpRequest(
						"http://reader.example/cloudnews/client/game.html",
						nameValuePairs, new GamesParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Games result) {
			dismissProgress();
			// A null result, null list or empty list all end in the toast and leave the current
			// rows on screen.
			if (result != null && result.getGames() != null
					&& result.getGames().size() > 0) {
				fillData(result);
			} else {
				showToast(R.string.no_more);
			}
		}
	}

	public void fillData(Games result) {
		// The whole list is replaced, so the adapter gets the new reference and then redraws every
		// row.
		mGameList = result.getGames();
		mGameAdapter.setList(mGameList);
		mGameAdapter.notifyDataSetChanged();
	}
}
