/*
 * Stand-in for the Android data binding runtime's DataBindingUtil (the runtime is not served by
 * the registry). Sets the layout as the activity's content and binds it with the binding class
 * that data binding names after the layout: layout activity_main of package a.b gives
 * a.b.databinding.ActivityMainBinding, whose static bind(View) builds it.
 */
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder name = new StringBuilder();
        for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        String className = activity.getPackageName() + ".databinding." + name + "Binding";
        try {
            return (T) Class.forName(className).getMethod("bind", View.class).invoke(null, root);
        } catch (Exception e) {
            throw new IllegalStateException("cannot bind " + className, e);
        }
    }
}
