// Stand-in for skin-support 4.x (not served by any registry): SkinAppCompatDelegateImpl.
// It sits in AppCompat's package because it extends AppCompat's package-private delegate. Each
// activity gets one delegate; its view factory lets the inflaters added to SkinCompatManager make
// a view first and leaves every other tag to AppCompat.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = SkinCompatManager.getInstance().createView(context, name, attrs);
        return view != null ? view : super.createView(parent, name, context, attrs);
    }

    /** The delegate holds its activity, so the entry is dropped here or the activity would never be freed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DELEGATES.values().remove(this);
    }
}
