// Stand-in for the library start-up initializer CheckBackups calls before its work: the libraries it would
// start (services not rebuilt here) need nothing, so it does nothing.
package startup;

import android.content.Context;

public class AppInitializer {

    public static void initialize(Context context) {
    }
}
