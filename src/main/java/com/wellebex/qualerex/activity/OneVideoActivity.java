/*
 * Runs a video recording screen on top of a meeting session. onCreate enters the meeting named in
 * the intent, and enterMeetingRslt then picks the front camera, opens the microphone and camera,
 * and applies the audio and video settings. RecordClick starts a local mixer that writes an MP4
 * file, along with a one-second Timer that drives the on-screen clock; when the mixer is stopped,
 * its output path comes back through locMixerOutputInfo into videoPath. From there the user can
 * play the file back in a VideoView, record again, or submit it, and the upload result returned by
 * the meeting callback is passed to the JS bridge before handlerFinish closes the activity. The
 * fields recording, videoPath, isPlayed, minute and second are shared by the click handlers, the
 * Timer thread and the SDK callbacks, and the Timer thread writes minute and second while the UI
 * thread reads them.
 */
package com.wellebex.qualerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MIXER_OUTPUT_STATE;
import com.qualerex.cloudroomvideosdk.model.MIXER_OUTPUT_TYPE;
import com.qualerex.cloudroomvideosdk.model.MIXER_STATE;
import com.qualerex.cloudroomvideosdk.model.MIXER_VCONTENT_TYPE;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.MemberInfo;
import com.qualerex.cloudroomvideosdk.model.MixerCfg;
import com.qualerex.cloudroomvideosdk.model.MixerCotent;
import com.qualerex.cloudroomvideosdk.model.MixerOutPutCfg;
import com.qualerex.cloudroomvideosdk.model.MixerOutputInfo;
import com.qualerex.cloudroomvideosdk.model.RecordFileShow;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.wellebex.qualerex.JSAPI.QualeRexJSAPI;
import com.wellebex.qualerex.R;
import com.wellebex.qualerex.common.VideoSDKHelper;
import com.wellebex.qualerex.common.VideoSettingDialog;
import com.wellebex.qualerex.log.SdkLog;
import com.wellebex.qualerex.tools.CRLog;
import com.wellebex.qualerex.tools.UITool;
import com.wellebex.qualerex.util.QualeRexUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 【点对点通话】</br> 功能说明：用于实现点对点通话</br>
 * 
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility",
		"DefaultLocale", "SimpleDateFormat" })
