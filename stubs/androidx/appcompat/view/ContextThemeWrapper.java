// Stand-in for androidx.appcompat.view.ContextThemeWrapper: a context with its own theme, the framework's
// ContextThemeWrapper.
package androidx.appcompat.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
