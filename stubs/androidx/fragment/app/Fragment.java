// Stand-in for androidx.fragment.app.Fragment: a part of a screen hosted by a FragmentActivity, which calls its
// lifecycle methods.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity host;
    int state = FragmentManager.INITIALIZING;
    int containerId;
    Bundle savedState;
    private Bundle arguments;

    /** The host activity, null before onAttach and after onDetach. */
    public final FragmentActivity getActivity() {
        return host;
    }

    public final String getString(int resId) {
        // The fragment must be attached, since host is null otherwise; there the androidx Fragment
        // throws IllegalStateException.
        return host.getString(resId);
    }

    public void setArguments(Bundle args) {
        // Arguments are accepted at any time, while the androidx Fragment throws
        // IllegalStateException once it is added and its state is saved.
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a pager of fragments reads this hint; this host shows its fragments at once.
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityFromFragment(this, intent, requestCode);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
