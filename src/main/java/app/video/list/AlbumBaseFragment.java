/*
 * A template for the album pages. onViewCreated calls setupViews before loadData, so a subclass's
 * views are ready when its loading starts.
 */
package app.video.list;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the album list pages: once the page's view exists it sets the views up, then loads the
 * data.
 */
public abstract class AlbumBaseFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadData();
    }

    protected void setupViews() {
    }

    protected void loadData() {
    }

    /**
     * Shows the text as a short toast using the fragment's context.
     */
    public void showMessage(CharSequence message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
