/*
 * Runs a full-screen shake-to-draw prize flow. showLotteryDialog shows the window, drops the shake
 * panel in with an animation and registers an accelerometer listener. A strong enough reading is
 * posted through a Handler, which accepts only the first shake per showing, plays a sound and
 * wiggles the image. When that wiggle ends, the draw starts: the locally stored chance count may
 * be decremented, and for a logged-in user an AsyncTask asks the server for a prize and shows a
 * win or lose pop-up. Every close path hides all views, cancels a running request, unregisters the
 * sensor and reports to OnLotteryCloseListener.
 */
package com.lorsanex.cloudread.common.lottery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.LotterynfoHelper;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: LotteryDialog 
 * @Description: 摇奖Dialog
 */
public class LotteryDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "LotteryDialog";
    
    //动画
    private static final int ANIM_DOWN = 0;         //向下动画
    /**
     * Passed to LotteryAnimationListener to pick what follows each animation: the drop starts the
     * bounce, the shake starts the draw, and the bounce leads to nothing.
     */
    private static final int ANIM_DOWNUP = 1;       //反弹动画
    private static final int ANIM_SHAKE = 2;        //抖动动画
    
    public static final String LOTTERY = "1";
    /**
     * 未中奖
     */
    public static final String PRIZE_TYPE_LOSE = "0";
    /**
     * 幸运奖品
     */
    public static final String PRIZE_TYPE_LUCKY_1 = "1";
    /**
     * 幸运奖品
     */
    public static final String PRIZE_TYPE_LUCKY_2 = "2";

    private Context mContext;
    private RelativeLayout mShakeView;
    private ImageView mImgShake;
    private ImageView mShakeClose;
    private ImageView mImgWin;
    private ImageView mImgLose;
    private ImageView mImgLucky;
    
    private Lottery mLottery;
    
    /** 注册活动ID */
    private String mActivityNo;
    
    /**
     * Reset in showLotteryDialog and set by the handler on the first SHAKE, so only one draw
     * happens per showing.
     */
    protected boolean mShaked = false;
    protected static final int HAS_SHAKED = 1;
    /**
     * Created in initLottery with no Looper argument, so it runs on the thread that builds the
     * dialog; sensor callbacks reach the views only through it.
     */
    private Handler mHandler;
    private static final int SHAKE = 0;
    /**
     * Kept so closeShakeLottery can cancel a request that is still running.
     */
    private LotteryTask mLotteryTask;
    /**
     * Result of the last draw; cleared on each showing and on a not-logged-in draw, and set in
     * onPostExecute.
     */
    private Prize mPrize;
    
    /** 摇过后需要删除*/
    public boolean mNeedDel = false;
    
    private SensorManager mSensorMgr;
    private Sensor mSensor;
    
    private SoundPool mSoundPool;
    
    /**
     * Description: 监听摇一摇事件
     * sensorEventListener 
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            
            // Accelerometer values are in m/s², and a resting phone reads about 9.8 on one axis,
            // so stillness never triggers; a reading of (2, 14, 5) does, because |y| = 14 > 13.
            int shakeThreshold = 13;
            
            if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold || Math.abs(z) > shakeThreshold) {
                // One shake yields many readings over the threshold, so several SHAKE messages can
                // be queued before the first is handled; the handler checks mShaked again.
                if (!mShaked) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SHAKE;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HAS_SHAKED;
                    mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public LotteryDialog(Context context) {
        super(context, R.style.dialog_no_title);
        mContext = context;
        
        // Sound, sensor and handler are set up before the views, so the dialog is ready for
        // showLotteryDialog when construction returns.
        initLottery();
        initView();
    }
    
    public LotteryDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        
        initLottery();
        initView();
    }

    /**
     * 关闭后的回调函数
     */
    public interface OnLotteryCloseListener {
        void onClose(boolean needRefresh);
    }
    
    public OnLotteryCloseListener mOnLotteryCloseListener;
    
    public void setOnLotteryCloseListener(OnLotteryCloseListener onLotteryCloseListener) {
        mOnLotteryCloseListener = onLotteryCloseListener; 
    };
    
    private void initLottery() {
        // A pool of at most two streams on the music stream; the shake sound is loaded once here
        // and played in shakeShakeLottery.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.load(mContext, R.raw.sound_shake, 1);
        
        mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer.
        mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SHAKE:
                    // Second guard for queued messages: only the first SHAKE after a showing
                    // starts the draw.
                    if (mShaked) {
                        break;
                    }
                    mShaked = true;
                    shakeShakeLottery();
                    break;

                default:
                    break;
                }
            }
            
        }; 
    }

    private void initView() {
        setContentView(R.layout.lottery_view);
        
        // 设置window属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Window stretched to the full screen so the panel can drop in from above the top edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        getWindow().setAttributes(lp);
        
        // Not cancelable until showLotteryDialog or a shake changes this, so the back key cannot
        // skip the draw.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        mShakeView = (RelativeLayout) findViewById(R.id.layout_shake);
        mImgShake = (ImageView) findViewById(R.id.img_shake);
        mShakeClose = (ImageView) findViewById(R.id.img_close);
        mImgWin = (ImageView) findViewById(R.id.img_win);
        mImgLose = (ImageView) findViewById(R.id.img_lose);
        mImgLucky = (ImageView) findViewById(R.id.img_lucky);
        
        // Every view starts hidden; showShakeLottery reveals the panel and image.
        mShakeView.setVisibility(View.GONE);
        mImgShake.setVisibility(View.GONE);
        mShakeClose.setVisibility(View.GONE);
        mImgWin.setVisibility(View.GONE);
        mImgLose.setVisibility(View.GONE);
        mImgLucky.setVisibility(View.GONE);
        
        mShakeView.setOnClickListener(null);
        mShakeClose.setOnClickListener(this);
        mImgWin.setOnClickListener(this);
        mImgLose.setOnClickListener(this);
        
        // Dismissal by any route, whether close(), the back key or an outside touch once
        // cancelable, runs the cleanup here.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                closeShakeLottery();
            }
        });
    }
    

    /**
     * Description: 显示Dialog 
     * showLotteryDialog void
     * void
     * @param lottery 抽奖信息对象
     * @param needDelete true:摇过后从数据库中删除，false:不删除
     */
    public void showLotteryDialog(Lottery lottery, boolean needDelete) {
        // Only deletable lotteries start cancelable; a kept lottery can be left only through the
        // close button, which saves it for later.
        setCancelable(needDelete);
        setCanceledOnTouchOutside(needDelete);
        
        mPrize = null;
        
        mShaked = false;
        mLottery = lottery;
        // lottery must be non-null, since its act number is read here.
        mActivityNo = lottery.getActNo();
        mNeedDel = needDelete;
        
        // Shown before the drop animation starts, so the animated views are on screen.
        show();
        showShakeLottery();
    }   
    
    /**
     * While the dialog is showing, closeShakeLottery runs from the dismiss listener, so its steps
     * and the close callback run once for one close.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        } else {
            // When not showing, no dismiss event will fire, so the cleanup and close callback run
            // directly.
            closeShakeLottery();
        }
    }

    @Override
    public void cancel() {
        close();
        super.cancel();
    }
    
    /**
     * Description:  显示摇一摇窗口
     * showShakeLottery 
     * void
     */
    private void showShakeLottery() {
        mImgWin.setVisibility(View.GONE);
        mImgLose.setVisibility(View.GONE);
        mImgLucky.setVisibility(View.GONE);
        
        mShakeView.setVisibility(View.VISIBLE);
        mImgShake.setVisibility(View.VISIBLE);
        
        int height = DisplayUtil.getScreenHeight(mContext);

        // The panel starts one screen height above its place, e.g. from y = -1920 to 0 on a
        // 1920-px screen, accelerating over 500 ms.
        Animation downAnim = new TranslateAnimation(0, 0, -height, 0);
        downAnim.setInterpolator(new AccelerateInterpolator());
        downAnim.setDuration(500);
        downAnim.setAnimationListener(new LotteryAnimationListener(ANIM_DOWN));
        mShakeView.startAnimation(downAnim);
        
        if (mSensorMgr != null) {
            // Registered only once the panel is shown; closeShakeLottery removes it.
            mSensorMgr.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
    /**
     * Description: 关闭摇一摇 
     * closeShakeLottery 
     * void
     */
    private void closeShakeLottery() {
        mShakeView.setVisibility(View.GONE);
        mImgShake.setVisibility(View.GONE);
        mShakeClose.setVisibility(View.GONE);
        mImgWin.setVisibility(View.GONE);
        mImgLose.setVisibility(View.GONE);
        mImgLucky.setVisibility(View.GONE);
        
        // Only a running task is cancelled; after cancel, AsyncTask calls onCancelled instead of
        // onPostExecute, so no result appears on a closed dialog.
        if (mLotteryTask != null && mLotteryTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLotteryTask.cancel(true);
        }
        
        if (mSensorMgr != null) {
            mSensorMgr.unregisterListener(sensorEventListener);
        }
            
        if (mOnLotteryCloseListener != null) {
            // Every close reports needRefresh as true.
            mOnLotteryCloseListener.onClose(true);
        }
    }
    
    /**
     * Description: 摇完后显示动画
     * shakeShakeLottery 
     * void
     */
    private void shakeShakeLottery() {
        //播放声音
        mSoundPool.play(1, 1, 1, 0, 0, 1);
        
        // A horizontal wiggle of up to 30 px: CycleInterpolator(7) repeats a sine seven times in
        // 700 ms, about 100 ms per swing.
        Animation shakeAnim = new TranslateAnimation(0, 30, 0, 0);
        shakeAnim.setInterpolator(new CycleInterpolator(7));
        shakeAnim.setDuration(700);
        shakeAnim.setAnimationListener(new LotteryAnimationListener(ANIM_SHAKE));
        mImgShake.startAnimation(shakeAnim);
        
        // Once a shake is accepted the draw is under way, so the close button is hidden and the
        // back key or an outside touch may now close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mShakeClose.setVisibility(View.GONE);
    }
    
    private void hideShakeImg() {
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(600);
        mImgShake.setAnimation(anim);
        mImgShake.setVisibility(View.GONE);
        mShakeClose.setVisibility(View.GONE);
    }
    
    /**
     * Description: 显示摇奖弹出小窗口
     * @param success 摇奖是否成功
     */
    private void showLotteryPop(boolean success) {
        // The pop-up grows from half to full size around its own centre over 600 ms.
        Animation scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new AccelerateInterpolator());
        scale.setDuration(600);
        
        if (success) {
            mImgLose.setVisibility(View.GONE);
            mImgWin.setVisibility(View.VISIBLE);
            mImgLucky.setVisibility(View.VISIBLE);
            mImgWin.setAnimation(scale);
        } else {
            mImgWin.setVisibility(View.GONE);
            // The prize image is cleared on a loss, so one from an earlier draw is not kept.
            mImgLucky.setImageDrawable(null);
            mImgLucky.setVisibility(View.GONE);
            
            mImgLose.setVisibility(View.VISIBLE);
            mImgLose.setAnimation(scale);
        }
    }
    
    /**
     * Description:  调用接口摇一摇
     * @param actNO
     */
    private void doRequestLottery(String actNO) {
        // Uses a stored chance before the login check, so a chance is spent even without a login.
        // A stored count of 3 becomes 2; a count of 1 gives 0, which is not above 0, so the record
        // is deleted, and so is a missing record.
        if (mNeedDel && mLottery != null) {
            LotterynfoHelper lotteryHelper = new LotterynfoHelper(mContext);
            lotteryHelper.open();
            
            Lottery lotteryInfo = lotteryHelper.getLotteryInfo(mLottery.getActNo());
            if (lotteryInfo != null && lotteryInfo.getActCount()-1 > 0) {
                lotteryHelper.update(mLottery.getActNo(), lotteryInfo.getActCount()-1);
            } else {
                lotteryHelper.delete(mLottery.getActNo());
            }
            
            lotteryHelper.close();
        }
        
        //是否登录
        if (SharedPreferencesUtil.readBoolean("loginFlag", false)) {
            
            mLotteryTask = new LotteryTask();
            mLotteryTask.execute(actNO);
            
        } else {
            mPrize = null;
            hideShakeImg();
            showLotteryPop(false);
            
        }
    }
    
    /**
     * Description: 稍后摇一摇
     * laterLottery void
     */
    private void laterLottery() {
        // Saves the chance for later: an existing record's count goes up by one (2 becomes 3),
        // otherwise the whole lottery is inserted. With an empty act number the helper is still
        // opened and closed, but nothing is written.
        if (mLottery != null) {
            LotterynfoHelper lotteryHelper = new LotterynfoHelper(mContext);
            lotteryHelper.open();
            
            if (!TextUtils.isEmpty(mLottery.getActNo())) {
                Lottery lotteryInfo = lotteryHelper.getLotteryInfo(mLottery.getActNo());
                if (lotteryInfo != null) {
                    lotteryHelper.update(mLottery.getActNo(), lotteryInfo.getActCount()+1);
                } else {
                    lotteryHelper.insert(mLottery);
                }
            }
            
            lotteryHelper.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_close:
            // The chance is saved before close(), which dismisses the dialog and so runs the
            // cleanup.
            showToast("摇一摇请到活动专区中查看");
            laterLottery();
            close();
            break;
            
        case R.id.img_win:
            // The win image opens LuckyActivity from the dialog's context, then closes the dialog.
            Intent intent = new Intent(mContext, LuckyActivity.class);
            mContext.startActivity(intent);
            close();
            break;
            
        case R.id.img_lose:
            close();
            break;

        default:
            break;
        }
    }
    
    class LotteryAnimationListener implements Animation.AnimationListener {
        private int mAnimType;
        
        public LotteryAnimationListener(int animType) {
            mAnimType = animType;
        }
        
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switch (mAnimType) {
            case ANIM_DOWN:
                // After the long drop lands, a short 80-px drop with BounceInterpolator over one
                // second makes the panel bounce.
                Animation downUpAnim = new TranslateAnimation(0, 0, -80, 0);
                downUpAnim.setInterpolator(new BounceInterpolator());
                downUpAnim.setDuration(1000);
                downUpAnim.setAnimationListener(new LotteryAnimationListener(ANIM_DOWNUP));
                mShakeView.startAnimation(downUpAnim);
                
                // The close button, and with it the save-for-later path, appears only for
                // lotteries kept in the database.
                if (mNeedDel) {
                    mShakeClose.setVisibility(View.GONE);
                } else {
                    mShakeClose.setVisibility(View.VISIBLE);
                }
                break;

            case ANIM_SHAKE:
                // The request starts only after the wiggle finishes, so the result never cuts the
                // animation short.
                doRequestLottery(mActivityNo);
                break;
                
            default:
                break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    
    
    /**
     * Description: 摇一摇
     * LotteryTask 
     */
    class LotteryTask extends AsyncTask<String, Integer, Prize> {

        @Override
        protected Prize doInBackground(String... params) {
            String activityNo = params[0];
            
            QuareManager qm = AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The request sends the stored user id (empty if none), the activity number and the
            // device IMEI from Tool.getIMEI.
            nameValuePairs.add(new BasicNameValuePair("userId", SharedPreferencesUtil.readString(
                    "userId", "")));
            nameValuePairs.add(new BasicNameValuePair("activityNo", activityNo));
            nameValuePairs.add(new BasicNameValuePair("deviceId", Tool.getIMEI(mContext)));

            Prize prize = null;
            try {
                // PrizeParser turns the response into a Prize; any exception leaves prize null,
                // which onPostExecute shows as a loss.
                prize = (Prize) qm.doHttpRequest("http://api.example/cloudapi/mbfront/luckDraw.xhtm", nameValuePairs,
                        new PrizeParser(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return prize;
        }

        @Override
        protected void onPostExecute(Prize result) {
            // Runs on the UI thread, so views can be changed here.
            mPrize = result;
            
            if (result != null) {
                boolean prized = false;
                // A win needs code "200" and a prize type other than "0": code 200 with type 1
                // wins, code 200 with type 0 loses, and any other code loses.
                if ("200".equals(result.getPrizeCode()) && !PRIZE_TYPE_LOSE.equals(result.getPrizeType())) {
                    prized = true;
                    
                    if (!TextUtils.isEmpty(result.getPrizeImgUrl())) {
                        Picasso.with(mContext).load(result.getPrizeImgUrl()).fit().into(mImgLucky);
                    }
                } else {
                    prized = false;
                }
                
                hideShakeImg();
                
                // Codes 501 and 505 with a description show it as a toast and close the dialog
                // without a pop-up; without a description they fall through to the pop-up.
                if (("501".equals(result.getPrizeCode()) || "505".equals(result.getPrizeCode())) 
                        && !TextUtils.isEmpty(result.getPrizeCodeDes())) {
                    showToast(result.getPrizeCodeDes());
                    close();
                } else {
                    showLotteryPop(prized);
                }
                
            } else {
                // A null result from a failed request or parse shows as a loss.
                showLotteryPop(false);
            }
        }
    }
    
    private void showToast(String s) {
        ToastUtil.showToast(s, Toast.LENGTH_LONG);
    }
}
