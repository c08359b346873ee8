// Stand-in for androidx.fragment.app.FragmentActivity: an activity hosting fragments through its fragment manager.
// Its fragments follow its create/start/resume/pause/stop/destroy, are saved and re-created with it, and get the
// activity results of their own startActivityForResult, the permission results and the options menu calls.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {

    private static final String FRAGMENTS_KEY = "androidx.fragment.app.FragmentActivity.fragments";

    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final Map<Integer, Fragment> resultFragments = new HashMap<>();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // The bare request code keys the map, so a later fragment using the same code takes the
        // result, and the map is not saved with the activity. The androidx activity tells
        // fragments apart within the request code and keeps pending requests across re-creation.
        resultFragments.put(requestCode, fragment);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<Bundle> saved = savedInstanceState.getParcelableArrayList(FRAGMENTS_KEY);
            if (saved != null) {
                for (Bundle record : saved) {
                    Fragment fragment;
                    try {
                        fragment = (Fragment) getClassLoader().loadClass(record.getString("class"))
                                .getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Cannot re-create fragment " + record.getString("class"), e);
                    }
                    fragment.setArguments(record.getBundle("arguments"));
                    fragmentManager.add(record.getInt("container"), fragment, record.getBundle("state"));
                }
            }
        }
        fragmentManager.moveToState(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.moveToState(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.moveToState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.moveToState(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.moveToState(FragmentManager.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.moveToState(FragmentManager.INITIALIZING);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Bundle> saved = new ArrayList<>();
        for (Fragment fragment : fragmentManager.added) {
            Bundle state = new Bundle();
            fragment.onSaveInstanceState(state);
            Bundle record = new Bundle();
            record.putString("class", fragment.getClass().getName());
            record.putInt("container", fragment.containerId);
            record.putBundle("arguments", fragment.getArguments());
            record.putBundle("state", state);
            saved.add(record);
        }
        outState.putParcelableArrayList(FRAGMENTS_KEY, saved);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = resultFragments.remove(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragments ask through ActivityCompat.requestPermissions(activity, ...), so every fragment hears the result.
     * (The framework's own method does nothing, and before Android 6.0 it does not exist, so it is not called.)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : new ArrayList<>(fragmentManager.added)) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        // Every added fragment is asked, while the androidx activity asks only fragments that
        // called setHasOptionsMenu(true).
        for (Fragment fragment : fragmentManager.added) {
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        for (Fragment fragment : fragmentManager.added) {
            fragment.onPrepareOptionsMenu(menu);
        }
        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment fragment : fragmentManager.added) {
            if (fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