public class OneVideoActivity extends BaseActivity implements Callback,
		OnTouchListener {
	private static final String TAG = "qualerex";

	/**
	 * EN:recorder mode CN:录制模式
	 */
	public enum ServiceMode {
		/**
		 * startLocalRecord uses this mode to pick the mixer layout: LINGUI_REC records only the
		 * camera through getLinguiMixerContents, and the other two modes go through
		 * getSelfHelpMixerContents.
		 */
		REMOTE_REC, LINGUI_REC, SELFHELP_REC
	}

	/**
	 * EN:recorder mode CN:录制模式
	 */
	public static ServiceMode mServiceMode = ServiceMode.SELFHELP_REC;

	// Created in onCreate. Once the meeting is entered it supplies the audio settings through
	// setAudioCfg, and onViewClick shows it for the btn_setting id.
	VideoSettingDialog mSettingDialog = null;
	// Shows the local camera. updateWatchVideos binds it to the user's own video id. It is hidden
	// during playback and after a recording stops, and backRecord and startRecord make it visible
	// again.
	VideoUIView mSelfGLSV = null;

	// getVideoCfg copies these two bounds into the VideoCfg as minQuality and maxQuality.
	private int mVideoMinQuality = 22;
	private int mVideoMaxQuality = 36;

	// An ordinal that getVideoCfg looks up in VIDEO_SIZE_TYPE.values(), so it must stay within the
	// enum's range.
	private int mVideoSizeIndex = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
	// Passed unchanged to VideoCfg.whRate. It is 0 unless changed.
	private int mVideoWHRate = 0;

	// Set to true by notifyCmdData when a result message arrives, which makes notifyCallHungup
	// exit without showing its dialog. exitVideoCall sets it back to false.
	boolean isSuccessBack = false;

	// Message codes for mMainHandler. onViewClick posts MSG_HIDE_OPTION, and handleMessage takes
	// no action for either code.
	private static final int MSG_UPDATE_TIME = 10000;
	private static final int MSG_HIDE_OPTION = 10002;
	private Handler handler = null;
	private int isErrorOut = 1;
	private boolean showNetError = false;

	// Decides what RecordClick does: true stops the recording, false starts one. startRecord sets
	// it as its last step, and stopRecord clears it only once the minimum time has passed.
	// backRecord and the exit dialog also clear it.
	boolean recording = false;// false:停止 true:录制
	// Holds at most one live Timer. startTimer cancels the previous one before scheduling, and
	// both stopTimer and onDestroy cancel it.
	private Timer mRecordTimer = null;
	// The Timer thread increments these counters once a second and recordTickRunnable reads them
	// on the UI thread. timeCount is always recomputed as minute * 60 + second.
	int minute = 0;
	int second = 0;
	int timeCount = 0;
	// An empty string means there is no usable recording. Only locMixerOutputInfo fills it with a
	// real path; startRecord, backRecord and a mixer output error reset it to empty. SubmitClick
	// and BackClick both test it.
	String videoPath = "";// 录制的视频的本地保存路径
	private String videoPhotoPath = "";
	// onCreate overwrites both limits from QualeRexUtils before initView runs, so the 0 and 60
	// defaults apply only until then.
	private int timeMin = 0;// 录制最小时间
	int timeMax = 60;// 录制最大时间
	// Set by setVideoView once playback starts. When it is true, SubmitClick uploads straight away
	// instead of first asking the user to watch the recording.
	private boolean isPlayed = false;// 是否回放过
	// Values of Message.what that the upload callbacks send to handlerFinish.
	private static final int UPLOAD_VIDEO_FAILED = 0;
	private static final int UPLOAD_VIDEO_SUCCESS = 1;
	private boolean isSaveSuccess = false;// 视频是否上传成功

	private LinearLayout video_hushu_layout, bottomRecordFinish,
			bottom_do_prompt;
	LinearLayout virtual_box;// 虚拟盒子的显示与隐藏
	TextView recordTimeText, current_time;// 录制完成与准备页面的录制时间轴
	Button recordButton, submitButton;// 录制完成与准备页面录制按钮
	RelativeLayout video_play_layout;// 回放与上传页面是否显示
	private LinearLayout video_videoview_layout;// 回放的视频View是否显示
	ImageView play;// 播放按钮
	private VideoView video_view;
	private LinearLayout bottom_do_button;

	// Static, so one Toast is shared by every call and instance. A new text replaces the current
	// one instead of queuing a second toast.
	private static Toast toast;

	private TextView recordPromptText;

	// Created by progressDialog when an upload starts, and dismissed by closeProgressDialog once
	// handlerFinish receives the result.
	private ProgressDialog mProgressDialog;// 提交视频时的进度框

	// 录制时显示的当前时间格式
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Handler(Callback) binds to the looper of the thread that constructs the activity and hands
	// each message to this class's handleMessage.
	public Handler mMainHandler = new Handler(this);

	// Returning false lets the Handler's own handleMessage run after this one. Neither message
	// code triggers any work here.
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_TIME:

			break;
		default:
			break;
		}
		return false;
	}

	// Unregisters both callbacks before finish and exitMeeting, so that the events produced by
	// leaving the meeting no longer reach this activity. It also clears isSuccessBack.
	final void exitVideoCall() {
		isSuccessBack = false;
		QualerexVideoMeeting.getInstance()
				.unregisterCallback(mMeetingCallback);
		QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
		finish();
		QualerexVideoMeeting.getInstance().exitMeeting();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.hsobm_qualerex_activity_onevideo);

		handler = new Handler();
		/** 摄像设置dialog */
		mSettingDialog = new VideoSettingDialog(this);

		SdkLog.d(TAG, "【onCreate】getVideoWinType："
				+ QualeRexUtils.getInstance().getVideoWinType());
		// 本地摄像画面
		mSelfGLSV = this.findViewById(R.id.yuv_peer);
		// setVideoSize only writes a log entry.
		setVideoSize();
		// The callbacks are registered before enterMeeting is called, so that enterMeetingRslt
		// reaches this activity.
		QualerexVideoMeeting.getInstance().registerCallback(mMeetingCallback);
		QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);

		// If meetID is missing or 0, no meeting is entered and no progress dialog is shown.
		int meetID = getIntent().getIntExtra("meetID", 0);
		SdkLog.d(TAG, "【onCreate】meetID：" + meetID);
		String password = getIntent().getStringExtra("password");
		if (meetID > 0) {
			VideoSDKHelper.getInstance().enterMeeting(meetID, password);
			// The progress dialog is posted to the handler, so it appears after onCreate returns.
			// enterMeetingRslt hides it.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					showEntering();
				}
			});
		}
		// 音量键控制通话音量
		this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// The decor view's listener is this class's onTouch, which consumes every touch.
		getWindow().getDecorView().setOnTouchListener(this);
		SdkLog.d(TAG, "【onCreate】===3");
		timeMax = QualeRexUtils.getInstance().getMaxRecordTime();// 获取审核员设置的最大录制时间
		timeMin = QualeRexUtils.getInstance().getMinRecordTime();// 获取审核员设置的最小录制时间

		// initView must run after timeMax is loaded, because the prompt text includes it: with
		// timeMax 30, the text names 30 seconds.
		initView();

	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		// Looks up the views, fills in the prompt texts, and attaches one click listener per
		// button.
		recordPromptText = findViewById(R.id.video_luzhi_prompt_mess);
		ImageView cancel = findViewById(R.id.cancel);
		bottom_do_prompt = findViewById(R.id.bottom_do_prompt);
		Button ready_but = findViewById(R.id.ready_but);
		virtual_box = findViewById(R.id.virtual_box);
		video_hushu_layout = findViewById(R.id.video_hushu_layout);
		TextView state_content = findViewById(R.id.state_content);
		TextView state_content_prompt = findViewById(R.id.state_content_prompt);
		current_time = findViewById(R.id.current_time);
		bottom_do_button = findViewById(R.id.bottom_do_button);
		recordButton = findViewById(R.id.luzhi);
		submitButton = findViewById(R.id.sure);
		bottomRecordFinish = findViewById(R.id.bottom_do_luzhifinish);
		Button recordFinishButton = findViewById(R.id.luzhi_finish);
		recordTimeText = findViewById(R.id.video_luzhi_time);
		video_play_layout = findViewById(R.id.video_play_layout);
		video_videoview_layout = findViewById(R.id.video_videoview_layout);
		video_view = findViewById(R.id.video_view);
		play = findViewById(R.id.play);

		// 显示录制提示与需朗读的声明内容
		state_content_prompt.setText("点击\"开始录制\"按钮后,在" + timeMax + "秒内朗读以下文字:");
		state_content.setText(QualeRexUtils.getInstance().getStateContent());

		// recordButton and luzhi_finish both get a RecordClick, so either button toggles recording
		// through the recording flag.
		cancel.setOnClickListener(new BackClick());
		ready_but.setOnClickListener(new ReadyClick());
		recordButton.setOnClickListener(new RecordClick());
		submitButton.setOnClickListener(new SubmitClick());// 确定上传
		recordFinishButton.setOnClickListener(new RecordClick());
		play.setOnClickListener(new PlayClick());

		SdkLog.d("tag", "初始化页面结束");
	}

	/**
	 * 按视频比例设置摄像View的大小
	 */
	private void setBottomVideoViewSize() {
		SdkLog.d(TAG, "【setBottomVideoViewSize】");

		// The view is 160 dp wide, and its height depends on the proportion type: "1" gives 16:9,
		// "3" gives 4:3, and "2" or any other value gives a square. At density 2.0 the width is
		// 320 px, so type "1" gives a height of 320*16/9 = 568 and type "3" gives 426.
		int width = dip2px(this, 160);
		int height = width;

		String videoProportionType = QualeRexUtils.getInstance()
				.getVideoProportionType();
		SdkLog.d("tag", "videoProportionType;" + videoProportionType);
		if (videoProportionType.equals("1")) {
			height = width * 16 / 9;
		} else if (videoProportionType.equals("2")) {
			height = width;// 1:1
		} else if (videoProportionType.equals("3")) {
			height = width * 4 / 3;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSelfGLSV
				.getLayoutParams();
		params.height = height;
		params.width = width;

		SdkLog.d(TAG,
				"videoWinType;" + QualeRexUtils.getInstance().getVideoWinType());

		mSelfGLSV.setLayoutParams(params);
		mSelfGLSV.setZOrderMediaOverlay(true);

	}

	/** dip 转为 px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 is
		// 17.5, which becomes 18.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void setVideoSize() {
		SdkLog.d(TAG, "【setVideoSize】");
	}

	// Shows a blocking progress dialog with the entering text until enterMeetingRslt hides it.
	final void showEntering() {
		UITool.showProgressDialog(this, getString(R.string.entering));
	}

	@Override
	protected void onDestroy() {
		// Cancels a running recording timer, releases the headset receiver if one was registered,
		// leaves the meeting and logs out of the manager.
		super.onDestroy();
		// Without this cancel, the Timer thread would keep posting recordTickRunnable after the
		// activity is destroyed.
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
		}

		QualerexVideoMeeting.getInstance()
				.unregisterCallback(mMeetingCallback);
		QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);

		// unwatchHeadset returns early when no receiver was registered, for example when the
		// meeting was never entered.
		unwatchHeadset();
		QualerexVideoMeeting.getInstance().exitMeeting();
		QualerexVideoMgr.getInstance().logout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on both key down and key up, so leaving the screen goes through
		// the cancel button's dialog or through the meeting, call and upload callbacks.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	final void updateWatchVideos() {
		// Sorts the watchable videos into two slots: the user's own video goes to slot 0, and the
		// first video from any other user goes to slot 1. Only slot 0 is bound to mSelfGLSV, and
		// if the user's own video is not watchable, null is passed.
		SdkLog.d(TAG, "【updateWatchVideos】");

		ArrayList<UsrVideoId> videos = QualerexVideoMeeting.getInstance()
				.getWatchableVideos();
		String myUserId = QualerexVideoMeeting.getInstance().getMyUserID();

		UsrVideoId[] videoIds = new UsrVideoId[] { null, null };
		for (UsrVideoId vid : videos) {
			if (vid.userId.equals(myUserId))
				videoIds[0] = vid;
			else if (videoIds[1] == null)
				videoIds[1] = vid;
		}

		mSelfGLSV.setUsrVideoId(videoIds[0]);

	}

	public VideoCfg getVideoCfg() {
		// Starts from the SDK's current VideoCfg and overrides the quality bounds, the size type,
		// 12 fps, maxbps -1 and whRate. enterMeetingRslt applies the result with setVideoCfg.
		SdkLog.d(TAG, "【getVideoCfg】");
		VideoCfg vcfg = QualerexVideoMeeting.getInstance().getVideoCfg();
		vcfg.maxQuality = mVideoMaxQuality;
		vcfg.minQuality = mVideoMinQuality;
		vcfg.sizeType = VIDEO_SIZE_TYPE.values()[mVideoSizeIndex];
		SdkLog.d("tag", "mVideoWHRate:" + mVideoWHRate);
		vcfg.fps = 12;
		vcfg.maxbps = -1;
		vcfg.whRate = mVideoWHRate;
		return vcfg;
	}

	public void onViewClick(View v) {
		// Every click first removes any pending MSG_HIDE_OPTION and reposts it 5000 ms later, so
		// only the delay from the latest click remains.
		mMainHandler.removeMessages(MSG_HIDE_OPTION);
		mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTION, 5 * 1000);
		if (v.getId() == R.id.btn_hangup) {

			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"请等待见证端挂断。若您强制挂断，后续开户流程需重新视频见证。")
					.setPositiveButton("挂断",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String id = VideoSDKHelper.getInstance()
											.getCallId();
									SdkLog.d(TAG, "【onViewClick】手动挂断：" + id);
									// The hang-up request is sent only when a call id is known. On
									// success, hangupCallSuccess reports to JS and exits the call.
									if (!TextUtils.isEmpty(id))
										QualerexVideoMgr.getInstance()
												.hangupCall(id, "qualerex");
								}
							}).setNegativeButton("取消", null).show();

		} else if (v.getId() == R.id.btn_mic) {
			String uid = QualerexVideoMeeting.getInstance().getMyUserID();
			ASTATUS status = QualerexVideoMeeting.getInstance()
					.getAudioStatus(uid);
			// A status of open or opening closes the microphone, and any other status opens it.
			// The camera branch below follows the same rule with VSTATUS.
			if (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING)
				QualerexVideoMeeting.getInstance().closeMic(uid);
			else
				QualerexVideoMeeting.getInstance().openMic(uid);
		} else if (v.getId() == R.id.btn_camera) {
			String uid = QualerexVideoMeeting.getInstance().getMyUserID();
			VSTATUS status = QualerexVideoMeeting.getInstance()
					.getVideoStatus(uid);
			if (status == VSTATUS.VOPEN || status == VSTATUS.VOPENING)
				QualerexVideoMeeting.getInstance().closeVideo(uid);
			else
				QualerexVideoMeeting.getInstance().openVideo(uid);
		} else if (v.getId() == R.id.btn_switchcamera) {
			switchCamera();
		} else if (v.getId() == R.id.btn_setting) {
			mSettingDialog.show();
		}
	}

	private void switchCamera() {
		// Picks the camera to switch to by walking the list. After the current default is found,
		// each later entry overwrites switchTo, so the result is the last entry after the current
		// one; if the current default is last or not listed, the first entry is used. With two
		// cameras this simply alternates between them. With fewer than two cameras nothing
		// changes.
		SdkLog.d(TAG, "【switchCamera】");
		String myUserID = QualerexVideoMeeting.getInstance().getMyUserID();
		short defaultVid = QualerexVideoMeeting.getInstance().getDefaultVideo(
				myUserID);
		ArrayList<UsrVideoInfo> videoInfos = QualerexVideoMeeting
				.getInstance().getAllVideoInfo(myUserID);
		if (videoInfos.size() > 1) {
			UsrVideoInfo switchTo = videoInfos.get(0);
			boolean foundCurrent = false;
			for (UsrVideoInfo vi : videoInfos) {
				if (foundCurrent) {
					switchTo = vi;
					continue;
				}
				if (vi.videoID == defaultVid) {
					foundCurrent = true;
				}
			}
			QualerexVideoMeeting.getInstance().setDefaultVideo(
					switchTo.userId, switchTo.videoID);
		}
	}

	// Meeting events for this screen. They are registered in onCreate and removed in exitVideoCall
	// and onDestroy.
	private CRMeetingCallback mMeetingCallback = new CRMeetingCallback() {
		@Override
		public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
			// If entering fails, the user sees a toast, the call is hung up and the screen exits.
			// If it succeeds, the meeting is set up in order: volume stream, headset watch, front
			// camera, microphone, camera, audio and video settings, speaker route, and then the
			// invitation.
			SdkLog.d(TAG, "【enterMeetingRslt】进入房间:" + err);
			UITool.hideProgressDialog(OneVideoActivity.this);
			if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
				VideoSDKHelper.getInstance().showToast(R.string.enter_fail, err);
				String id = VideoSDKHelper.getInstance().getCallId();
				QualerexVideoMgr.getInstance().hangupCall(id, "qualerex");
				exitVideoCall();
				return;
			}
			OneVideoActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			watchHeadset();
			VideoSDKHelper.getInstance().showToast(R.string.enter_success);

			// 设置前置摄像头为默认摄像头
			String uid = QualerexVideoMeeting.getInstance().getMyUserID();
			ArrayList<UsrVideoInfo> infos = QualerexVideoMeeting
					.getInstance().getAllVideoInfo(uid);
			SdkLog.d(TAG, "【enterMeetingRslt】摄像头个数：" + infos.size());
			// The first camera whose name contains "FRONT" becomes the default. If no name
			// matches, the SDK's default camera stays in place.
			for (UsrVideoInfo info : infos) {
				if (info.videoName.contains("FRONT")) {
					SdkLog.d(TAG, "【enterMeetingRslt】设置默认摄像头："
							+ info.videoName + "--" + uid + "--"
							+ info.videoID);
					QualerexVideoMeeting.getInstance().setDefaultVideo(uid,
							info.videoID);
					break;
				}
			}

			// 打开麦克风
			QualerexVideoMeeting.getInstance().openMic(uid);

			// 打开摄像头
			QualerexVideoMeeting.getInstance().openVideo(uid);

			mSettingDialog.setAudioCfg();
			QualerexVideoMeeting.getInstance().setVideoCfg(getVideoCfg());
			// Sets the initial audio route: speaker unless a wired headset is plugged in. Later
			// plug events are handled by HeadsetReceiver.
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			boolean toSpeaker = !am.isWiredHeadsetOn();
			QualerexVideoMeeting.getInstance().setSpeakerOut(toSpeaker);
			// 多方通话
			if (!"jj".equals(VideoSDKHelper.getInstance()
					.getLoginUserID())) {
				MeetInfo mi = new MeetInfo();
				mi.ID = getIntent().getIntExtra("meetID", 0);
				mi.pswd = getIntent().getStringExtra("password");
				QualerexVideoMgr.getInstance().callMoreParty("jj", mi, "qualerex","qualerex");
			}
		}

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
		public void micEnergyUpdate(String userId, int oldLevel, int newLevel) {
			SdkLog.d("tag", "【micEnergyUpdate】" + newLevel);
		}

		@Override
		public void audioDevChanged() {
			super.audioDevChanged();
			SdkLog.d(TAG, "【audioDevChanged】");
		}

		@Override
		public void audioStatusChanged(String userId, ASTATUS oldStatus,
				ASTATUS newStatus) {
			SdkLog.d(TAG, "【audioStatusChanged】");
		}

		@Override
		public void defVideoChanged(String userId, short videoId) {
			// Events for users other than the user or the peer are ignored, and so is a null user
			// id. For a matching user, the view binding and the server mixer layout are rebuilt.
			SdkLog.d(TAG, "【defVideoChanged】");
			String myId = QualerexVideoMeeting.getInstance().getMyUserID();
			String peerId = VideoSDKHelper.getInstance().getPeerUserId();
			if (userId == null)
				return;
			if (userId.equals(peerId) || userId.equals(myId)) {
				updateWatchVideos();
				updateSvrRecContents();
			}
		}

		@Override
		public void openVideoRslt(String deviceId, boolean isSuccess) {
			super.openVideoRslt(deviceId, isSuccess);
			SdkLog.d(TAG, "【openVideoRslt】");
		}

		@Override
		public void userEnterMeeting(String userId) {
			// Rebinds the local view whenever anyone joins.
			SdkLog.d(TAG, "【userEnterMeeting】");
			updateWatchVideos();
		}

		@Override
		public void userLeftMeeting(String userId) {
			SdkLog.d(TAG, "【userLeftMeeting】");
			// When the departing user is the peer, the peer id moves to another member who is not
			// the user. The loop keeps the last such member in getAllMembers order, and if no such
			// member exists, the old peer id stays.
			String peerId = VideoSDKHelper.getInstance().getPeerUserId();
			String myId = QualerexVideoMeeting.getInstance().getMyUserID();
			if (userId.equals(peerId)) {
				ArrayList<MemberInfo> memList = QualerexVideoMeeting
						.getInstance().getAllMembers();
				for (MemberInfo mem : memList) {
					if (!myId.equals(mem.userId)) {
						VideoSDKHelper.getInstance().setPeerUserId(
								mem.userId);
					}
				}
			}
			updateWatchVideos();
		}

		@Override
		public void videoDevChanged(String deviceId) {
			SdkLog.d(TAG, "【videoDevChanged】");
		}

		@Override
		public void videoStatusChanged(String userId, VSTATUS oldStatus,
				VSTATUS newStatus) {
			// Uses the same filter and refresh as defVideoChanged.
			SdkLog.d(TAG, "【videoStatusChanged】");
			String myId = QualerexVideoMeeting.getInstance().getMyUserID();
			String peerId = VideoSDKHelper.getInstance().getPeerUserId();
			if (userId == null)
				return;
			if (userId.equals(peerId) || userId.equals(myId)) {
				updateWatchVideos();
				updateSvrRecContents();
			}
		}

		@Override
		public void svrMixerOutputInfo(MixerOutputInfo info) {
			// Only logs the output state and the number of record files the SDK currently lists.
			SdkLog.d(TAG, "【svrMixerOutputInfo】" + info.state + " err:"
					+ info.errCode);
			SdkLog.d(TAG, "【svrMixerStateChanged】云屋录制文件："
					+ QualerexVideoMeeting.getInstance().getAllRecordFiles()
							.size());
		}

		@Override
		public void svrMixerStateChanged(String mixerId, MIXER_STATE state,
				CRVIDEOSDK_ERR_DEF errCode) {
			// Only logs when isServer() is true.
			if (!VideoSDKHelper.getInstance().isServer())
				return;
			SdkLog.d(TAG, "【svrMixerStateChanged】" + state + " err:" + errCode);
		}

		@Override
		public void locMixerOutputInfo(String mixerId, String outputParams,
				MixerOutputInfo info) {
			// On an output error, videoPath is cleared so that SubmitClick refuses to upload and
			// BackClick uses its "not finished" message, and the user is asked to record again.
			// For any other state, outputParams is taken as the local file path.
			SdkLog.d(TAG, "【locMixerOutputInfo】" + outputParams);
			if (info.state == MIXER_OUTPUT_STATE.OUTPUT_ERR) {
				SdkLog.d(TAG, "【locMixerOutputInfo】录像文件出错:" + outputParams);
				videoPath = "";
				new AlertDialog.Builder(OneVideoActivity.this)
						.setTitle("提示")
						.setMessage("视频录制失败,请重新录制.")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			} else {
				SdkLog.d(TAG, "【locMixerOutputInfo】录像文件成功:" + outputParams);
				videoPath = outputParams;
			}
			super.locMixerOutputInfo(mixerId, outputParams, info);
		}

		@Override
		public void locMixerStateChanged(String mixerId, MIXER_STATE state) {
			// Passes the event to super and logs it.
			super.locMixerStateChanged(mixerId, state);
			SdkLog.d(TAG, "【locMixerStateChanged】" + state);
		}

		@Override
		public void uploadRecordFileSuccess(String path, String url) {
			// Sends the uploaded URL to the JS bridge with code "8". Posting to handlerFinish
			// moves the dialog close and the finish onto that handler's thread.
			super.uploadRecordFileSuccess(path, url);
			SdkLog.d(TAG, "【上传成功】");
			QualeRexJSAPI.getInstance().callJSFunc("8", url, 4);
			Message msg = new Message();
			msg.what = UPLOAD_VIDEO_SUCCESS;
			handlerFinish.sendMessage(msg);
		}

		@Override
		public void uploadRecordFileErr(String path, int errCode) {
			// Reports the failure to the JS bridge with code "0" and lets handlerFinish close the
			// dialog, show a toast and finish.
			super.uploadRecordFileErr(path, errCode);
			SdkLog.d(TAG, "【上传失败】");
			QualeRexJSAPI.getInstance().callJSFunc("0", "视频上传失败", 4);
			Message msg = new Message();
			msg.what = UPLOAD_VIDEO_FAILED;
			handlerFinish.sendMessage(msg);
		}
	};
	// Call-level events. They are registered and unregistered together with mMeetingCallback.
	private CRMgrCallback mMgrCallback = new CRMgrCallback() {

		@Override
		public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF err,
				String cookie) {
			super.hangupCallFail(callId, err, cookie);
		}

		@Override
		public void hangupCallSuccess(String callId, String cookie) {
			SdkLog.d("tag", "【hangupCallSuccess】挂断成功：" + callId);
			QualeRexUtils.callJSFunc("4", "", 0);
			exitVideoCall();
		}

		@Override
		public void notifyCallHungup(String callId, String useExtDat) {
			// If no result message has arrived yet, code "4" is sent to JS and a dialog is shown,
			// and either button exits. Once a result has arrived, the screen exits straight away.
			SdkLog.d("tag", "【notifyCallHungup】：" + callId);
			if (!isSuccessBack) {
				QualeRexUtils.callJSFunc("4", "", 0);
				UITool.showMessageDialog(OneVideoActivity.this,
						getString(R.string.call_hanguped),
						new UITool.ConfirmDialogCallback() {
							@Override
							public void onOk() {
								exitVideoCall();
							}

							@Override
							public void onCancel() {
								exitVideoCall();
							}
						});
			} else {
				exitVideoCall();
			}
		}

		@Override
		public void callMorePartyRslt(String inviteId, CRVIDEOSDK_ERR_DEF err,
				String cookie) {
			super.callMorePartyRslt(inviteId, err, cookie);
		}

		@Override
		public void notifyCallMorePartyStatus(String inviteId, INVITE_STATUS status) {
			super.notifyCallMorePartyStatus(inviteId, status);
		}

		@Override
		public void notifyCmdData(String userId, String data) {
			super.notifyCmdData(userId, data);
			isSuccessBack = true;
			SdkLog.d("tag", "【notifyCmdData】############结果消息##############"
					+ userId + "--" + data);
			CRLog.debug(TAG, "notifyCmdData");
			if (data != null) {
				/**
				 * EN:Judging results CN:判断结果
				 */
				if (data.equals("1")) {
					QualeRexUtils.callJSFunc("1", "见证通过", 4);
					SdkLog.d(TAG, "############见证通过##############");
				} else if (data.equals("2")) {
					QualeRexUtils.callJSFunc("4", "坐席主动断开连接",
							0);
					SdkLog.d(TAG, "############坐席主动断开连接##############");
				} else {
					QualeRexUtils.callJSFunc("2", data, 6);
					SdkLog.d(TAG, "############见证不通过##############" + data);
				}

			}

		}

		@Override
		public void notifyBufferData(String userId, String data) {

		}
	};

	// Non-null exactly while the receiver is registered. watchHeadset and unwatchHeadset both rely
	// on this.
	private HeadsetReceiver mHeadsetReceiver = null;

	// The null check makes repeat calls register only once.
	final void watchHeadset() {
		SdkLog.d(TAG, "【watchHeadset】");
		if (mHeadsetReceiver != null)
			return;
		mHeadsetReceiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(mHeadsetReceiver, filter);
	}

	private void unwatchHeadset() {
		SdkLog.d(TAG, "【unwatchHeadset】");
		if (mHeadsetReceiver == null)
			return;
		unregisterReceiver(mHeadsetReceiver);
		mHeadsetReceiver = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		return true;
	}

	// 录制大小
	private static final Size RECORD_SIZE = new Size(864, 480);
	// Built once when the class loads, from the external storage root. startLocalRecord uses it as
	// the prefix of the output file name.
	private static final String FILE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/wellebex_file/RecordDemo/";
	// The same key must be used for createLocMixer, addLocMixerOutput and destroyLocMixer. The
	// server key likewise ties startSvrMixer to updateSvrMixerContent.
	private static final String KEY_REC_MIXERID = "KEY_REC_MIXERID";// 本地录制混流id
	private static final String KEY_SVR_REC_MIXERID = "KEY_SVR_REC_MIXERID";// 云屋录制混流id
	// The picture id that getSelfHelpMixerContents uses when bStatement is true.
	private static final String STATEMENT_RES_ID = "statement";
	// Set only after createLocMixer and addLocMixerOutput both succeed. On either failure they
	// keep their earlier values.
	private MixerCfg mMixerCfg = null;// 本地录制的配置信息
	private MixerOutPutCfg mMixerOutPutCfg = null;// 本地录制输出文件配置信息

	// 拖动小窗口，限制在屏幕范围内
	private OnTouchListener mTouchListener = new OnTouchListener() {
		// The last raw screen coordinates, updated after each move so that dx and dy measure only
		// the step since the previous event.
		private int lastX;
		private int lastY;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction()) {
			// 手指在屏幕上按下
			case MotionEvent.ACTION_DOWN:
				lastX = (int) e.getRawX();
				lastY = (int) e.getRawY();
				break;
			// 手指在屏幕上移动
			case MotionEvent.ACTION_MOVE:
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int maxWidth = dm.widthPixels;
				int maxHeight = dm.heightPixels;
				// 偏移量
				int dx = (int) e.getRawX() - lastX;
				int dy = (int) e.getRawY() - lastY;
				int l = v.getLeft() + dx;
				int t = v.getTop() + dy;
				int r = v.getRight() + dx;
				int b = v.getBottom() + dy;
				// 下面判断移动是否超出屏幕
				if (l < 0) {
					l = 0;
					r = l + v.getWidth();
				}
				if (r > maxWidth) {
					r = maxWidth;
					l = r - v.getWidth();
				}
				if (t < 0) {
					t = 0;
					b = t + v.getHeight();
				}
				if (b > maxHeight) {
					b = maxHeight;
					t = b - v.getHeight();
				}
				v.layout(l, t, r, b);
				lastX = (int) e.getRawX();
				lastY = (int) e.getRawY();
				break;
			default:
				break;
			}
			return true;
		}
	};

	// Routes audio by headset plug state: state 1 turns the speaker off, and any other value,
	// including 0, turns it on. A broadcast without a state extra changes nothing.
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CRLog.debug(TAG, "HeadsetReceiver : " + intent.getAction());
			if (intent.hasExtra("state")) {
				int state = intent.getIntExtra("state", 0);
				CRLog.debug(TAG, "HeadsetReceiver state:" + state);
				boolean toSpeaker = (state != 1);
				QualerexVideoMeeting.getInstance().setSpeakerOut(toSpeaker);
			}
		}
	}

	final void updateSvrRecContents() {
		// Acts only when isServer() is true and a server mixer exists. It then replaces the layout
		// of the KEY_SVR_REC_MIXERID mixer with the current videos.
		if (!VideoSDKHelper.getInstance().isServer())
			return;
		if (QualerexVideoMeeting.getInstance().getSvrMixerState() == MIXER_STATE.MIXER_NULL)
			return;
		ArrayList<MixerCotent> svrRecContents = getSvrRecContents(RECORD_SIZE);
		HashMap<String, ArrayList<MixerCotent>> svrRecordContents = new HashMap<String, ArrayList<MixerCotent>>();
		svrRecordContents.put(KEY_SVR_REC_MIXERID, svrRecContents);
		QualerexVideoMeeting.getInstance().updateSvrMixerContent(svrRecordContents);
	}

	private ArrayList<MixerCotent> getSvrRecContents(Size mixVideoSize) {
		// Takes the user's own video and the peer's video from the watchable list. Other users are
		// ignored, and if a user has several entries, the last one wins.
		ArrayList<UsrVideoId> remoteVideos = QualerexVideoMeeting
				.getInstance().getWatchableVideos();
		String myId = QualerexVideoMeeting.getInstance().getMyUserID();
		String peerId = VideoSDKHelper.getInstance().getPeerUserId();
		UsrVideoId selfVideoId = null;
		UsrVideoId remoteVideoId = null;
		for (UsrVideoId vid : remoteVideos) {
			if (vid.userId.equals(myId)) {
				selfVideoId = vid;
			} else if (vid.userId.equals(peerId)) {
				remoteVideoId = vid;
			}
		}

		ArrayList<MixerCotent> mixerContents = new ArrayList<MixerCotent>();

		Rect selfRect;
		/* 有对方画面时对方全屏、自己在右下角，否则自己全屏 */
		int selfWidth, selfHeight, otherWidth, otherHeight;
		int w = mixVideoSize.width;
		int h = mixVideoSize.height;
		// The inset is a quarter of the frame in each direction and swaps its width and height in
		// portrait. At 864x480 that gives 216x120 in landscape and 120x216 in portrait.
		otherWidth = w / 4;
		otherHeight = h / 4;
		selfWidth = otherWidth;
		selfHeight = otherHeight;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			selfWidth = otherHeight;
			selfHeight = otherWidth;
		}
		Rect otherRect = new Rect(0, 0, w, h);
		selfRect = new Rect(0, 0, w, h);

		// With a peer video, the peer fills the frame and the user moves to the bottom-right
		// corner: in portrait at 864x480 that is Rect(744, 264, 864, 480). Without a peer, the
		// user fills the frame.
		if (remoteVideoId != null) {
			MixerCotent mc = MixerCotent.createVideoContent(peerId,
					remoteVideoId.videoID, otherRect);
			mc.bKeepAspectRatio = true;
			mixerContents.add(mc);
			selfRect = new Rect(w - selfWidth, h - selfHeight, w, h);
		}
		if (selfVideoId != null) {
			MixerCotent mc = MixerCotent.createVideoContent(myId,
					selfVideoId.videoID, selfRect);
			mc.bKeepAspectRatio = true;
			mixerContents.add(mc);
		}

		CRLog.debug(TAG, "getSvrRecContents " + mixerContents.size());

		// The timestamp band is one twelfth of the shorter side in height and eight times that in
		// width. At 864x480 that is 480/12 = 40, giving Rect(0, 0, 320, 40).
		int textsize = w > h ? h : w;
		textsize = textsize / 12;
		MixerCotent mc = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TIMESTAMP,
				new Rect(0, 0, textsize * 8, textsize));
		mixerContents.add(mc);

		return mixerContents;
	}

	/**
	 * 播放视频
	 */
	final void playVideo() {
		// Does nothing while videoPath is empty. Otherwise it hides the camera view and the play
		// button and shows the playback area.
		if (!videoPath.equals("")) {
			SdkLog.d("tag", "【play】开始播放：" + videoPath);
			mSelfGLSV.setVisibility(View.INVISIBLE);
			video_videoview_layout.setVisibility(View.VISIBLE);
			play.setVisibility(View.INVISIBLE);

			setVideoView();
		}
	}

	private void setVideoView() {
		/** 设置播放视频的路径 */
		video_view.setVideoPath(videoPath);
		// A new MediaController is attached on every playback. The completion listener shows the
		// play button again so the user can replay.
		MediaController mediaController = new MediaController(OneVideoActivity.this);
		video_view.setMediaController(mediaController);
		video_view.requestFocus();
		mediaController.setVisibility(View.VISIBLE);
		video_view.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				play.setVisibility(View.VISIBLE);
			}
		});
		video_view.start();// 开始播放视频
		// isPlayed is set as soon as playback starts, so a playback that was started but not
		// watched to the end still counts.
		isPlayed = true;
	}

	/**
	 * 停止播放视频
	 */
	final void stopPlayVideo() {
		// Uses pause, so the position is kept. Any exception is only logged.
		try {
			if (video_view != null) {
				if (play != null) {

					video_view.pause();

					play.setVisibility(View.VISIBLE);

				}

			}
		} catch (Exception e) {
			SdkLog.d("tag", "停止播放视频出错：" + e.getLocalizedMessage());
		}

	}

	// 上传录像
	final void uploadVideo() {
		// Only the file name is checked, and it must match a file that the SDK lists; otherwise
		// the method returns without a dialog or upload. The server path is "/" + the first ten
		// characters + "/" + the name, and for names built by startLocalRecord those ten
		// characters are the yyyy-MM-dd part.
		File file = new File(videoPath);
		String recordName = file.getName();
		if (!hasRecordFile(recordName))
			return;
		SdkLog.d(TAG, "【开始提交视频】");
		progressDialog(this, "正在提交视频,请稍候...");
		String dir = "/" + recordName.substring(0, 10) + "/" + recordName;
		QualerexVideoMeeting.getInstance().uploadRecordFile(recordName, dir);
	}

	private boolean hasRecordFile(String recFile) {
		// A linear scan for an exact fileName match. It returns false when the list is empty.
		ArrayList<RecordFileShow> files = QualerexVideoMeeting.getInstance()
				.getAllRecordFiles();
		for (RecordFileShow rfs : files) {
			if (recFile.equals(rfs.fileName))
				return true;
		}
		return false;
	}

	/**
	 * 回到录制准备状态
	 */
	final void backRecord() {
		// Returns the screen to the prompt panel, puts a RecordClick back on recordButton in place
		// of ReRecordClick, and clears videoPath, isPlayed and recording. Exceptions are
		// swallowed.
		try {
			stopPlayVideo();
			virtual_box.setVisibility(View.VISIBLE);// 视频虚拟盒子显示

			mSelfGLSV.setVisibility(View.VISIBLE);

			// 录制页面布局改变
			bottom_do_prompt.setVisibility(View.VISIBLE);
			video_hushu_layout.setVisibility(View.GONE);
			bottom_do_button.setVisibility(View.GONE);
			bottomRecordFinish.setVisibility(View.GONE);
			video_play_layout.setVisibility(View.GONE);
			video_videoview_layout.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			recordButton.setText("开始录制");
			recordButton.setTextColor(getResources().getColor(
					R.color.oneVideoWhite));
			recordButton.setBackgroundResource(R.drawable.hsobm_qualerex_buttonbg);
			recordButton.setOnClickListener(new RecordClick());

			// 重置
			recordTimeText.setText("");
			videoPath = "";
			isPlayed = false;
			recording = false;

		} catch (Exception e) {
		}
	}

	/**
	 * 开始录制
	 */
	private void startRecord() {
		// startLocalRecord is called first. Its failures are only logged, so the layout still
		// changes and the timer still starts. recording is set last, so an exception on the way
		// leaves it false.
		try {
			SdkLog.d("tag", "【startRecord】点击开始录制");

			startLocalRecord();

			// 录制页面布局改变
			video_hushu_layout.setVisibility(View.VISIBLE);
			bottomRecordFinish.setVisibility(View.VISIBLE);
			bottom_do_button.setVisibility(View.GONE);
			bottom_do_prompt.setVisibility(View.GONE);
			video_play_layout.setVisibility(View.GONE);
			video_videoview_layout.setVisibility(View.GONE);
			virtual_box.setVisibility(View.VISIBLE);// 视频虚拟盒子显示

			mSelfGLSV.setVisibility(View.VISIBLE);

			recordTimeText.setText("");
			current_time.setVisibility(View.VISIBLE);

			startTimer();
			videoPath = "";

			recordButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			recording = true;
		} catch (Exception e) {
		}
	}

	// 获取录制音视频的配置信息
	private MixerCfg getMixerCfg() {
		SdkLog.d("tag", "【getMixerCfg】获取录制配置信息");
		// The index is the distance between the VSIZE_SZ_480 and VSIZE_SZ_256 ordinals, and it is
		// used for both the recbps and the recsizes arrays. A recbps entry is in kbit/s: an entry
		// of 500 becomes 500000.
		String[] recBitrates = getResources().getStringArray(R.array.recbps);
		int defaultVideoSizeIndex = VIDEO_SIZE_TYPE.VSIZE_SZ_480.ordinal()
				- VIDEO_SIZE_TYPE.VSIZE_SZ_256.ordinal();// 配置文件的录制选项

		// video cfg
		int recordSizeIndex = defaultVideoSizeIndex;
		int videoBitrate = Integer.parseInt(recBitrates[defaultVideoSizeIndex]);

		MixerCfg mc = new MixerCfg();
		mc.frameRate = 12;
		mc.bitRate = videoBitrate * 1000;
		mc.dstResolution = getRecResolution(recordSizeIndex);// 分辨率
		return mc;

	}

	private Size getRecResolution(int defaultVideoSizeIndex) {
		// Parses an entry of the form W*H. The asterisk is escaped because split takes a regex, so
		// an entry 640*480 becomes Size(640, 480).
		String[] recSizes = getResources().getStringArray(R.array.recsizes);
		String[] wh = recSizes[defaultVideoSizeIndex].split("\\*");
		int w = Integer.parseInt(wh[0]);
		int h = Integer.parseInt(wh[1]);
		return new Size(w, h);
	}

	// 开始本地录制
	private void startLocalRecord() {
		SdkLog.d("tag", "【startLocalRecord】开始本地录制");
		// Copies the config into a new MixerCfg and swaps the resolution in portrait, so 640x480
		// becomes 480x640. The output file is FILE_DIR plus a timestamp plus "_Android_" plus the
		// meeting id plus ".mp4".
		MixerCfg cfg = getMixerCfg();
		MixerCfg mc = new MixerCfg();
		mc.defaultQP = cfg.defaultQP;
		mc.frameRate = cfg.frameRate;
		mc.bitRate = cfg.bitRate;
		mc.dstResolution = cfg.dstResolution;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mc.dstResolution = new Size(mc.dstResolution.height,
					mc.dstResolution.width);
		}
		MixerOutPutCfg mop = new MixerOutPutCfg();
		mop.encryptType = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());
		mop.type = MIXER_OUTPUT_TYPE.MIXOT_FILE;
		mop.fileName = String.format("%s%s_Android_%d" + ".mp4", FILE_DIR,
				sdf.format(curDate),
				VideoSDKHelper.getInstance().getCurMeetId());

		ArrayList<MixerCotent> mixerContents = new ArrayList<MixerCotent>();
		if (mServiceMode == ServiceMode.LINGUI_REC) {
			mixerContents.addAll(getLinguiMixerContents(mc));
		} else {
			mixerContents.addAll(getSelfHelpMixerContents(mc, false, false));
		}

		CRVIDEOSDK_ERR_DEF ret = QualerexVideoMeeting.getInstance()
				.createLocMixer(KEY_REC_MIXERID, mc, mixerContents);
		if (ret != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
			CRLog.debug(TAG, "createLocMixer fail");
			return;
		}

		ArrayList<MixerOutPutCfg> outPuts = new ArrayList<MixerOutPutCfg>();
		outPuts.add(mop);
		ret = QualerexVideoMeeting.getInstance().addLocMixerOutput(
				KEY_REC_MIXERID, outPuts);
		if (ret != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
			CRLog.debug(TAG, "addLocMixerOutput fail");
			return;
		}

		mMixerCfg = mc;
		mMixerOutPutCfg = mop;
	}

	// 结束本地录制
	private void stopLocalRecord() {
		SdkLog.d("tag", "【stopLocalRecord】结束本地录制");
		// Destroys the mixer under the same key it was created with. The file path then arrives
		// through locMixerOutputInfo.
		QualerexVideoMeeting.getInstance().destroyLocMixer(KEY_REC_MIXERID);
	}

	/**
	 * 构造自助模式下的本地录制视频内容
	 * 
	 * @param mc
	 *            视频配置类
	 * @param bStatement
	 *            是否增加声明界面
	 * @param bRotate
	 *            未使用
	 * @return 返回一个混流布局列表
	 */
	private ArrayList<MixerCotent> getSelfHelpMixerContents(MixerCfg mc,
			boolean bStatement, boolean bRotate) {
		// Builds three layers: a full-frame background (the statement picture when bStatement is
		// true, otherwise media content), the user's default camera at full frame, and a timestamp
		// band. At 480x640 the band is 480/12 = 40 high and 320 wide.
		String myId = QualerexVideoMeeting.getInstance().getMyUserID();
		int w = mc.dstResolution.width;
		int h = mc.dstResolution.height;
		int selfWidth, selfHeight, otherWidth, otherHeight;
		otherWidth = w / 4;
		otherHeight = h / 4;
		selfWidth = otherWidth;
		selfHeight = otherHeight;

		ArrayList<MixerCotent> mixerContents = new ArrayList<MixerCotent>();
		// 视频渲染区域与自定义图片
		MixerCotent mc1;

		// 是否显示声明界面
		if (bStatement) {
			mc1 = MixerCotent.createPicContent(STATEMENT_RES_ID, new Rect(0, 0,
					w, h));
		} else {
			mc1 = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_MEDIA, new Rect(0,
					0, w, h));
		}

		mc1.bKeepAspectRatio = true;
		mixerContents.add(mc1);
		short vid = QualerexVideoMeeting.getInstance().getDefaultVideo(myId);
		MixerCotent mc2 = MixerCotent.createVideoContent(myId, vid,
				new Rect(0, 0, w, h));
		mc2.bKeepAspectRatio = true;
		mixerContents.add(mc2);

		// 时间戳
		int textsize = w > h ? h : w;
		textsize = textsize / 12;
		MixerCotent mc4 = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TIMESTAMP,
				new Rect(0, 0, textsize * 8, textsize));
		mixerContents.add(mc4);
		CRLog.debug(TAG, "MixerCotents size:" + mixerContents.size());
		return mixerContents;
	}

	// 开始云录制
	private void startSvrRecord() {
		// Starts server recording at RECORD_SIZE. The same "/yyyy-MM-dd/<timestamp>_Android.mp4"
		// path serves as both the file name and the server path, and the file is uploaded while it
		// is being recorded. All three maps share the KEY_SVR_REC_MIXERID key, and the result is
		// only logged.
		SdkLog.d(TAG, "【startSvrRecord】");
		MixerCfg mc = new MixerCfg();
		mc.dstResolution = RECORD_SIZE;
		MixerOutPutCfg mop = new MixerOutPutCfg();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());
		String dirFileName = String.format("%s_Android.mp4",
				sdf.format(curDate));
		String dirName = "/" + dirFileName.substring(0, 10) + "/"
				+ dirFileName;
		mop.type = MIXER_OUTPUT_TYPE.MIXOT_FILE;
		mop.fileName = dirName;
		mop.isUploadOnRecording = true;
		mop.serverPathFileName = dirName;

		ArrayList<MixerCotent> mixerContents = getSvrRecContents(mc.dstResolution);

		HashMap<String, MixerCfg> mixerCfgs = new HashMap<String, MixerCfg>();
		mixerCfgs.put(KEY_SVR_REC_MIXERID, mc);

		HashMap<String, ArrayList<MixerOutPutCfg>> outPutCfgs = new HashMap<String, ArrayList<MixerOutPutCfg>>();
		ArrayList<MixerOutPutCfg> moList = new ArrayList<MixerOutPutCfg>();
		moList.add(mop);
		outPutCfgs.put(KEY_SVR_REC_MIXERID, moList);

		HashMap<String, ArrayList<MixerCotent>> mixerVideos = new HashMap<String, ArrayList<MixerCotent>>();
		mixerVideos.put(KEY_SVR_REC_MIXERID, mixerContents);

		CRVIDEOSDK_ERR_DEF ret = QualerexVideoMeeting.getInstance()
				.startSvrMixer(mixerCfgs, mixerVideos, outPutCfgs);
		if (ret != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
			SdkLog.d(TAG, "【startSvrRecord】启动云端录制失败：" + ret);
			CRLog.debug(TAG, "startSvrMixer fail, errCode:" + ret);
		} else {
			SdkLog.d(TAG, "【startSvrRecord】启动云端录制成功：" + ret);
		}
	}

	private void stopSvrRecord() {
		QualerexVideoMeeting.getInstance().stopSvrRecording();
	}

	private ArrayList<MixerCotent> getLinguiMixerContents(MixerCfg mc) {
		// A single full-frame layer with the user's default camera, with no timestamp.
		ArrayList<MixerCotent> mixerContents = new ArrayList<MixerCotent>();

		int w = mc.dstResolution.width;
		int h = mc.dstResolution.height;

		Rect selfRect = new Rect(0, 0, w, h);

		String myId = QualerexVideoMeeting.getInstance()
				.getMyUserID();
		short vid = QualerexVideoMeeting.getInstance().getDefaultVideo(myId);

		MixerCotent mc1 = MixerCotent.createVideoContent(myId, vid, selfRect);
		mc1.bKeepAspectRatio = true;
		mixerContents.add(mc1);

		CRLog.debug(TAG, "MixerCotents size:" + mixerContents.size());
		return mixerContents;
	}

	public static void showToast(Context context, String str) {
		// Reuses the shared toast, and sets the centre gravity again on every call.
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		} else {
			toast.setText(str);
			toast.setDuration(Toast.LENGTH_LONG);

		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 结束录制
	 */
	final void stopRecord() {
		try {

			// Elapsed seconds, since minute goes up once every 60 ticks: minute 1 and second 5 give
			// 65.
			timeCount = minute * 60 + second;

			// Below the minimum only a toast is shown. The mixer and the timer keep running and
			// recording stays true, so the next tap tries to stop again.
			if (timeCount < timeMin) {
				showToast(getApplicationContext(), "录制时间不能少于" + timeMin +

				"秒");
			} else {

				current_time.setVisibility(View.GONE);
				// Stopping the mixer is what later makes locMixerOutputInfo deliver videoPath.
				stopLocalRecord();

				recordButton.setText("重新录制");
				recordButton.setTextColor(getResources().getColor(
						R.color.oneVideoRed));
				recordButton
						.setBackgroundResource(R.drawable.hsobm_qualerex_buttonbg2);
				// From here the record button restarts through ReRecordClick. backRecord sets it back
				// to RecordClick, while luzhi_finish keeps RecordClick throughout.
				recordButton.setOnClickListener(new ReRecordClick());

				// stopTimer resets minute and second to zero, but timeCount was already computed
				// above.
				stopTimer();

				video_hushu_layout.setVisibility(View.INVISIBLE);
				bottom_do_button.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.VISIBLE);
				bottomRecordFinish.setVisibility(View.GONE);
				recording = false;
				isPlayed = false;
				// Called from RecordClick or recordTickRunnable, this code is already on the UI
				// thread, so runOnUiThread runs the block immediately.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						virtual_box.setVisibility(View.GONE);// 视频虚拟盒子隐藏

						mSelfGLSV.setVisibility(View.GONE);

						video_play_layout.setVisibility(View.VISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.VISIBLE);
					}
				});

			}

		} catch (Exception e) {
		}
	}

	/**
	 * 刷新录制时间显示，超时后结束录制
	 */
	final Runnable recordTickRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				String minuteStr;
				String secondStr;

				// Pads both fields to two digits: minute 1 and second 5 show as "01:05".
				if (minute < 10) {

					minuteStr = "0" + minute;

				} else {

					minuteStr = minute + "";
				}

				if (second < 10) {

					secondStr = "0" + second;

				} else {

					secondStr = second + "";
				}

				String time = minuteStr + ":" + secondStr;

				recordTimeText.setText(Html
						.fromHtml("<font color='#dc4257'>" + time + "</font>"));

				String curTime = sdf.format(System.currentTimeMillis());

				current_time.setText(curTime);

				timeCount = minute * 60 + second;

				// The check uses strictly greater than, so with timeMax 60 the stop happens on the
				// tick that shows 01:01, at 61 seconds.
				if (timeCount > timeMax) {

					stopRecord();
					new AlertDialog.Builder(OneVideoActivity.this)
							.setTitle("提示")
							.setMessage("录制已经超时，是否保留当前录制的视频？")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The negative button throws the recording away
											// through backRecord. The positive button keeps the
											// playback and submit panel.
											backRecord();// 放弃当前录制
										}
									}).show();
				}

			} catch (Exception e) {
			}

		}
	};

	// 开始计时
	private void startTimer() {
		// The counters are reset before scheduling, so the first tick shows 00:01.
		minute = 0;
		second = 0;
		// Any earlier timer is cancelled so that only one task ever advances minute and second.
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		if (mRecordTimer == null) {
			mRecordTimer = new Timer();
			mRecordTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					// Runs on the Timer thread once a second, the first tick 1000 ms after start.
					// When second wraps from 59 to 0, minute goes up by one, and the display is then
					// posted to the UI thread.
					if (second == 59) {

						minute += 1;
						second = 0;

					} else {

						second += 1;

					}

					runOnUiThread(recordTickRunnable);

				}
			}, 1000, 1000);
		}

	}

	private void stopTimer() {

		// Expects a live timer. stopRecord reaches this point only while recording, which
		// startRecord sets after calling startTimer.
		mRecordTimer.cancel();
		mRecordTimer = null;
		minute = 0;
		second = 0;

	}

	class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The message depends on whether a recording path exists. Exiting reports "0" to JS
			// and finishes, and onDestroy then cancels the timer and leaves the meeting.
			SdkLog.d(TAG, "【back】退出录制页面");
			try {

				String msg;
				if (videoPath == null || videoPath.equals("")) {
					msg = "视频录制未完成，是否放弃录制并退出？";
				} else {
					msg = "视频未提交,是否放弃提交并退出？";
				}

				new AlertDialog.Builder(OneVideoActivity.this).setTitle("提示")
						.setMessage(msg).setCancelable(false)
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								recording = false;
								QualeRexJSAPI.getInstance().callJSFunc("0",
										"取消录制视频", 4);
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

			} catch (Exception e) {
			}
		}
	}

	class ReadyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Moves from the prompt panel to the recording panel without starting a recording.
			SdkLog.d(TAG, "【ready】我已放置好头像，继续");
			video_hushu_layout.setVisibility(View.VISIBLE);// 虚拟盒子面板显示
			bottom_do_button.setVisibility(View.VISIBLE);// 底部按钮显示
			bottom_do_prompt.setVisibility(View.GONE);// 底部提示语面板隐藏

		}

	}

	// 重新录制
	class ReRecordClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Available after stopRecord, which installs this listener. backRecord replaces it
			// with RecordClick.
			SdkLog.d(TAG, "【reRecord】重新录制");
			backRecord();
		}
	}

	class RecordClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The same instance type serves both recordButton and luzhi_finish, and the recording
			// flag decides whether to start or stop.
			SdkLog.d(TAG, "【luzhi】录制：" + recording);
			if (recording) {

				stopRecord();
			} else {

				startRecord();
			}

		}
	}

	// 确定上传
	class SubmitClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty path gives a toast. A watched recording is uploaded straight away.
			// Otherwise the user is asked to watch it first or to upload anyway.
			SdkLog.d(TAG, "【sure】提交视频");
			try {

				if (videoPath.equals("")) {

					showToast(OneVideoActivity.this, "视频未录制完成，请先录制视频。");

				} else {

					if (isPlayed) {

						// 停止回放
						stopPlayVideo();
						uploadVideo();

					} else {

						new AlertDialog.Builder(OneVideoActivity.this)
								.setTitle("提示")
								.setMessage(
										"为避免审核被驳回，强烈建议您回放视频之后再上传。并请确认视频中头像完整入镜、规定文字完整朗读。")
								.setCancelable(false)
								.setPositiveButton("回放视频",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Starts playback only. The user then has to tap
												// submit again, and because isPlayed is now true the
												// upload goes straight through.
												playVideo();

											}
										})
								.setNegativeButton("坚持上传",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 停止回放
												stopPlayVideo();
												uploadVideo();

											}
										}).show();

					}

				}

			} catch (Exception e) {
				SdkLog.d(TAG, "视频上传异常");
			}
		}
	}

	// 回放视频
	class PlayClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			SdkLog.d(TAG, "【play】播放");
			playVideo();
		}

	}

	/**
	 * 通知上传结果
	 */
	Handler handlerFinish = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both results close the progress dialog and finish the activity, and a failure also
			// shows a toast. The JS bridge has already been told in the upload callback.
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_VIDEO_SUCCESS: {
				closeProgressDialog();
				finish();
				break;
			}
			case UPLOAD_VIDEO_FAILED: {
				closeProgressDialog();
				Toast.makeText(
						OneVideoActivity.this,
						getString(R.string.upload_video_error_please_retry),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
			}

		}

	};

	public void progressDialog(Activity act, CharSequence message) {

		// The new dialog cannot be cancelled, so the user waits for handlerFinish to close it.
		// Exceptions are only logged.
		try {

			if (mProgressDialog != null) {
				mProgressDialog = null;
			}
			mProgressDialog = new ProgressDialog(act);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		} catch (Exception e) {
			SdkLog.d("tag", "【OneVideoManager progressDialog】error catch:"
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * 关闭载入画面
	 */
	public void closeProgressDialog() {
		// Dismisses the dialog if one exists. The reference is kept, and exceptions are only
		// logged.
		try {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

		} catch (Exception e) {
			SdkLog.d("tag", "【OneVideoManager closeProgressDialog】error catch");
		}

	}
}
