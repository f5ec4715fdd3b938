/*
 * Runs a video call screen: it enters the meeting whose ID and password come from the launching
 * intent, shows the own camera and one other member in two VideoUIView surfaces, and closes itself
 * when the call ends. Two SDK callback objects drive it. The meeting callback reacts to entry,
 * member, audio and video changes by refreshing buttons, prompt text and watched videos. The
 * manager callback handles hang-ups, command data forwarded through QualeRexUtils.callJSFunc, and
 * buffer text shown in an on-screen list. View updates are posted through mUiHandler, while
 * mMainHandler carries two timed messages, a once-per-second prompt refresh and the automatic
 * hiding of the option bar; the isSuccessBack flag decides how a remote hang-up is handled.
 */
package com.wellebex.qualerex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MIXER_STATE;
import com.qualerex.cloudroomvideosdk.model.MIXER_VCONTENT_TYPE;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.MemberInfo;
import com.qualerex.cloudroomvideosdk.model.MixerCotent;
import com.qualerex.cloudroomvideosdk.model.MixerOutputInfo;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.wellebex.qualerex.R;
import com.wellebex.qualerex.adapter.BopMessAdapter;
import com.wellebex.qualerex.common.VideoSDKHelper;
import com.wellebex.qualerex.common.VideoSettingDialog;
import com.wellebex.qualerex.entity.BopVideoMess;
import com.wellebex.qualerex.log.SdkLog;
import com.wellebex.qualerex.tools.CRLog;
import com.wellebex.qualerex.tools.Tools;
import com.wellebex.qualerex.tools.UITool;
import com.wellebex.qualerex.util.QualeRexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the Handler.Callback for mMainHandler and as the touch listener of the window's
 * decor view, so both timed messages and any screen touch come back to this class.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility",
        "DefaultLocale", "SimpleDateFormat" })
public class VideoActivity extends BaseActivity implements Handler.Callback, View.OnTouchListener {

    // Used for log output and also handed to the SDK as the extra string arguments of hangupCall
    // and callMoreParty.
    private static final String TAG = "qualerex";
    // Map key for the single mixer entry that updateSvrRecContents sends to updateSvrMixerContent.
    private static final String KEY_SVR_REC_MIXERID = "KEY_SVR_REC_MIXERID";
    // Frame that getSvrRecContents lays out; at 864x480 the inset is 216x120 in landscape and the
    // timestamp strip is 320x40.
    private static final Size RECORD_SIZE = new Size(864, 480);
    // Created in onCreate; enterMeetingRslt applies its audio settings and the setting button
    // shows it.
    VideoSettingDialog mSettingDialog = null;
    private VideoUIView mPeerGLSV = null;
    private VideoUIView mSelfGLSV = null;
    TextView mPromptTV = null;
    Button mCameraSwitchBtn = null;
    Button mCameraBtn = null;
    Button mMicBtn = null;
    ProgressBar mMicPB = null;
    View mOptionsView = null;
    // Values that getVideoCfg writes into the SDK video configuration; the size index is the
    // ordinal of VSIZE_SZ_360, so VIDEO_SIZE_TYPE.values()[mVideoSizeIndex] gives that constant
    // back.
    private int mVideoMinQuality = 22;
    private int mVideoMaxQuality = 36;
    private int mVideoSizeIndex = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
    private int mVideoWHRate = 0;
    // Replaced by a new list in setBopMessListView before the adapter is built; every later
    // addition or removal goes through this field and is followed by notifyDataSetChanged.
    List<BopVideoMess> infoList=new ArrayList<>();//存储数据
    // Set when command data arrives in notifyCmdData; notifyCallHungup exits at once when it is
    // true and shows a dialog when it is false. exitVideoCall clears it.
    boolean isSuccessBack=false;
    // Created in onCreate on the main thread, so runnables posted to it run on the main looper;
    // the update methods post through it instead of touching views directly.
    private Handler mUiHandler = null;


    // Codes handled by handleMessage: MSG_UPDATE_TIME refreshes the prompt and MSG_HIDE_OPTION
    // hides the option bar.
    private static final int MSG_UPDATE_TIME = 10000;
    private static final int MSG_HIDE_OPTION = 10002;
    // Built with this activity as its Callback, so its messages reach handleMessage.
    public Handler mMainHandler = new Handler(this);

