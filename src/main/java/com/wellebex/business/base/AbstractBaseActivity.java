package com.wellebex.business.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.main.R;

/**
 * A screen with the app's header (back, title, search) above its main container. onCreate builds
 * them, then calls onSetContentView with the container and onWellebexInitPage, then shows the
 * title of getCustomeTitle().
 */
public abstract class AbstractBaseActivity extends Activity {
    private ViewGroup mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base_activity);
        mainLayout = findViewById(R.id.common_main_layout);
        findViewById(R.id.common_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderClick("back");
            }
        });
        onSetContentView(this, mainLayout);
        onWellebexInitPage();
        ((TextView) findViewById(R.id.title_text)).setText(getCustomeTitle());
    }

    protected abstract void onSetContentView(Context context, ViewGroup mainContainerLayout);

    protected abstract void onWellebexInitPage();

    public ViewGroup getMainLayout() {
        return mainLayout;
    }

    public CharSequence getCustomeTitle() {
        return getTitle();
    }

    /** A click on the header's back control: closes the screen. */
    public void onHeaderClick(String headerId) {
        finish();
    }
}
