/*
 * Builds a preference-based settings screen. onCreate inflates the set_main preferences, drops
 * entries that param config hides, sets checkbox states from runtime config and attaches click
 * listeners; onResume refreshes the site, activation and trade-lock labels. Checkbox and
 * navigation clicks go through the shared onPreferenceClick, which flips runtime or param config
 * flags or forwards to pages by id. Text size is changed by writing scaledDensity through
 * applyTextScale from a SeekBar dialog, and onDestroy restores the scale captured in onCreate. A
 * data reset wipes configs, caches, the database and app files, then shows a restart notice
 * through the shared FutureTradeDialog singleton.
 */
package com.wellebex.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.wellebex.business.hswidget.DoubleTextViewOnePreference;
import com.wellebex.business.hswidget.DoubleTextViewPreference;
import com.wellebex.business.hswidget.InfoContentPopup;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.CodeFileConfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RequirmentConfig;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.FileUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.setting.R;
import com.wellebex.widget.toast.HsToast;

import java.io.File;
import java.util.List;

/**
 * The activity registers itself as the click listener for the checkboxes and for the help,
 * feedback, problem-collection and about entries, so all of those clicks meet in
 * onPreferenceClick.
 */
public class UserSetActivity extends PreferenceActivity
		implements
			OnPreferenceClickListener {
	/**
	 * Dialog id for the SeekBar text-size dialog built in onCreateDialog. It must differ from
	 * resetDialogId, because onCreateDialog tests the reset id first.
	 */
	protected static final int DIALOG_SET_SYSTEM_TEXT_SIZE = 3;
	private Preference resetDataPreference = null;
	private DoubleTextViewPreference updatePreference = null;
	private Preference resetFluxPreference = null;
	private Preference unusedPreference = null;
	private Preference maSetPreference = null;
	private Preference unusedExtraPreference = null;
	private Preference unusedSparePreference = null;
	/**
	 * Set to 2 again just before showDialog in the reset listener; onCreateDialog compares the
	 * requested id against this field, not against a constant.
	 */
	int resetDialogId = 2;
	protected ImageButton homeBtn;
	protected ImageButton searchBtn;
	protected TextView titleTv;
	protected MySoftKeyBoard mSoftKeyBoard;
	protected MySoftKeyBoard mSoftKeyBoardForEditText;
	private String tradeTimeInterval;
	/**
	 * Read once when the field is initialised. A value of "1" selects the blue checkbox widget
	 * layouts in onCreate, while the back button re-reads the same config key on its own.
	 */
	private String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");

	private ShPrefUtils shPrefUtils;
	/**
	 * Holds the text after the last ':' of the first comma-separated entry from
	 * MacsNetManager.getServerList(), e.g. "host:8443,other:9000" gives "8443". It stays null when
	 * the list is null, and onResume shows it as the site entry's second text.
	 */
	private String serverPort;
	private String activityId;

	/**
	 * Shared by the back and search buttons. Any open soft keyboard is closed first, and only the
	 * back button also finishes the screen.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closeMySoftKeyBoard();

			if (v.getId() == R.id.left_back_button) {
				finish();
			}
		}

	};
	private View textSizeView;

	/**
	 * Text scale in effect when the screen was created, rounded to one decimal. The text-size
	 * dialog derives its starting SeekBar position from it, and onDestroy writes it back when it
	 * is nonzero.
	 */
	float textSize = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom-title feature must be requested before super.onCreate, because
		// PreferenceActivity sets its content there; setFeatureInt below depends on this request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		activityId = getIntent().getStringExtra("activity_id");
		// Rounded with getOnePointDecimal, e.g. a stored scale of 1.26 becomes 1.3.
		textSize = getOnePointDecimal(HsConfiguration.getInstance().getRuntimeConfig().getTextSizeScale());
		String serverString = MacsNetManager.getServerList();
		if(null != serverString){
			String server = serverString.split(",")[0];
			String[] servers = server.split(":");
			serverPort = servers[servers.length-1];
		}
		if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.winner_title_blue);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.winner_title);
		}
		// The custom title layout's title_view is hidden, and title_layout is then forced to 47dp
		// high and full width.
		findViewById(R.id.title_view).setVisibility(View.GONE);
		addPreferencesFromResource(R.layout.set_main);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		ViewGroup.LayoutParams titleParams = titleLayout.getLayoutParams();
		titleParams.height = Tool.dpToPx(47.0F);
		titleParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		titleLayout.setLayoutParams(titleParams);

		// Kept only when source_of_information is true; otherwise it is removed from
		// category_system_setting.
		EditTextPreference textSizePreference = (EditTextPreference) this.findPreference("pref_content_text_size_key");

		boolean isShowInformation = HsConfiguration.getInstance().getParamConfig().getBoolean("source_of_information");
		if (!isShowInformation) {
			PreferenceGroup systemCategory = (PreferenceGroup) this.findPreference("category_system_setting");
			systemCategory.removePreference(textSizePreference);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(UserSetActivity.this);
			String storedTextSize = prefs.getString("pref_content_text_size_key", "16");
			// A negative popup size means InfoContentPopup has no size yet, so it is seeded from
			// the stored string (default "16"). Integer.parseInt throws if that string is not an
			// integer; the dialog's OK button stores values from 50 to 100.
			int popupTextSize = InfoContentPopup.getTextSize();
			if (popupTextSize < 0) {
				InfoContentPopup.setTextSize(Integer.parseInt(storedTextSize));
			}
		}

		CheckBoxPreference box = (CheckBoxPreference) findPreference("trade_success_popupwindow");
		if ("1".equals(themeStyle)) {
			box.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		// Each of these three checkboxes shows the inverse of its runtime flag, so checked means
		// the flag is false. onPreferenceClick flips the flag on every click while the checkbox
		// flips its checked state, which keeps the two opposite.
		box.setChecked(!HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_success_popupwindow"));
		box.setOnPreferenceClickListener(this);
		box = (CheckBoxPreference) findPreference("drawline_chicang");
		if ("1".equals(themeStyle)) {
			box.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		box.setChecked(!HsConfiguration.getInstance().getRuntimeConfig().getBoolean("drawline_chicang"));
		box.setOnPreferenceClickListener(this);

		box = (CheckBoxPreference) findPreference("trade_confirm");

		if ("1".equals(themeStyle)) {
			box.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		box.setChecked(!HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_confirm"));
		box.setOnPreferenceClickListener(this);


		// Unlike the three boxes above, trade_style takes its checked state straight from the
		// preference config, with no inversion. onPreferenceClick has no branch for this key, so
		// its click listener changes no config.
		box = (CheckBoxPreference) findPreference("trade_style");
		if ("1".equals(themeStyle)) {
			box.setWidgetLayoutResource(R.layout.seting_trade_checkbox_blue);
		}
		if (HsConfiguration.getInstance().getPreferenceConfig().getBoolean("trade_style")) {
			box.setChecked(true);
		} else {
			box.setChecked(false);
		}
		box.setOnPreferenceClickListener(this);
		// This listener runs before the new value is applied, so the toast names newValue, the
		// state the click chooses.
		box.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
				if ((Boolean) newValue) {
					Tool.showToast("相对交易已开启,请退出程序,重新进入,以刷新客户端,确保操作正常。");
				} else {
					Tool.showToast("相对交易已关闭");
				}
				return true;
			}
		});

		// Returning false from a click listener lets Preference continue its default handling,
		// such as starting an intent declared for the entry in XML. The same holds for the similar
		// listeners below.
		DoubleTextViewOnePreference commonIndexPreference = (DoubleTextViewOnePreference) this
				.findPreference("common_use_index_set");
		if (commonIndexPreference != null)
			commonIndexPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});

		DoubleTextViewOnePreference klineDatePreference = (DoubleTextViewOnePreference) this
				.findPreference("kline_date_set");
		if (klineDatePreference != null)
			klineDatePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});

		DoubleTextViewOnePreference listPagePreference = (DoubleTextViewOnePreference) this
				.findPreference("liebiaoyemian");
		if (listPagePreference != null)
			listPagePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});

		DoubleTextViewOnePreference chartQuotePreference = (DoubleTextViewOnePreference) this
				.findPreference("tubiaobaojia");
		if (chartQuotePreference != null)
			chartQuotePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});

		DoubleTextViewOnePreference priceChangePreference = (DoubleTextViewOnePreference) this
				.findPreference("zhangdieprice");
		if (priceChangePreference != null)
			priceChangePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});

		DoubleTextViewOnePreference logUploadPreference = (DoubleTextViewOnePreference) this
				.findPreference("user_log_upload");
		if (logUploadPreference != null)
			logUploadPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});
		DoubleTextViewOnePreference preference = (DoubleTextViewOnePreference) this
				.findPreference("privacy_policy");
		// The URL is read once here and captured by the listener; each click opens it with an
		// ACTION_VIEW intent.
		String privacyUrl = HsConfiguration.getInstance().getParamConfig().getConfig("individual_privacy_url");
		// The entry is dropped from pref_other_key when Tool.isEmpty holds for the URL. The listener is
		// attached either way.
		if (preference != null) {
			if (Tool.isEmpty(privacyUrl)) {
				PreferenceGroup category = (PreferenceGroup) this
						.findPreference("pref_other_key");
				category.removePreference(preference);
			}
			preference
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference clicked) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
							return true;
						}
					});
		}
		// Same pattern as the privacy entry: the entry is removed from pref_other_key when the
		// agreement URL is empty, and a click opens the URL.
		preference = (DoubleTextViewOnePreference) this.findPreference("user_agreement");
		String agreementUrl = HsConfiguration.getInstance().getParamConfig().getConfig("user_agreement_url");
		if (preference != null) {
			if (Tool.isEmpty(agreementUrl)) {
				PreferenceGroup category = (PreferenceGroup) this
						.findPreference("pref_other_key");
				category.removePreference(preference);
			}
			preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference clicked) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(agreementUrl)));
					return true;
				}
			});
		}

		// Clicking shows dialog id 2, which onCreateDialog turns into a confirm dialog whose OK
		// button runs resetData.
		resetDataPreference = findPreference("pref_reset_data_key");
		if (resetDataPreference != null) {
			resetDataPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					resetDialogId = 2;
					showDialog(resetDialogId);
					return true;
				}
			});
		}

		// Forwards to a fixed page id through ForwardUtils and consumes the click.
		Preference sitePreference = findPreference("pref_site_select");
		if (sitePreference != null) {
			sitePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					ForwardUtils.forward(UserSetActivity.this,
							"miniapp-3-20-1-10");
					return true;
				}
			});
		}

		// Returning true consumes the click, so no default handling or intent runs for this entry.
		resetFluxPreference = findPreference("pref_reset_flux_key");
		if (resetFluxPreference != null) {
			resetFluxPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
		}
		Preference codeFileDownloadPreference = findPreference("pref_code_file_download_key");
		if (codeFileDownloadPreference != null) {
			codeFileDownloadPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The download result arrives through the callback, and each outcome only
					// shows a toast.
					HsConfiguration.getInstance().getCodeFileConfig().download(new CodeFileConfig.CallBack() {
						@Override
						public void onFailure() {
							Tool.showToast("更新码表失败，请重新尝试");
						}

						@Override
						public void onSuccess() {
							Tool.showToast("已重新更新码表");
						}
					});
					return true;
				}
			});
		}

		maSetPreference = findPreference("ma_set");
		if (maSetPreference != null) {
			maSetPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});
		}

		// A click runs checkUpdateInfo, which compares the built-in version with the configured
		// suggested and forced versions.
		updatePreference = (DoubleTextViewPreference) findPreference("pref_update_key");
		if (updatePreference != null) {
			updatePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					checkUpdateInfo();
					return true;
				}
			});
		}
		DoubleTextViewOnePreference fanshouTradePrice = (DoubleTextViewOnePreference) this
				.findPreference("fanshou_trade_price");
		if (fanshouTradePrice != null)
			fanshouTradePrice.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return false;
				}

			});


		// The help key comes from a string resource; onPreferenceClick compares against the same
		// resource string.
		Preference helpPreference = findPreference(getResources().getString(R.string.pref_help_key));
		if (helpPreference != null) {
			helpPreference.setOnPreferenceClickListener(this);
		}

		Preference feedbackPreference = findPreference("feedback");
		if (feedbackPreference != null) {
			feedbackPreference.setOnPreferenceClickListener(this);
		}
		Preference problemCollectionPreference = findPreference("problem_collection");
		if (problemCollectionPreference != null) {
			problemCollectionPreference.setOnPreferenceClickListener(this);
		}


		Preference aboutPreference = findPreference("about");
		if (aboutPreference != null) {
			aboutPreference.setOnPreferenceClickListener(this);
		}


		{
			// Title-bar setup runs after the custom title layout is installed, since the buttons
			// and text view live in it.
			homeBtn = (ImageButton) findViewById(R.id.left_back_button);
			homeBtn.setOnClickListener(toolbarClickListener);
			// equals is called on the config value here, so app_theme_style must not be null at
			// this point.
			if (HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style")
					.equals("1")) {
				homeBtn.setImageResource(R.drawable.gtja_icon_back_day);
			} else {
				homeBtn.setImageResource(R.drawable.home_title_btn_back);
			}
			searchBtn = (ImageButton) findViewById(R.id.search_button);
			searchBtn.setOnClickListener(toolbarClickListener);
			searchBtn.setImageResource(R.drawable.soushuo);
			titleTv = (TextView) findViewById(R.id.title_text);
			// The title text comes from getCustomeTitle, which looks up desk-top items by product
			// code.
			titleTv.setText(getCustomeTitle().toString().trim());
		}

	}
	/**
	 * Sets the checkbox directly equal to the runtime flag, with no inversion.
	 */
	private void setCheckedFromConfig(String name,
			CheckBoxPreference boxPreference) {
		if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean(name)) {
			boxPreference.setChecked(true);
		} else {
			boxPreference.setChecked(false);
		}

	}

	/**
	 * Rounds to one decimal as Math.round(f * 10) / 10, e.g. 1.26 -> 12.6 -> 13 -> 1.3, and 1.25
	 * -> 12.5 -> 13 -> 1.3.
	 */
	public float getOnePointDecimal(float f) {
		return (float) (Math.round(f * 10)) / 10;
	}
	/**
	 * SeekBar position for the text-size dialog. onProgressChanged and the cancel button update
	 * it, and the OK button turns it into the final scale and the popup size.
	 */
	protected int currentProgress;
	@Override
	protected Dialog onCreateDialog(int id) {
		// FutureTradeDialog is a singleton that is re-initialised and shown on every call, with
		// its OK listener replaced each time.
		if (id == resetDialogId) {
			FutureTradeDialog.getInstance().init(this,
					FutureTradeDialog.TYPE_CONFIRM, "重置系统数据会清除已经保存的数据(如自选股等用户数据),确定执行?");
			FutureTradeDialog.getInstance().getOkView().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FutureTradeDialog.getInstance().dismiss();
					resetData();
				}
			});
			FutureTradeDialog.getInstance().show();
		}
		else if (id == DIALOG_SET_SYSTEM_TEXT_SIZE) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			textSizeView = inflater.inflate(R.layout.system_text_settting, null);
			final SeekBar seekBar = (SeekBar) textSizeView
					.findViewById(R.id.seekBar1);
			// The range 0..10 maps to steps of 0.1 in scale above the base of rounded system
			// scaledDensity minus 0.5.
			seekBar.setMax(10);
			final TextView min = (TextView) textSizeView.findViewById(R.id.min);
			final TextView mid = (TextView) textSizeView.findViewById(R.id.mid);
			final TextView max = (TextView) textSizeView.findViewById(R.id.max);
			// normal is the one-decimal system scaled density minus 0.5, rounded again; e.g. a
			// system value of 3.0 gives 2.5.
			float normal = getOnePointDecimal((float) (getOnePointDecimal(Resources.getSystem()
					.getDisplayMetrics().scaledDensity) - 0.5));
			min.setOnClickListener(new OnClickListener() {

				// setProgress triggers onProgressChanged synchronously, which applies base + 0.1 *
				// value; the fixed scale applied on the next line then replaces it, so 1f, 1.5f or
				// 2f is what is left.
				@Override
				public void onClick(View v) {
					seekBar.setProgress(0);
					applyTextScale(1f);
				}
			});
			mid.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(5);
					applyTextScale(1.5f);
				}
			});
			max.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(10);
					applyTextScale(2f);
				}
			});
			// Starting position is the gap between the current scale and normal in tenths, e.g.
			// textSize 3.0 and normal 2.5 give (30 - 25) = 5, the middle stop.
			int progress = (int) (textSize * 10 - normal * 10);
			seekBar.setProgress(progress);
			min.setTextColor(getResources().getColor(R.color.hs_white));
			mid.setTextColor(getResources().getColor(R.color.hs_white));
			max.setTextColor(getResources().getColor(R.color.hs_white));
			// Only the exact stops 0, 5 and 10 get a red label; every other position leaves all
			// three labels white.
			if (progress == 0) {
				min.setTextColor(getResources().getColor(R.color.red));
			} else if (progress == 5) {
				mid.setTextColor(getResources().getColor(R.color.red));
			} else if (progress == 10) {
				max.setTextColor(getResources().getColor(R.color.red));
			}
			currentProgress = progress;
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar bar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {

				}

				@Override
				public void onProgressChanged(SeekBar bar, int value,
						boolean fromUser) {
					// Labels are reset to white before one is marked red, so at most one label is
					// highlighted after each change.
					min.setTextColor(getResources().getColor(R.color.hs_white));
					mid.setTextColor(getResources().getColor(R.color.hs_white));
					max.setTextColor(getResources().getColor(R.color.hs_white));
					if (value == 0) {
						min.setTextColor(getResources().getColor(R.color.red));
					} else if (value == 5) {
						mid.setTextColor(getResources().getColor(R.color.red));
					} else if (value == 10) {
						max.setTextColor(getResources().getColor(R.color.red));
					}
					if (value <= 10||value>=0) {
						float base = getOnePointDecimal(Resources.getSystem()
								.getDisplayMetrics().scaledDensity) - 0.5f;
						// E.g. a base of 2.5 and value 3 give a scale of 2.8, applied live while
						// the bar moves.
						float scale = base + 0.1f * value;
						applyTextScale(scale);
						currentProgress = bar.getProgress();
					}
				}
			});

			// The inflated content is replaced by textSizeView below. After that, dialog lookups
			// resolve in textSizeView, whose SeekBar and labels were wired above.
			Dialog dialog = new Dialog(this, R.style.dialog);
			// Gives the window width and height as 0.8 and 0.25 of the screen; both elements are
			// read through toString and must parse as integers.
			List widthAndHeight = Tool.getScreenSize(this, 0.8, 0.25);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View content = LayoutInflater.from(this).inflate(
					R.layout.system_text_settting, null);
			dialog.setContentView(content);

			dialog.show();

			dialog.setCanceledOnTouchOutside(true); // 点击窗口外可取消
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = Integer.parseInt(widthAndHeight.get(0).toString());
			lp.height = Integer.parseInt(widthAndHeight.get(1).toString());
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			window.setContentView(textSizeView);
			TextView cancelText = (TextView) dialog
					.findViewById(R.id.cancleText);
			TextView okText = (TextView) dialog
					.findViewById(R.id.queText);
			cancelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel recomputes the starting position from textSize and normal and, if the
					// bar moved, applies the scale for that position again.
					currentProgress = seekBar.getProgress();
					int startProgress = (int) (textSize * 10 - normal * 10);
					if (currentProgress != startProgress) {
						float base = getOnePointDecimal(Resources.getSystem()
								.getDisplayMetrics().scaledDensity) - 0.5f;
						float scale = base + 0.1f * startProgress;
						applyTextScale(scale);

					}
					// The stored popup text size is set back to "16" on every cancel, whether or
					// not the bar moved.
					resetTextSizeConfig();
					dialog.cancel();
				}
			});
			okText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					float base = getOnePointDecimal(Resources.getSystem()
							.getDisplayMetrics().scaledDensity) - 0.5f;
					// E.g. a base of 2.5 and progress 4 give a scale of 2.9, and the popup size
					// becomes 4 * 5 + 50 = 70; across 0..10 the size runs from 50 to 100.
					float scale = base + 0.1f * currentProgress;
					applyTextScale(scale);
					InfoContentPopup.setTextSize(currentProgress * 5 + 50);
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(UserSetActivity.this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("pref_content_text_size_key", Integer
							.toString(currentProgress * 5 + 50));
					// commit writes synchronously, so onCreate's next read of
					// pref_content_text_size_key sees this value.
					editor.commit();
					dialog.cancel();
				}
			});
			dialog.show();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Writes straight into this Resources' DisplayMetrics, which Android uses to convert sp sizes;
	 * nothing is persisted, and onDestroy writes textSize back.
	 */
	private void applyTextScale(float scale) {
		getResources().getDisplayMetrics().scaledDensity = scale;
	}
	protected void checkUpdateInfo() {
		HsConfiguration config = HsConfiguration.getInstance();

		String suggestVersion = config.getParamConfig().getConfig("c_update_sug_ver");
		String forceVersion = config.getParamConfig().getConfig("c_update_force_ver");

		// A negative result from Tool.compareVersion against the built-in version string takes the forced path,
		// whose OK button closes this screen. The suggested version is checked only when no forced
		// update applies.
		boolean isForceUpdate = Tool.compareVersion("6.1.8.3", forceVersion) < 0;
		if (isForceUpdate) {
			// The network manager is closed before the forced-update dialog appears, and the
			// dialog's OK button then finishes this screen.
			MacsNetManager.close();

			FutureTradeDialog.getInstance().init(this,
					FutureTradeDialog.TYPE_CONFIRM, "有版本更新");
			FutureTradeDialog.getInstance().getOkView().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FutureTradeDialog.getInstance().dismiss();
					UserSetActivity.this.finish();
				}
			});
			FutureTradeDialog.getInstance().show();
		} else {
			boolean haveNewVersion = Tool
					.compareVersion("6.1.8.3", suggestVersion) < 0;
			if (haveNewVersion) {
				FutureTradeDialog.getInstance().init(this,
						FutureTradeDialog.TYPE_CONFIRM, "有版本更新");
				FutureTradeDialog.getInstance().getOkView().setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								FutureTradeDialog.getInstance().dismiss();
							}
						});
				FutureTradeDialog.getInstance().getCancelView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FutureTradeDialog.getInstance().dismiss();

					}
				});
				FutureTradeDialog.getInstance().show();

			} else {
				// Shown when neither the forced nor the suggested version is ahead of the built-in
				// one; 1 is passed as the toast duration.
				HsToast.makeText(getApplicationContext(), "已是最新版本.", 1)
						.show();
			}
		}
	}

	/**
	 * Inserts a version row when getUpdateUrl finds none for the table, version and device type,
	 * otherwise updates the existing row.
	 */
	private void upsertVersionRecord(DBUtils dbUtils, String table,
			String key, int version, String deviceType, String updateUrl, String isUseInstall) {
		if (dbUtils.getUpdateUrl(table, version, deviceType) == null) {
			dbUtils.insertVersion(table, version, key, deviceType, updateUrl, isUseInstall);
		} else {
			dbUtils.updateVersion(table, version, key, deviceType, updateUrl, isUseInstall);
		}
	}


	/**
	 * Runs after the user confirms the reset dialog. Config, session and caches are cleared first,
	 * then files and the database are deleted, then defaults are written to preferences, and
	 * finally a notice dialog is shown.
	 */
	protected void resetData() {

		Tool.clearCookies();
		// The runtime store and its in-memory values are both cleared before the keys below are
		// set to empty strings.
		HsConfiguration.getInstance().getRuntimeConfig().clearStore();
		HsConfiguration.getInstance().getRuntimeConfig().getValues().clear();

		HsConfiguration.getInstance().getRuntimeConfig().setConfig("histroy_stocks", "");
		HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
		HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_telephone", "");
		HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_password", "");
		HsConfiguration.getInstance().getRuntimeConfig().setConfig("account_couner_type", "");
		DBUtils utils = DBUtils.getInstance(HsConfiguration.getInstance().getContext());
		// The user_password row is written with empty values, inserted if absent or updated if
		// present.
		if (utils.getConfigValue("user_password") == null) {
			utils.insertConfig("user_password", "", "");
		} else {
			utils.updateConfig("user_password", "", "");
		}
		HsConfiguration.getInstance().getRuntimeConfig().setConfig(
				"is_registed", "false");

		HsConfiguration.getInstance().getRuntimeConfig().endSession();
		HsConfiguration.getInstance().getTradeSysConfig().clear();
		HsConfiguration.getInstance().getRuntimeConfig().setConfig(
				"user_auto_login", Boolean.toString(false));
		SiteOffer.getInstance().clear();
		
		FileUtils.getInstance().clearCache();

		// The runtime store is cleared a second time after the session and trade config are
		// cleared, then saveValues persists the current values.
		HsConfiguration configuration = HsConfiguration.getInstance();

		configuration.getRuntimeConfig().clearStore();

		configuration.getRuntimeConfig().saveValues();

		// Unsaved param config changes are dropped and the config is reloaded.
		configuration.getParamConfig().clearChanges();

		configuration.getParamConfig().reload();
		resetTextSizeConfig();
		// Version rows 3 and 4 are written before the database named by DBUtils is deleted below.
		upsertVersionRecord(utils, "version", "", 3, "", "", "0");
		upsertVersionRecord(utils, "version", "", 4, "", "", "0");
		// App files are deleted first and then the database named by DBUtils; the default
		// preferences below are written after these deletions.
		clearAppData();
		deleteDatabase(DBUtils.getInstance(this).getDbName());
		MyStockTool.clearMyStocks();

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext());
		sharedPreferences.edit()
				.putInt("SKIN_TYPE", 1).apply();
		sharedPreferences.edit()
				.putString("is_fengxian_show", "").apply();
		sharedPreferences.edit()
				.putString("asset_account", "").apply();
		// A new editor from the default preferences is handed to the param config's writeAll.
		HsConfiguration.getInstance().getParamConfig().writeAll(sharedPreferences.edit());
		//设置重置后 要重新出现个人信息保护指引
		HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "false");

		HybridCore.getInstance().writeConfig("APP_IS_FIRST_RUNNING", null);

		// The OK button only dismisses the notice; no restart is started here.
		FutureTradeDialog.getInstance().init(this,
				8, "重置成功，需要重启系统！");
		FutureTradeDialog.getInstance().getOkView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FutureTradeDialog.getInstance().dismiss();
			}
		});
		FutureTradeDialog.getInstance().show();

	}

	/**
	 * When the files directory has an existing parent, that whole parent directory is deleted
	 * through Tool.deleteFile. Otherwise only the cache directory and the WebView caches are
	 * removed. Any exception is logged with its message.
	 */
	private void clearAppData() {
		try {

			if (getFilesDir() != null
					&& getFilesDir().getParentFile() != null
					&& getFilesDir().getParentFile().exists()) {
				Tool.deleteFile(getFilesDir().getParentFile());
			} else {
				Tool.deleteFile(getCacheDir());
				clearWebViewCache();
			}
		} catch (Exception e) {
			HsLog.debug("HSEXCEPTION", e.getMessage());
		}
	}

	/**
	 * Deletes two WebView databases and three WebView cache directories when present. An
	 * exception, including one from a null parent of the files directory, stops the remaining
	 * deletions and is printed.
	 */
	private void clearWebViewCache() {
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");

			File webviewCacheDir = new File(getFilesDir().getAbsolutePath()
					+ "/webcache");

			File webviewStoreageDir = new File(getCacheDir().getAbsolutePath()
					+ "/webviewCache");

			// 删除webview 缓存目录
			if (webviewStoreageDir.exists()) {
				Tool.deleteFile(webviewStoreageDir);
			}
			// 删除webview 缓存目录
			if (webviewCacheDir.exists()) {
				Tool.deleteFile(webviewCacheDir);
			}

			File appWebviewCacheDir = new File(getFilesDir().getParentFile().getAbsolutePath()
					+ "/app_webview");
			if (appWebviewCacheDir.exists()) {
				Tool.deleteFile(appWebviewCacheDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the interval in the default preferences with a synchronous commit; onResume reads
	 * trade_timeinterval from the runtime config.
	 */
	private void saveTradeInterval(String tradeInterval) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("trade_timeinterval", tradeInterval);
		editor.commit();
	}

	/**
	 * Restores the stored popup text size to "16" with a synchronous commit; the reset and the
	 * dialog's cancel button both call it.
	 */
	private void resetTextSizeConfig() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_content_text_size_key", "16");
		editor.commit();
	}

	/**
	 * Starts from the default title and replaces it with a desk-top item's title when the product
	 * code is "stock" (item "1-20") or "future" (item "2-3") and that item exists.
	 */
	public CharSequence getCustomeTitle() {


		String configProductCode = HsConfiguration.getInstance().getRequirmentConfig().getProductCode();
		String title = "系统设置";
		// getProductCode() must not return null, because equals is called on it. For any code other than
		// "stock" or "future", the default title stays.
		if (configProductCode.equals("stock")) {
			if (HsConfiguration.getInstance().getRequirmentConfig().getDeskTopItems().get("1-20") != null) {
				title = ((RequirmentConfig.DeskTopItem) HsConfiguration.getInstance().getRequirmentConfig().getDeskTopItems().get("1-20"))
						.getTitle();
			}
		} else if (configProductCode.equals("future")) {
			if (HsConfiguration.getInstance().getRequirmentConfig().getDeskTopItems().get("2-3") != null) {
				title = ((RequirmentConfig.DeskTopItem) HsConfiguration.getInstance().getRequirmentConfig().getDeskTopItems().get("2-3"))
						.getTitle();
			}
		}
		return title;
	}

	/**
	 * Runs on every return to the screen, so the site port, activation state and trade lock
	 * interval labels are refreshed each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DoubleTextViewOnePreference sitePreference = (DoubleTextViewOnePreference) findPreference("pref_site_select");
		if (sitePreference != null) {
			// serverPort may still be null here when the server list was null in onCreate.
			sitePreference.setSecondText(serverPort);
		}
		HsConfiguration config = HsConfiguration.getInstance();
		Tool.compareVersion("6.1.8.3", config
				.getParamConfig().getConfig("c_update_sug_ver"));

		DoubleTextViewPreference isReg = (DoubleTextViewPreference) findPreference("pref_is_reg");
		if (isReg != null) {
			// Label is "已激活" or "未激活" depending on config.getRuntimeConfig().isRegistered().
			isReg.setSecondText((config.getRuntimeConfig().isRegistered() ? "已" : "未")
					+ "激活");
			// Once removed, the entry is no longer found by findPreference, so later resumes skip
			// this block.
			if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_forbidden_reg")) {
				PreferenceGroup category = (PreferenceGroup) this
						.findPreference("pref_is_reg_p");
				category.removePreference(isReg);
			}
		}

		DoubleTextViewOnePreference tradeLockTimePreference = (DoubleTextViewOnePreference) this
				.findPreference("pref_trade_lock_time_key");

		getSharedPreferences("loginUser", MODE_PRIVATE);
		tradeTimeInterval = HsConfiguration.getInstance().getRuntimeConfig().getString("trade_timeinterval");
		if (tradeTimeInterval == null) {
			if (tradeLockTimePreference != null)
				tradeLockTimePreference.setDefaultValue("trade_timeinterval");
		}
		else {
			if (tradeLockTimePreference != null)
				tradeLockTimePreference.setDefaultValue(tradeTimeInterval);
		}
		if (tradeLockTimePreference != null && tradeTimeInterval != null){
			// A stored tradeTimeInterval must parse as an integer; with none the label is left as it
			// is. Integer division gives the minute label, e.g. 300 -> "5分钟" and 90 -> "1分钟".
			tradeLockTimePreference.setSecondText(Integer.parseInt(tradeTimeInterval)/60 + "分钟");
			tradeLockTimePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference clicked) {
					return false;
				}
			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is checked. It is consumed only while one of
		// the soft keyboards reports isShowing() as true; otherwise normal back handling finishes the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (mSoftKeyBoard != null && mSoftKeyBoard.isShowing()
					|| mSoftKeyBoardForEditText != null
					&& mSoftKeyBoardForEditText.isShowing()) {
				closeMySoftKeyBoard();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dismisses at most one keyboard: the first one if it is showing, otherwise the second one if
	 * it is showing.
	 */
	protected void closeMySoftKeyBoard() {
		if (mSoftKeyBoard != null && mSoftKeyBoard.isShowing()) {
			mSoftKeyBoard.dismiss();
		} else if (mSoftKeyBoardForEditText != null
				&& mSoftKeyBoardForEditText.isShowing()) {
			mSoftKeyBoardForEditText.dismiss();
		}
	}

	/**
	 * When this callback runs, both keyboards are dismissed; only mSoftKeyBoard is also set to
	 * null.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (null != mSoftKeyBoard) {
			mSoftKeyBoard.dismiss();
			mSoftKeyBoard = null;
		}
		if (null != mSoftKeyBoardForEditText) {
			mSoftKeyBoardForEditText.dismiss();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Writes the value to both the param config and ShPrefUtils; the ShPrefUtils instance is created
	 * on first use and reused after that.
	 */
	public void setConfig(String name, String value) {
		HsConfiguration.getInstance().getParamConfig().setConfig(name, value);
		if (shPrefUtils == null) {
			shPrefUtils = ShPrefUtils
					.getInstance(getApplicationContext());
		}
		shPrefUtils.putString(name, value);
	}

	/**
	 * Dispatches on the preference key, so every preference using this listener must have a
	 * non-null key. The help branch returns true; every other path returns false, so default
	 * handling continues.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(getResources().getString(R.string.pref_help_key))) {
			ForwardUtils.forward(this,
					"1-19");
			return true;
		} else if ("feedback".equals(key)) {
			if(HsConfiguration.getInstance().getRuntimeConfig().isRegistered()){
				// A registered user (getRuntimeConfig().isRegistered()) goes straight to the target page. Otherwise page
				// 1-50-4 is opened with the target passed as next_activity_id.
				ForwardUtils.forward(UserSetActivity.this, "1-21-31-41");
			}else {
				Intent intent =new Intent();
				intent.putExtra("next_activity_id","1-21-31-41");
				ForwardUtils.forward(UserSetActivity.this, "1-50-4",intent);
			}
		} else if ("problem_collection".equals(key)) {
			ForwardUtils.forward(UserSetActivity.this, "1-20-15");
		} else if ("about".equals(key)) {
			ForwardUtils.forward(this,
					"1-20-4");
		} else if ("pref_common_notice_key".equals(key)) {
			// Each of these toggles reads the flag and writes back its opposite as the string
			// "true" or "false".
			boolean commonNoticeEnabled = HsConfiguration.getInstance().getRuntimeConfig()
					.getBoolean("is_common_notice_switch_open");
			if (commonNoticeEnabled) {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_common_notice_switch_open", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_common_notice_switch_open", "true");
			}
			Tool.showToast("修改成功，请退出程序，重新进入！");
		}else if("pref_login_security_key".equals(key)){
			// This toggle writes to the param config, not the runtime config.
			boolean showSecurityInfo =  HsConfiguration.getInstance().getParamConfig().getBoolean("trade_login_show_security_info");
			if(showSecurityInfo){
				HsConfiguration.getInstance().getParamConfig().setConfig("trade_login_show_security_info", "false");
			}else {
				HsConfiguration.getInstance().getParamConfig().setConfig("trade_login_show_security_info", "true");
			}
		}else if ("disable_message_service".equals(key)) {
			// The value is read after the checkbox has already changed state. A checked box
			// disables the entry and schedules disableServiceTask 5 seconds later, which
			// re-enables it.
			boolean checked = ((CheckBoxPreference) preference)
					.isChecked();
			String value = String.valueOf(checked);
			HsConfiguration.setRuntimeValue(preference.getKey(),
					value);
			if (checked) {
				preference.setEnabled(false);
				preference.setSummary("正在关闭中.");
							
				handler.postDelayed(disableServiceTask, 5000);
			}
		} else if ("pref_recommend_key".equals(key)) {

		} else if ("trade_success_popupwindow".equals(key)) {
			// An analytics event is logged before the flag is flipped; the checkbox stays the
			// inverse of the flag, as set up in onCreate.
			MobclickAgentUtils.onEvent(UserSetActivity.this,
					"userCenter_return_tips");
			if (HsConfiguration.getInstance().getRuntimeConfig()
					.getBoolean("trade_success_popupwindow")) {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_success_popupwindow", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_success_popupwindow", "true");
			}
		} else if ("drawline_chicang".equals(key)) {
			MobclickAgentUtils.onEvent(UserSetActivity.this,
					"userCenter_cost_line");
			if (HsConfiguration.getInstance().getRuntimeConfig()
					.getBoolean("drawline_chicang")) {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_chicang", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_chicang", "true");
			}
		} else if ("kline_time_set_show".equals(key)) {
			if (HsConfiguration.getInstance().getRuntimeConfig()
					.getBoolean("kline_time_set_show")) {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("kline_time_set_show", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("kline_time_set_show", "true");
			}
		} else if ("trade_confirm".equals(key)) {
			// Logs an analytics event, then flips trade_confirm the same way as the other checkbox
			// flags.
			MobclickAgentUtils.onEvent(UserSetActivity.this, "userCenter_confirm_again");

			if (HsConfiguration.getInstance().getRuntimeConfig()
					.getBoolean("trade_confirm")) {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_confirm", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_confirm", "true");
			}
		}
		

		return false;
	}

	@Override
	protected void onDestroy() {
		// A textSize of 0 is skipped, so scaledDensity is written only when a scale was captured
		// in onCreate.
		if (0 != textSize) {
			applyTextScale(textSize);
		}
		super.onDestroy();
	}

	/**
	 * Looks the entry up by key again when it runs, sets the finished summary and re-enables the
	 * entry that was disabled in onPreferenceClick.
	 */
	private Runnable disableServiceTask = new Runnable() {

		@Override
		public void run() {
			Preference preference = findPreference("disable_message_service");
			preference.setSummary("已成功关闭");
			preference.setEnabled(true);
		}
	};

	/**
	 * Used only to post disableServiceTask with its 5 second delay.
	 */
	private HsHandler handler = new HsHandler() {
	};
}
