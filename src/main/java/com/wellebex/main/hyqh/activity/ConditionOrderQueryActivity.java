/*
 * Loads the intent's URL in a WebView and, for titles containing 条件 or 止盈 or for no title, gives
 * the page a JSON object of session, device and regulation data plus a server timestamp by calling
 * its script function appCallBack. onResume reloads the URL. When a finished page shares origin
 * with that URL, onPageFinished calls fillRequestParams, which fills params. It then fetches the
 * time either from the main station through RequestAPI, with the reply arriving in handler, or by
 * an HTTP GET on a worker thread. Both paths put timeStamp and call jsInteractOperation, which
 * posts the script call through handler. params is one JSONObject kept for the activity's life, so
 * keys from earlier passes stay unless overwritten.
 */
package com.wellebex.main.hyqh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsGetSysTimePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Des3Filter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.kingstar.info.infomanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class ConditionOrderQueryActivity extends AbstractBaseActivity
{
    WebView webView;
    private Session session;
    /**
     * Taken from the intent extra URL. It is reloaded on every onResume and is the origin that
     * finished pages are checked against.
     */
    private String url;
    private String pendingValue1 = "";
    private String pendingValue2 = "";
    private String pendingValue3 = "";
    private String pendingValue4 = "";
    private String pendingValue5 = "";
    private String pendingValue6 = "";
    /**
     * Shared by every fill pass and by both time paths. It is serialised whole into each
     * appCallBack call.
     */
    JSONObject params = new JSONObject();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onWellebexInitPage()
    {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // 开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);// 设置支持缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        Intent intent = getIntent();
        url = intent.getStringExtra("URL");
        String title = intent.getStringExtra("title");
        // 只有条件单、止盈止损页面（或未指定标题）才处理页面回调
        if (title != null && !title.contains("条件") && !title.contains("止盈"))
        {
            // Returning here keeps the default WebViewClient. Such pages still load in onResume
            // but never trigger fillRequestParams or appCallBack.
            return;
        }
        webView.setWebViewClient(new WebViewClient()
        {
            // Every link loads in this same WebView instead of being handed to the system.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // 账户、密码等只交给与所配置页面同源的页面
                if (Tool.isSameOrigin(ConditionOrderQueryActivity.this.url, url))
                    fillRequestParams();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // A host lookup failure gets the disconnected message; any other error code gets
                // the generic retry message.
                if (errorCode == ERROR_HOST_LOOKUP)
                    showFutureDialog("网络已断开，请重新连接");
                else
                    showFutureDialog("网络异常 ,请稍后重试");
                HsLog.debug("20160612", "errorCode---" + errorCode);
            }
        });

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup mainContainerLayout)
    {
        View.inflate(this, R.layout.condition_order_query, getMainLayout());

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        // The layout may lack this button, so it is hidden only when found.
        if (searchButton != null)
        {
            searchButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs each time the activity returns to the foreground, including the first start, and
        // restarts the whole fill-and-callback sequence.
        webView.loadUrl(url);
    }
    
    /**
     * Handles only the main-station time reply. Errors are ignored, so on failure the page gets no
     * callback.
     */
    HsHandler handler = new HsHandler()
    {
      
        @Override
        public void onError()
        {}
        
        @Override
        public void handleEvent(Message msg)
        {
            INetworkEvent event = (INetworkEvent) msg.obj;

            if (event.getSubSystemNo() == MacsGetSysTimePacket.SUB_SYSTEM_NO)
            {
                if (event.getFunctionId() == MacsGetSysTimePacket.FUNCTION_ID)
                {
                    // A non-numeric time string makes parseLong throw NumberFormatException, which
                    // this method does not catch. This path stores timeStamp as a number, while
                    // the HTTP path stores the JSON value as a string.
                    Long timeStamp = Long.parseLong(new MacsGetSysTimePacket(event.getMessageBody()).getSysTime());

                    try
                    {
                        params.put("timeStamp", timeStamp);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    jsInteractOperation();
                }
            }
        }
    };

    @JavascriptInterface
    final void jsInteractOperation()
    {
        // A zero-delay post runs the loadUrl as a message on handler's looper, not on the caller's
        // thread, which for the HTTP path is the worker thread.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // params is inserted via its JSON text, giving for example
                // javascript:appCallBack({"timeStamp":123,...}).
                webView.loadUrl("javascript:appCallBack(" + params + ")");
            }
        }, 0);
    }

    /**
     * 填充请求参数
     */
    final void fillRequestParams()
    {
        Session session = HsConfiguration.getInstance().getSessionManager().getCurrentSession();
        final ParamConfig paramConfig = HsConfiguration.getInstance().getParamConfig();
        // With no logged-in session nothing is filled, no time request is sent, and the page gets
        // no callback.
        if (session == null)
            return;

        try
        {

            // Line breaks in the encrypted text are removed before storing. The password below is
            // handled the same way.
            params.put("account_content", Des3Filter.INSTANCE.encrypt(session.getAccount()).replace("\n", ""));
            params.put("entrust_way", paramConfig.getConfig("entrust_way_secu"));
            params.put("client_ver", "6.1.8.3");

            // 密码做DES3加密
            params.put("password", Des3Filter.INSTANCE.encrypt(session.getPassword()).replace("\n", ""));

            params.put("op_station", buildOpStationInfo());
            // Unlike account_content, this holds the account unencrypted.
            params.put("mobile_code", session.getAccount());

            params.put("entrust_safety", session.getProperties().get("entrust_safety"));
            params.put("input_content", "1");

            params.put("mac_addr", Tool.getMacAddress());

            params.put("branch_no", session.getBranchNo());

            // trade_server is put only when the session has a non-empty value; otherwise any
            // earlier value stays in params.
            if (!Tool.isEmptyString(HsConfiguration.getInstance().getSessionManager().getCurrentSession().getTradeServer()))
            {
                params.put("trade_server", Tool.formatTradeServer(HsConfiguration.getInstance().getSessionManager().getCurrentSession().getTradeServer()));
            }

            // CPUID填充为空
            params.put("cpuid", "");

            params.put("internal_ip", Tool.getLocalIpAddress());

            // 添加硬盘ID
            params.put("disk_serial_id", HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId());

            params.put("safety_info", "");
            // 检测是否配置穿透监管信息，配置则按机构号取出APPID
            String branchNo = HsConfiguration.getInstance().getSessionManager().getCurrentSession().getBranchNo();
            String regulationMessage = HsConfiguration.getInstance().getParamConfig()
                    .getConfig("penetrating_regulation_message");
            // 未配置时不上送穿透监管信息
            if (Tool.isEmpty(regulationMessage))
            {
            }
            else
            {
                // 解析数据
                String[] branches = regulationMessage.split(",");
                // The config is a comma list of branch:appId:authCode entries, for example
                // 01:A:B,02:C:D. Every entry whose branch matches is applied, so a later match
                // overwrites an earlier one. A matching entry with fewer than three fields throws
                // ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
                for (int i = 0; i < branches.length; i++)
                {
                    String[] branchInfo = branches[i].split(":");
                    // 检测是否有该机构号
                    if (branchInfo[0].equals(branchNo))
                    {
                        String accountType = HsConfiguration.getInstance().getSessionManager().getCurrentSession().getAccountType();
                        params.put("app_id", branchInfo[1]);
                        params.put("auth_code", branchInfo[2]);

                        // Account type 1 and type 3 each put a single app_sys_info value. Any
                        // other type collects host information and also sends its integrity and
                        // abnormal-type fields.
                        if ("1".equals(accountType))
                        {
                            params.put("app_sys_info", infomanager.a(HsConfiguration.getInstance().getContext()));
                        }
                        else if ("3".equals(accountType))
                        {
                            // 上送原始设备信息
                            params.put("app_sys_info", HsConfiguration.getInstance().getRuntimeConfig().getString("ctp_app_sys_info"));
                        }
                        else
                        {
                            // 上送相关的主机信息
                            HsSysInfoUtils.getInstance().collect(HsConfiguration.getInstance().getContext());
                            // Read only after collect has run for this context, so all three
                            // values come from that same collection.
                            params.put("app_sys_info", HsSysInfoUtils.getInstance().getSysInfo());
                            params.put("app_sys_info_integrity", HsSysInfoUtils.getInstance().getSysInfoIntegrity());
                            params.put("app_abnormal_type", HsSysInfoUtils.getInstance().getAbnormalType());
                        }
                    }
                }
            }
            final String currentTimeUrl = HsConfiguration.getInstance().getParamConfig().getConfig("get_current_time_url");
            HsLog.debug("20160612", "getCurrentTimeUrl---" + currentTimeUrl);
            // Only a null setting selects the main station. An empty string goes to the HTTP path,
            // where the URL constructor fails and the exception is logged.
            if (currentTimeUrl == null)
            {  
                // 通过主站获取系统时间
                RequestAPI.sendRequest(new TablePacket(MacsGetSysTimePacket.SUB_SYSTEM_NO, MacsGetSysTimePacket.FUNCTION_ID), handler);
            }
            else
            {
                // 通过HTTP获取当前时间
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        InputStream httpStream = null;
                        try
                        {
                            URL url = new URL(currentTimeUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            // Waits at most 5 seconds to connect; no read timeout is set here.
                            conn.setConnectTimeout(5 * 1000);
                            // 从服务器获得一个输入流
                            if (HttpURLConnection.HTTP_OK == conn.getResponseCode())
                            {
                                httpStream = conn.getInputStream();
                                String result = dealResponseResult(httpStream);
                                // 返回结果封装成json对象
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                // Only the first key's value becomes timeStamp: {"t":"123"} gives
                                // "123". With several keys, the choice follows the object's key
                                // iteration order. An empty object puts no timeStamp but still
                                // triggers the callback.
                                Iterator<String> keys = jsonObject.keySet().iterator();
                                String key = "";
                                while (keys.hasNext())
                                {
                                    key = keys.next();
                                    params.put("timeStamp", jsonObject.getString(key));
                                    break;
                                }
                                HsLog.info("HttpGet方式请求成功，返回数据如下：" + result);
                                jsInteractOperation();
                            }
                            else
                            {
                                // A non-200 status is only logged, and the page receives no
                                // appCallBack from this request.
                                HsLog.error("HttpGet方式请求失败");
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure, including bad JSON or an unreachable host, is logged
                            // without a callback.
                            HsLog.info("query", e.getMessage());
                            e.printStackTrace();
                        }
                        finally
                        {
                            // The stream is closed whether the request succeeded or not; it stays
                            // null when no body was opened.
                            if (httpStream != null)
                            {
                                try
                                {
                                    httpStream.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }).start();
            }

        }
        catch (JSONException e)
        {
            // A JSONException stops filling midway. Keys already put stay in params, and no time
            // request is sent.
            e.printStackTrace();
        }

    }

    /**
     * 将服务器返回的输入流转为String字符串
     * 
     * @param is
     *            输入流
     * @return String
     */
    public static String dealResponseResult(InputStream is)
    {
        // Reads in 30-byte chunks until end of stream and decodes with the platform default
        // charset. On an IOException it returns whatever was read before the failure.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[30];
        int len = 0;
        try
        {
            while ((len = is.read(data)) != -1)
            {
                byteArrayOutputStream.write(data, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return new String(byteArrayOutputStream.toByteArray());
    }

    /**
     * 获取Op_station信息
     * 
     * @return String
     */

    private String buildOpStationInfo()
    {
        String cpuInfo = HsConfiguration.getInstance().getRuntimeConfig().getCpuInfo();
        String macInfo = Tool.getMacInfo();
        String diskInfo = HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId();
        String clientName = Tool.getLocalIpAddress();
        return clientName + ";" + cpuInfo + ";" + macInfo + ";" + diskInfo;
    }

    public void showFutureDialog(String msg)
    {
        // Reuses the single shared dialog, reinitialising it with the application context and the
        // new message before showing it.
        FutureTradeDialog futureTradeDialog = FutureTradeDialog.getInstance();
        futureTradeDialog.init(HsConfiguration.getInstance().getContext(), 8, msg);
        FutureTradeDialog.getInstance().show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // webView may still be null if the page setup never ran.
        if (webView != null)
        {
            webView.destroy();
        }
    }
}
