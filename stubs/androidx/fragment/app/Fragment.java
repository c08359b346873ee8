// Stand-in for androidx.fragment.app.Fragment: a part of a screen hosted by a FragmentActivity. The host calls the
// short names (t0 create, m0 activity created, R0 start, P0 resume, J0 pause, S0 stop, B0 detach, Q0 save state,
// H0 item selected, M0 prepare menu); each short name's default calls the real name, so either can be overridden.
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
    public final FragmentActivity n() {
        return host;
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    /** getString. */
    public final String U(int resId) {
        return host.getString(resId);
    }

    /** setArguments. */
    public void C1(Bundle args) {
        arguments = args;
    }

    /** getArguments. */
    public final Bundle s() {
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

    public void t0(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void m0(Bundle savedInstanceState) {
        onActivityCreated(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void R0() {
        onStart();
    }

    public void onStart() {
    }

    public void P0() {
        onResume();
    }

    public void onResume() {
    }

    public void J0() {
        onPause();
    }

    public void onPause() {
    }

    public void S0() {
        onStop();
    }

    public void onStop() {
    }

    public void B0() {
        onDetach();
    }

    public void onDetach() {
    }

    public void Q0(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void M0(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean H0(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
