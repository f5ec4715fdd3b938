/*
 * Shows one web-view fragment in the layout's container and connects several native JS API objects
 * to it. onCreate saves the activity in a static field, creates the nav header, then calls init,
 * which builds the fragment's GmuConfig with the start page and registers the APIs.
 * onActivityResult turns a cancelled BAIDU_FACE_REQUEST_CODE result into a JS callback and then
 * passes every result to the SelectDialog singleton.
 */
package com.wellebex.obmbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.widget.IActivityEvent;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.obmbaidu.JSAPI.BaiduJSAPI;
import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.qualerex.JSAPI.QualeRexJSAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ObmActivity extends FragmentActivity
{
	/**
	 * Set in onCreate to the most recently created activity; it is null before the first onCreate.
	 */
	private static ObmActivity	instance;

	public static ObmActivity getInstance()
	{
		return instance;
	}

	private FrameLayout mContent;

	private LightSdkWebViewFragment mWebGMUFragment;
	private NavBarLayout header;
	protected IActivityEvent mIActivityEvent = null;
	public static final int BAIDU_FACE_REQUEST_CODE = 808080;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.hsobm_activity_obmactivity);
		mContent = this.findViewById(R.id.container);
		// The header is created but not added to the layout here; other code reaches it through
		// getHeader.
		header = new NavBarLayout(this);
		init();

	}

	public NavBarLayout getHeader()
	{
		return header;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		return super.onKeyDown(keyCode, event);
	}


	private void init()
	{
		try
		{
			// These values are nested under "inputParams" in the config. containerId tells the
			// fragment which view hosts it, and startPage is the first page it loads.
			JSONObject inputParams = new JSONObject();
			inputParams.put("containerId", mContent.getId());
			inputParams.put("pageid", "example");
			inputParams.put("startPage", "https://www.baidu.com/");
			Bundle bundle = new Bundle();
			bundle.putBoolean("bundle_key_need_cache", false);
			bundle.putBoolean("bundle_key_is_page", false);
			JSONObject configJson = new JSONObject();
			JSONObject value = new JSONObject();
			// The config wrapper holds an empty "config" object before inputParams is added to it.
			configJson.put("config", value);
			GmuConfig config = new GmuConfig(configJson);
			config.setValue("inputParams", inputParams);
			bundle.putParcelable("bundle_key_gmu_config", config);
			// After a rotation or process restore the fragment comes back from the saved state.
			mWebGMUFragment = (LightSdkWebViewFragment) getSupportFragmentManager().findFragmentByTag("example");
			if (mWebGMUFragment == null)
			{
				mWebGMUFragment = new LightSdkWebViewFragment();
				mWebGMUFragment.setArguments(bundle);
			}
			// The page's native APIs hand their results to this fragment's page.
			LightJSAPI lightJSAPI = new LightJSAPI();
			// The APIs are registered again even for a restored fragment, so they point at the
			// current instance.
			lightJSAPI.registered(mWebGMUFragment);
			SelectDialog.getInstance().setLightJSAPI(lightJSAPI);
			BaiduJSAPI.getInstance().registered(mWebGMUFragment);
			// The video witness broadcasts its results from, and opens its call screens over, this activity.
			QualeRexJSAPI.getInstance().registered(this);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Skipping the add for a restored fragment avoids attaching a second copy under the
			// same tag.
			if (!mWebGMUFragment.isAdded())
			{
				transaction.add(mContent.getId(), mWebGMUFragment, "example");
			}
			transaction.show(mWebGMUFragment);
			// Commits even after the state has been saved; in that case the change may be lost on
			// restore.
			transaction.commitAllowingStateLoss();
		}
		catch (JSONException e)
		{
			// On a JSON failure the error is only printed and no fragment is shown.
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		Log.d("tag", "----startActivityForResult-------obmactivity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("tag", "----onActivityResult-------obmactivity");
		if (requestCode == BAIDU_FACE_REQUEST_CODE)
		{
			// A cancelled result makes the JS callback receive code "5" with the cancel text.
			if (resultCode == RESULT_CANCELED)
				BaiduJSAPI.getInstance().callJSFunc("5", "认证取消", "");
		}
		// Every request code is forwarded here, including BAIDU_FACE_REQUEST_CODE.
		SelectDialog.getInstance().handleOnActivityResult(requestCode, resultCode, data);
	}
	
}
