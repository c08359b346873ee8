/*
 * Supplies the transfer screen's view by inflating R.layout.wait_view; newInstance() just builds
 * an empty fragment, and the Listener interface declares no methods.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rennetix.android.phonebook.transfer.R;

/**
 * The transfer screen's content: a wait view while the phonebook is read and written; the host
 * shows the dialogs.
 */
public class ReadWriteFragment extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface Listener {
    }

    public static ReadWriteFragment newInstance() {
        return new ReadWriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wait_view, container, false);
    }
}
