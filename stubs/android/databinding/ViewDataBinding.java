/*
 * Stand-in for the Android data binding runtime's ViewDataBinding (the runtime is not served by
 * the registry): the base of a generated binding, holding the bound layout's root view.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
