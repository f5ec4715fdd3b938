package com.wellebex.obmbase.Fragment;

import com.wellebex.webgmu.WebGMUFragment;

/**
 * ObmActivity 中承载 H5 页面的 Fragment
 */
public class LightSdkWebViewFragment extends WebGMUFragment {
}
