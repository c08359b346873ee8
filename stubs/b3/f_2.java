// Stand-in for Google Play services' GoogleApiClient (short name b3.f_2), only for its two listener types:
// f_2.a_2 the connection callbacks (K0(bundle) connected, E(cause) suspended) and f_2.b_2 the connection-failed
// listener (q0(result)). No client is built here, so nothing calls them.
package b3;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class f_2 {

    public interface a_2 {

        void K0(Bundle connectionHint);

        void E(int cause);
    }

    public interface b_2 {

        void q0(ConnectionResult result);
    }
}