    ListView bopMessListView;
    BopMessAdapter adapter;
    private RelativeLayout mBopMessageLayout;
    // Returning false lets the Handler's own handleMessage run as well, which for a plain Handler
    // does nothing.
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_TIME:
                updatePromptInfo();
                break;
            case MSG_HIDE_OPTION:
                hideOptionBar();
                break;
            default:
                break;
        }
        return false;
    }

    // Receives meeting events from QualerexVideoMeeting; registered in onCreate and removed in
    // both exitVideoCall and onDestroy.
    private CRMeetingCallback mMeetingCallback = new CRMeetingCallback() {

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF error) {
            SdkLog.d(TAG, "【enterMeetingRslt】进入房间:" + error);
            UITool.hideProgressDialog(VideoActivity.this);
            // On failure the call is hung up with the stored call ID and the screen exits; nothing
            // from the success branch runs.
            if (error != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                VideoSDKHelper.getInstance().showToast(R.string.enter_fail,
                        error);
                QualerexVideoMgr.getInstance().hangupCall(
                        VideoSDKHelper.getInstance().getCallId(), TAG);
                exitVideoCall();
            } else {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                // Headset broadcasts are watched only after a successful entry; later plugs and
                // unplugs then switch the speaker through HeadsetReceiver.
                watchHeadset();
                VideoSDKHelper.getInstance().showToast(R.string.enter_success);
                updateCameraBtn();
                updatePromptInfo();
                updateMicBtn();
                String self = QualerexVideoMeeting.getInstance().getMyUserID();
                ArrayList<UsrVideoInfo> infos = QualerexVideoMeeting
                        .getInstance().getAllVideoInfo(self);
                SdkLog.d(TAG, "【enterMeetingRslt】摄像头个数：" + infos.size());
                // Only the first camera whose name contains FRONT becomes the default; if none
                // matches, setDefaultVideo is not called.
                for (UsrVideoInfo info : infos) {
                    if (info.videoName.contains("FRONT")) {
                        SdkLog.d(TAG, "【enterMeetingRslt】设置默认摄像头：" + info.videoName
                                + "--" + self + "--" + info.videoID);
                        QualerexVideoMeeting.getInstance().setDefaultVideo(
                                self, info.videoID);
                        break;
                    }
                }
                QualerexVideoMeeting.getInstance().openMic(self);
                QualerexVideoMeeting.getInstance().openVideo(self);
                mSettingDialog.setAudioCfg();
                QualerexVideoMeeting.getInstance().setVideoCfg(getVideoCfg());
                // Speaker output is the opposite of the wired-headset state at entry, so with a
                // headset plugged in setSpeakerOut(false) is sent.
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                QualerexVideoMeeting.getInstance().setSpeakerOut(
                        !audioManager.isWiredHeadsetOn());
                hideOptionBar();
                if (!"jj".equals(VideoSDKHelper.getInstance().getLoginUserID())) {// 当登录用户是jj时，自己不作为坐席接听视频
                    // The invitation reuses the meetID and password extras of the launching
                    // intent, which read as 0 and null when missing.
                    MeetInfo meetInfo = new MeetInfo();
                    meetInfo.ID = getIntent().getIntExtra("meetID", 0);
                    meetInfo.pswd = getIntent().getStringExtra("password");
                    QualerexVideoMgr.getInstance().callMoreParty("jj",
                            meetInfo, TAG, TAG);
                }
            }
        }

        // Dropped and stopped meetings both show a toast and leave through exitVideoCall, which
        // unregisters the callbacks and finishes the screen.
        @Override
        public void meetingDropped() {
            SdkLog.d(TAG, "【meetingDropped】");
            VideoSDKHelper.getInstance().showToast(R.string.meet_dropped);
            exitVideoCall();
        }

        @Override
        public void meetingStopped() {
            SdkLog.d(TAG, "【meetingStopped】");
            VideoSDKHelper.getInstance().showToast(R.string.meet_stopped);
            exitVideoCall();
        }

        @Override
        public void micEnergyUpdate(String userID, int oldLevel, int newLevel) {
            String self = QualerexVideoMeeting.getInstance().getMyUserID();
            // Only the local user's energy drives the mic bar; levels of other members are
            // ignored.
            if (self.equals(userID)) {
                // The modulo keeps the value inside the bar's range. For example, with max 100,
                // level 250 shows as 50.
                mMicPB.setProgress(newLevel % mMicPB.getMax());
            }
        }

        @Override
        public void audioDevChanged() {
            super.audioDevChanged();
            SdkLog.d(TAG, "【audioDevChanged】");
        }

        // Any member's audio change refreshes the mic button; updateMicBtn reads the local status
        // itself, so the parameters are not used.
        @Override
        public void audioStatusChanged(String memberID, ASTATUS oldStatus,
                                       ASTATUS newStatus) {
            SdkLog.d(TAG, "【audioStatusChanged】");
            updateMicBtn();
        }

        @Override
        public void openVideoRslt(String deviceID, boolean isSuccess) {
            super.openVideoRslt(deviceID, isSuccess);
            SdkLog.d(TAG, "【openVideoRslt】");
        }

        // A new member may offer a video to watch, so the peer view and the peer name in the
        // prompt are refreshed.
        @Override
        public void userEnterMeeting(String memberID) {
            SdkLog.d(TAG, "【userEnterMeeting】");
            updateWatchVideos();
            updatePromptInfo();
        }

        @Override
        public void userLeftMeeting(String memberID) {
            SdkLog.d(TAG, "【userLeftMeeting】");
            String peerUserID = VideoSDKHelper.getInstance().getPeerUserId();
            String self = QualerexVideoMeeting.getInstance().getMyUserID();
            if (memberID.equals(peerUserID)) {// 对方离开
                ArrayList<MemberInfo> mems = QualerexVideoMeeting
                        .getInstance().getAllMembers();// 从剩余人中取一个作为坐席
                // Every non-self member is assigned in turn, so the last one in getAllMembers
                // becomes the peer; with nobody else left the old peer ID stays.
                for (MemberInfo mem : mems) {
                    if (!self.equals(mem.userId)) {
                        VideoSDKHelper.getInstance().setPeerUserId(mem.userId);
                    }
                }
            }

            // Runs for every departure, not only the peer's, so the watched video and the prompt
            // follow the current member list.
            updateWatchVideos();
            updatePromptInfo();
        }

        // An added or removed camera can change the camera count that updateCameraSwitchBtn
        // checks.
        @Override
        public void videoDevChanged(String deviceID) {
            SdkLog.d(TAG, "【videoDevChanged】");
            updateCameraSwitchBtn();
        }

        @Override
        public void videoStatusChanged(String memberID, VSTATUS oldStatus,
                                       VSTATUS newStatus) {
            SdkLog.d(TAG, "【videoStatusChanged】");
            updateCameraBtn();
            String self = QualerexVideoMeeting.getInstance().getMyUserID();
            String seat = VideoSDKHelper.getInstance().getPeerUserId();
            // The null check guards the equals calls; only changes of the local user or the
            // current peer reshape the watched views and the server recording layout.
            if (memberID != null && (memberID.equals(seat) || memberID.equals(self))) {
                updateWatchVideos();
                updateSvrRecContents();
            }
        }

        @Override
        public void svrMixerOutputInfo(MixerOutputInfo info) {
            SdkLog.d(TAG,
                    "svrMixerOutputInfo state:" + info.state + " err:" + info.errCode);
        }

        @Override
        public void svrMixerStateChanged(String mixerID, MIXER_STATE state,
                                         CRVIDEOSDK_ERR_DEF err) {
            // Only the server side logs mixer state changes; other clients return at once.
            if (!VideoSDKHelper.getInstance().isServer()) {
                return;
            }
            SdkLog.d(TAG, "svrMixerStateChanged state:" + state + " err:" + err);
        }
    };
    // Unregistering first keeps further SDK events from reaching a finishing activity; onDestroy
    // later repeats the unregister and exit calls.
    final void exitVideoCall() {
        isSuccessBack=false;
        QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
        VideoActivity.this.finish();
        QualerexVideoMeeting.getInstance().exitMeeting();
    }
    /**
     * 底部视频窗口的点击事件监听器
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    showOptionBar();
                    break;

                default:
                    break;
            }
            return true;
        }
    };


    // Receives call events from QualerexVideoMgr, with the same registration lifetime as
    // mMeetingCallback.
    private CRMgrCallback mMgrCallback = new CRMgrCallback() {
        public void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF err,String userData){
            super.hangupCallFail(callID,err,userData);
        }

        @Override
        public void hangupCallSuccess(String callID,String userData) {
            SdkLog.d(TAG, "【hangupCallSuccess】挂断成功：" + callID);
            QualeRexUtils.callJSFunc("4","", 0);
            exitVideoCall();
        }

        @Override
        public void notifyCallHungup(final String callID,String userData){
            SdkLog.d(TAG, "【notifyCallHungup】：" + callID);
            // Without prior command data the user gets a dialog and callJSFunc is called, but the
            // screen stays open; once command data has arrived the screen exits directly.
            if (!isSuccessBack) {
                QualeRexUtils.callJSFunc("4","", 0);
                UITool.showMessageDialog(VideoActivity.this,
                		getString(R.string.call_hanguped),new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								
							}
						});
            }else{
                exitVideoCall();
            }
        }

        public void callMorePartyRslt(String inviteID,CRVIDEOSDK_ERR_DEF err,String userData){
            super.callMorePartyRslt(inviteID,err,userData);
        }

        public void notifyCallMorePartyStatus(String inviteID,INVITE_STATUS status){
            super.notifyCallMorePartyStatus(inviteID, status);
        }
        // Any command sets isSuccessBack before its content is checked, even a null one. Data "1",
        // "2" and any other text each pass a different code pair to callJSFunc, and other text is
        // forwarded as the message itself.
        public void notifyCmdData(String sourceUserId, String data){
            super.notifyCmdData(sourceUserId, data);
            isSuccessBack = true;
            SdkLog.d(TAG, "【notifyCmdData】############结果消息##############"+sourceUserId+"--"+data);
            CRLog.debug(TAG, "notifyCmdData");
            if(data != null){
                if(data.equals("1")){
                    QualeRexUtils.callJSFunc("1","见证通过", 4);

                    SdkLog.d(TAG, "############见证通过##############");
                } else if(data.equals("2")){
                    QualeRexUtils.callJSFunc("4","坐席主动断开连接", 0);
                    SdkLog.d(TAG, "############坐席主动断开连接##############");
                } else{
                    QualeRexUtils.callJSFunc("2",data, 6);
                    SdkLog.d(TAG, "############见证不通过##############"+data);
                }
            }
        }
        // Buffer text from other members goes to the on-screen list; addBopVideoMess moves the
        // work to the UI thread.
        public void notifyBufferData(String sourceUserId,String data){
            addBopVideoMess(data);
        }
    };

    // Follows ACTION_HEADSET_PLUG broadcasts, whose state extra is 1 while a headset is plugged
    // in, so the speaker is turned off then and on for any other value. Broadcasts without the
    // extra change nothing.
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CRLog.debug(TAG, "HeadsetReceiver : " + intent.getAction());
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                CRLog.debug(TAG, "HeadsetReceiver state:" + state);
                QualerexVideoMeeting.getInstance().setSpeakerOut(state != 1);
            }
        }
    }

    // Non-null exactly while the receiver is registered, which lets watchHeadset skip a second
    // registration and unwatchHeadset skip an unregister that would fail.
    private HeadsetReceiver mHeadsetReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and full-screen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hsobm_qualerex_activity_video);
        this.mUiHandler = new Handler();
        mSettingDialog = new VideoSettingDialog(this);
        // Win type "1" swaps roles: mPeerGLSV is bound to the yuv_self view and mSelfGLSV to
        // yuv_peer. Either way the touch listener goes on the view that setBottomVideoViewSize
        // later shrinks into the corner.
        if (QualeRexUtils.getInstance().getVideoWinType().equals("1")) {
            mPeerGLSV = findViewById(R.id.yuv_self);
            mSelfGLSV = findViewById(R.id.yuv_peer);
            mPeerGLSV.setOnTouchListener(mTouchListener);
        } else {
            mPeerGLSV = findViewById(R.id.yuv_peer);
            mSelfGLSV = findViewById(R.id.yuv_self);
            mSelfGLSV.setOnTouchListener(mTouchListener);
        }


        // setVideoSize uses both video views found above, so it must follow those lookups.
        setVideoSize();
        mPromptTV = findViewById(R.id.tv_prompt);
        mOptionsView = findViewById(R.id.view_options);
        mCameraSwitchBtn = findViewById(R.id.btn_switchcamera);
        mCameraBtn = findViewById(R.id.btn_camera);
        mMicBtn = findViewById(R.id.btn_mic);
        mMicPB = findViewById(R.id.pb_mic);
        mOptionsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPromptTV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // setBopMessListView calls checkBopVideoMess, which changes mPromptTV, so the prompt view
        // must be found first.
        setBopMessListView();

        // Both callbacks are in place before enterMeeting is called below.
        QualerexVideoMeeting.getInstance().registerCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);
        updateCameraBtn();
        updatePromptInfo();
        updateMicBtn();
        int meetID = getIntent().getIntExtra("meetID", 0);
        String password = getIntent().getStringExtra("password");
        // Without a positive meetID no meeting is entered; the progress dialog is posted so it
        // opens after onCreate returns, and enterMeetingRslt hides it.
        if (meetID > 0) {
            VideoSDKHelper.getInstance().enterMeeting(meetID, password);
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    showEntering();
                }
            });
        }
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);// 通话模式
        // Touches anywhere on the window reach onTouch, which shows the option bar.
        getWindow().getDecorView().setOnTouchListener(this);
    }
    // Builds the message list around a new empty infoList and sets the first visibility state;
    // called once from onCreate.
    private void setBopMessListView(){
        mBopMessageLayout=findViewById(R.id.bop_message);
        mBopMessageLayout.bringToFront();
        bopMessListView=findViewById(R.id.bopmess_listview);
        infoList=new ArrayList<>();
        adapter=new BopMessAdapter(this,infoList);
        bopMessListView.setAdapter(adapter);
        checkBopVideoMess();
    }
    //检查是否存在数据
    final void checkBopVideoMess(){
        // The message panel and the prompt text are never visible together: a null or empty list
        // shows the prompt, any message shows the panel instead.
        if ((infoList == null) || (infoList.size() == 0)) {
            mBopMessageLayout.setVisibility(View.INVISIBLE);
            mPromptTV.setVisibility(View.VISIBLE);
        } else {
            mBopMessageLayout.setVisibility(View.VISIBLE);
            mPromptTV.setVisibility(View.INVISIBLE);
        }

    }
    //加载数据到列表
    public void addBopVideoMess(final String buffer){
        // Runs on the UI thread, where adapter changes and notifyDataSetChanged must happen; a
        // null buffer would throw inside split.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The buffer is read as "userid:message". Only the text between the first and
                // second colon is kept as the message; without a colon the whole buffer is the
                // message and the user id is empty.
                String[] parts = buffer.split(":");
                // For "u7:hello:there" the parts are u7, hello and there, so userId is u7 and the
                // stored text is hello.
                String userId = parts.length > 1 ? parts[0] : "";
                String bopMess = parts.length > 1 ? parts[1] : buffer;
                // Each entry is stamped with Tools.getSysTime() when it is added.
                infoList.add(new BopVideoMess(userId, bopMess, Tools.getSysTime()));
                //这行判断列表是否存在
                checkBopVideoMess();
                adapter.notifyDataSetChanged();
            }
        });
    }
    //删除列表数据
    public void deleteBopMess(int index){
        // index must lie within infoList or ArrayList.remove throws IndexOutOfBoundsException;
        // unlike addBopVideoMess this runs on the calling thread.
        infoList.remove(index);
        //这行判断列表是否存在
        checkBopVideoMess();
        adapter.notifyDataSetChanged();
    }

    // Width is fixed at 160 dp and height follows the proportion type: "1" gives 16/9 of the
    // width, "3" gives 4/3, "2" and anything else a square. At density 3.0 the width is 480 px, so
    // "1" gives 853 and "3" gives 640.
    private void setBottomVideoViewSize() {
        int w = dip2px(this, 160);
        int h = 0;
        String videoProportionType = QualeRexUtils.getInstance().getVideoProportionType();
        SdkLog.d("qualerex", "videoProportionType;" + videoProportionType);
        if(videoProportionType.equals("1")) {
            h = w * 16 / 9;
        }
        else if(videoProportionType.equals("2")) {
            h = w;
        } else if(videoProportionType.equals("3")) {
            h = w * 4 / 3;
        } else{
            h = w;
        }

        // The corner view is the one that got the touch listener in onCreate, so tapping it
        // reveals the options.
        VideoUIView smallView;
        if (QualeRexUtils.getInstance().getVideoWinType().equals("1")) {
            smallView = mPeerGLSV;
        } else {
            smallView = mSelfGLSV;
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) smallView
                .getLayoutParams();
        p.height = h;
        p.width = w;
        // 70 dp of bottom margin is 210 px at density 3.0; the view is then pinned to the
        // bottom-right corner.
        p.setMargins(0, 0, 0, dip2px(this, 70));
        SdkLog.d("qualerex", "videoWinType;" + QualeRexUtils.getInstance().getVideoWinType());
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        smallView.setLayoutParams(p);

        // Asks for this surface to be layered over other media surfaces, so the corner view stays
        // above the full-size one.
        smallView.setZOrderMediaOverlay(true);
    }

    // Rounds to the nearest pixel: 160 dp at density 2.75 is 440.5, giving 440, and at 3.0 is
    // 480.5, giving 480.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Gives the main view the full screen height with a 16:9 width centred horizontally, except
    // for win type "1"; the corner view is sized in both cases.
    private void setVideoSize() {


        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            //获取屏幕的宽和高
            int screenWidth = outMetrics.widthPixels;
            int screenHeight = outMetrics.heightPixels;
            if (!QualeRexUtils.getInstance().getVideoWinType().equals("1")) {
                SdkLog.d("qualerex", "屏幕宽度:" + screenWidth + " " + screenHeight);
                // For a 2400x1080 screen the width is 1920, spare is 480 and the left margin 240;
                // when the 16:9 width exceeds the screen, spare is negative and the view shifts
                // left by half the overflow.
                int videoWidth = screenHeight * 16 / 9;
                SdkLog.d("qualerex", "视频宽高:" + videoWidth + " " + screenHeight);
                int spareWidth = screenWidth - videoWidth;
                SdkLog.d("qualerex", "偏移:" + spareWidth / 2);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPeerGLSV
                        .getLayoutParams();
                p.height = screenHeight;
                p.width = videoWidth;
                p.setMargins(spareWidth / 2, 0, 0, 0);
                SdkLog.d("qualerex", "********************setVideoSize********************W:" + videoWidth);
                mPeerGLSV.setLayoutParams(p);
            }
            setBottomVideoViewSize();
        } catch (Exception e) {

        }

    }

    // Shows the entering progress dialog that enterMeetingRslt hides.
    final void showEntering() {
        UITool.showProgressDialog(this,
                getString(R.string.entering));
    }

    @Override
    protected void onDestroy() {
        // Repeats the release done by exitVideoCall and adds headset unwatching and logout, so the
        // same cleanup happens however the screen is destroyed.
        super.onDestroy();
        QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
        unwatchHeadset();
        QualerexVideoMeeting.getInstance().exitMeeting();
        QualerexVideoMgr.getInstance().logout();
        // The one-second prompt refresh and any other pending UI work end with the screen.
        mMainHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both down and up, so it never closes the call; leaving goes through
        // the hang-up button or a call event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    // The peer view shows the last non-self user in getWatchableVideos; with no such user it keeps
    // what it showed before. Video ID -1 is passed for both views.
    final void updateWatchVideos() {
        ArrayList<UsrVideoId> videos = QualerexVideoMeeting.getInstance().getWatchableVideos();
        String userID2Watch = null;
        String selfUserID = QualerexVideoMeeting.getInstance().getMyUserID();
        for (UsrVideoId video : videos) {
            if (video.userId.equals(selfUserID)) {
                continue;
            }
            userID2Watch = video.userId;
        }

        mSelfGLSV.setUsrVideoId(new UsrVideoId(selfUserID, (short) -1));
        if (!TextUtils.isEmpty(userID2Watch)) {
            mPeerGLSV.setUsrVideoId(new UsrVideoId(userID2Watch, (short) -1));
        }
    }

    // Status is read at once but the button change is posted; the switch button is refreshed in
    // both cases.
    final void updateCameraBtn() {
        String self = QualerexVideoMeeting.getInstance().getMyUserID();
        VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(self);
        if ((status == VSTATUS.VOPEN) || (status == VSTATUS.VOPENING)) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 打开
                    mCameraBtn.setSelected(true);
                }
            });

        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraBtn.setSelected(false);
                }
            });

        }
        updateCameraSwitchBtn();
    }

    // Status is read inside the posted runnable, so the button matches the state at the moment it
    // runs.
    final void updateMicBtn() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                String self = QualerexVideoMeeting.getInstance().getMyUserID();
                ASTATUS status = QualerexVideoMeeting.getInstance().getAudioStatus(self);
                if (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING) {
                    mMicBtn.setSelected(true);
                } else {
                    mMicBtn.setSelected(false);
                }
            }
        });

    }

    // Disabled first and enabled again only when the local camera is open or opening and more than
    // one camera exists; with a single camera it stays disabled.
    final void updateCameraSwitchBtn() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraSwitchBtn.setEnabled(false);
                String self = QualerexVideoMeeting.getInstance().getMyUserID();
                VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(self);
                if (status == VSTATUS.VOPEN || status == VSTATUS.VOPENING) {
                    ArrayList<UsrVideoInfo> infos = QualerexVideoMeeting.getInstance().getAllVideoInfo(self);
                    if (infos.size() > 1) {
                        mCameraSwitchBtn.setEnabled(true);
                    }
                }
            }
        });

    }

    // Each run clears any pending MSG_UPDATE_TIME and queues a new one for one second later, and
    // handleMessage calls back here, so the prompt refreshes every second with at most one refresh
    // pending.
    final void updatePromptInfo() {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                mMainHandler.removeMessages(MSG_UPDATE_TIME);
                mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                String peerName = QualerexVideoMeeting.getInstance().getNickName(VideoSDKHelper.getInstance().getPeerUserId());
                String prompt = getString(R.string.meeting_prompt1, peerName);
                long startTime = VideoSDKHelper.getInstance().getEnterTime();
                // Elapsed time is shown only once an enter time is set and is not in the future.
                // For example, 125000 ms gives seconds = 125.
                if (startTime > 0 && startTime < System.currentTimeMillis()) {
                    // The cast applies to the millisecond difference before the division
                    // truncates, so 125999 ms still shows 125 seconds.
                    int seconds = (int) (System.currentTimeMillis() - startTime)
                            / 1000;
                    prompt += getString(R.string.meeting_prompt2,
                            Tools.getTimeStr(seconds));
                }
                mPromptTV.setText(prompt);
            }
        });
    }

    // Starts from the SDK's current config and overwrites the quality range 22 to 36, the
    // VSIZE_SZ_360 size, 12 fps, maxbps and whRate; enterMeetingRslt passes the result to
    // setVideoCfg.
    public VideoCfg getVideoCfg() {
        VideoCfg videoCfg = QualerexVideoMeeting.getInstance().getVideoCfg();
        videoCfg.maxQuality = mVideoMaxQuality;
        videoCfg.minQuality = mVideoMinQuality;
        videoCfg.sizeType = VIDEO_SIZE_TYPE.values()[mVideoSizeIndex];
        SdkLog.d(TAG, "mVideoWHRate:" + mVideoWHRate);
        videoCfg.fps = 12;
        videoCfg.maxbps = -1;
        videoCfg.whRate = mVideoWHRate;

        return videoCfg;
    }

    // Any click restarts the hide timer at 5 seconds, longer than the 3 seconds used on touch. Mic
    // and camera toggle on their current status: open or opening closes, anything else opens, and
    // the buttons then follow through the status callbacks.
    public void onViewClick(View v) {
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTION, 5000);
        if (v.getId() == R.id.btn_hangup) {// 挂电话
            // The dialog only requests the hang-up; hangupCallSuccess exits once the SDK confirms
            // it. With an empty call ID, confirming does nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请等待见证端挂断。若您强制挂断，后续开户流程需重新视频见证。")
                    .setPositiveButton("挂断", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            String callID = VideoSDKHelper.getInstance().getCallId();
                            SdkLog.d(TAG, "【onViewClick】手动挂断：" + callID);
                            if (!TextUtils.isEmpty(callID)) {// 有通话时，挂电话
                                QualerexVideoMgr.getInstance().hangupCall(callID, TAG);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else if (v.getId() == R.id.btn_mic) {// 麦克风
            String self = QualerexVideoMeeting.getInstance().getMyUserID();
            ASTATUS status = QualerexVideoMeeting.getInstance().getAudioStatus(self);
            if (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING) {// 开麦
                QualerexVideoMeeting.getInstance().closeMic(self);
            } else {// 未开麦
                QualerexVideoMeeting.getInstance().openMic(self);
            }
        } else if (v.getId() == R.id.btn_camera) {// 摄像头
            String self = QualerexVideoMeeting.getInstance().getMyUserID();
            VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(self);
            if (status == VSTATUS.VOPEN || status == VSTATUS.VOPENING) {// 开摄像头
                QualerexVideoMeeting.getInstance().closeVideo(self);
            } else {// 未开摄像头
                QualerexVideoMeeting.getInstance().openVideo(self);
            }
        } else if (v.getId() == R.id.btn_switchcamera) {// 切换摄像头
            switchCamera();
        } else if (v.getId() == R.id.btn_setting) {// 视频设置
            mSettingDialog.show();
        }
    }

    // Picks the camera after the current default in getAllVideoInfo order, wrapping to the first.
    // With IDs 1, 2, 3: current 2 gives 3, current 3 ends the loop with no next and keeps 1, and
    // an unknown current also gives 1. With one camera nothing changes.
    private void switchCamera() {
        String self = QualerexVideoMeeting.getInstance().getMyUserID();
        short currVideo = QualerexVideoMeeting.getInstance().getDefaultVideo(self);
        ArrayList<UsrVideoInfo> videos = QualerexVideoMeeting
                .getInstance().getAllVideoInfo(self);
        if (videos.size() > 1) {
            UsrVideoInfo newVideo = videos.get(0);
            boolean foundCurrent = false;
            for (UsrVideoInfo video : videos) {
                if (foundCurrent) {
                    newVideo = video;
                    break;
                }
                if (video.videoID == currVideo) {
                    foundCurrent = true;
                }
            }
            QualerexVideoMeeting.getInstance().setDefaultVideo(newVideo.userId, newVideo.videoID);
        }
    }

    final void watchHeadset() {
        if (mHeadsetReceiver != null) {
            return;
        }
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered after a successful meeting entry; onDestroy removes it through
        // unwatchHeadset.
        registerReceiver(mHeadsetReceiver, intentFilter);
    }

    private void unwatchHeadset() {
        if (null == mHeadsetReceiver) {
            return;
        }
        unregisterReceiver(mHeadsetReceiver);
        mHeadsetReceiver = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showOptionBar();
                break;
            case MotionEvent.ACTION_UP:
                showOptionBar();
                break;
            default:
                break;
        }
        return true;
    }

    private void showOptionBar() {
        SdkLog.d(TAG, "showOptionBar");

        // The hide message is queued before the view is shown, so calling again within 3 seconds
        // pushes the hide back.
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTION, 3000);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOptionsView.setVisibility(View.VISIBLE);
            }
        });

    }

    final void hideOptionBar() {
        SdkLog.d(TAG, "hideOptionBar");

        // Clearing the pending hide message keeps an older auto-hide from firing after this
        // explicit hide.
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOptionsView.setVisibility(View.GONE);
            }
        });
    }

    // Only the server side with an existing mixer, state not MIXER_NULL, sends a layout; it is
    // rebuilt from scratch at RECORD_SIZE on each call.
    final void updateSvrRecContents() {
        if (!VideoSDKHelper.getInstance().isServer()) {
            return;
        }
        if (QualerexVideoMeeting.getInstance().getSvrMixerState() == MIXER_STATE.MIXER_NULL) {
            return;
        }
        ArrayList<MixerCotent> mixerContents = getSvrRecContents(RECORD_SIZE);

        HashMap<String, ArrayList<MixerCotent>> svrRecordContents = new HashMap<String, ArrayList<MixerCotent>>();
        svrRecordContents.put(KEY_SVR_REC_MIXERID, mixerContents);
        QualerexVideoMeeting.getInstance().updateSvrMixerContent(svrRecordContents);
    }

    // The seat video fills the whole frame, the own video sits in a quarter-size inset at the
    // bottom-right, and a timestamp strip sits at the top-left.
    private ArrayList<MixerCotent> getSvrRecContents(Size recSize) {
        ArrayList<UsrVideoId> videos = QualerexVideoMeeting.getInstance().getWatchableVideos();
        String selfUserID = QualerexVideoMeeting.getInstance().getMyUserID();
        String seatUserID = VideoSDKHelper.getInstance().getPeerUserId();

        UsrVideoId selfVideo = null;
        UsrVideoId seatVideo = null;
        // When the seat ID equals the own ID the video is matched as self first, so seatVideo
        // stays null.
        for (UsrVideoId video : videos) {
            if (video.userId.equals(selfUserID)) {
                selfVideo = video;
            } else if (video.userId.equals(seatUserID)) {
                seatVideo = video;
            }
        }
        ArrayList<MixerCotent> mixerContents = new ArrayList<MixerCotent>();
        Rect peerContentRc = new Rect(0, 0, recSize.width, recSize.height);
        Rect selfContentRc;
        MixerCotent mixerVideoContent;
        MixerCotent mixerTime;

        // In landscape 864x480 gives a 216x120 inset at (648,360)-(864,480); in portrait the sides
        // swap to 120x216 at (744,264)-(864,480).
        int width = (recSize.width / 4);
        int height = (recSize.height / 4);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        selfContentRc = new Rect(recSize.width - width, recSize.height - height, recSize.width, recSize.height);

        if (seatVideo != null) {
            mixerVideoContent = MixerCotent.createVideoContent(seatUserID, seatVideo.videoID, peerContentRc);
            mixerVideoContent.bKeepAspectRatio = true;
            mixerContents.add(mixerVideoContent);
        } else {
            // 没有坐席画面时，自己的画面占满整个录制区域
            selfContentRc = peerContentRc;
        }
        // Without an own video the list holds only the seat video, if any, and the timestamp.
        if (selfVideo != null) {
            mixerVideoContent = MixerCotent.createVideoContent(selfUserID, selfVideo.videoID, selfContentRc);
            mixerVideoContent.bKeepAspectRatio = true;
            mixerContents.add(mixerVideoContent);
        }

        CRLog.debug(TAG, "getSvrRecContents " + mixerContents.size());
        // unit is a twelfth of the shorter side, 480 / 12 = 40, so the timestamp covers
        // (0,0)-(320,40).
        int unit = Math.min(recSize.width, recSize.height) / 12;
        mixerTime = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TIMESTAMP, new Rect(0, 0, unit * 8, unit));
        mixerContents.add(mixerTime);

        return mixerContents;
    }
}
