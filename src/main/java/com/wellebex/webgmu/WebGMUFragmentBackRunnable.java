/*
 * Acts on the page's answer to a back request: "true" runs the fragment's default back-button
 * handling, "false" or any other value does nothing, and nothing happens once the fragment is not
 * visible.
 */
package com.wellebex.webgmu;

class WebGMUFragmentBackRunnable implements Runnable{
    final WebGMUFragment fragment;
    final String result;
    WebGMUFragmentBackRunnable(WebGMUFragment fragment, String result) {
        this.fragment = fragment;
        this.result = result;
    }

    public void run() {
        if (!this.fragment.isVisible()){
            return;
        }
        if(this.result.equals("true")){
            // Without a header there is no back button to pass, so the default handling is
            // skipped.
            if(this.fragment.getHeader() != null){
                // 默认的返回按钮点击处理
                WebGMUFragment.defaultOnClick(this.fragment, this.fragment.getHeader().getBackBtn());
            }
        }else if(this.result.equals("false")){
            return;
        }
    }
}
