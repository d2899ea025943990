/*
 * Abstract Fragment base; its getContext override returns the superclass value unchanged.
 */
package app.video.list;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Override
    public Context getContext() {
        return super.getContext();
    }
}
