/*
 * Holds the five views of the main layout as fields. Each is looked up once by id under the root
 * view given to bind, the only way to build one.
 */
package com.smart.webclient.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.smart.webclient.R;

/**
 * Binding of activity_main, as data binding generates it: one field per view with an id.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final WebView webview;
    public final Button reload;
    public final LinearLayout loadingLayout;
    public final LinearLayout warningLayout;
    public final ProgressBar progress;

    private ActivityMainBinding(View root) {
        super(root);
        // findViewById gives null for an id absent under root, so a field stays null when the
        // inflated layout lacks that view.
        webview = root.findViewById(R.id.webview);
        reload = root.findViewById(R.id.reload);
        loadingLayout = root.findViewById(R.id.loadingLayout);
        warningLayout = root.findViewById(R.id.warningLayout);
        progress = root.findViewById(R.id.progress);
    }

    public static ActivityMainBinding bind(View view) {
        return new ActivityMainBinding(view);
    }
}
