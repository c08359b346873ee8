// Stand-in for androidx.core.app.ActivityOptionsCompat: the framework's scale-up animation from an area of a view;
// toBundle() hands it to startActivity.
package androidx.core.app;

import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {

    private final ActivityOptions options;

    private ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompat makeScaleUpAnimation(View source, int startX, int startY, int width, int height) {
        return new ActivityOptionsCompat(ActivityOptions.makeScaleUpAnimation(source, startX, startY, width, height));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
