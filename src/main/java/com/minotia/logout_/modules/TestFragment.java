/*
 * Fragment that shows one zoomable image through PhotoViewAttacher. newInstance hands it a
 * drawable and a resource id; only the id is saved, so a fragment the system recreates reloads its
 * image from that id.
 */
package com.minotia.logout_.modules;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minotia.logout_.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public final class TestFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_RESID = "TestFragment:ResId";
    /**
     * Used when no id was given or saved.
     */
    private int resId = R.drawable.generic_default;
    private PhotoViewAttacher attacher;
    private Drawable drawable;

    /**
     * Fields are set directly, so a system-recreated fragment gets only the default values until
     * onCreate restores resId.
     */
    public static TestFragment newInstance(Drawable drawInstance, int resId) {
        final TestFragment fragment = new TestFragment();
        fragment.drawable = drawInstance;
        fragment.resId = resId;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_RESID)) {
            resId = savedInstanceState.getInt(KEY_RESID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent, the root's layout parameters from the container are not applied.
        View layout = inflater.inflate(R.layout.tutorial, null, false);
        ImageView imagen = (ImageView) layout.findViewById(R.id.touchImageTuto);

        // A fragment the system recreated has only the saved resource id.
        if (drawable == null) {
            drawable = getResources().getDrawable(resId);
        }
        imagen.setImageDrawable(drawable);
        // Adds pinch zoom to the image; onDestroy releases it with cleanup.
        attacher = new PhotoViewAttacher(imagen);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved, as the drawable is not stored in the bundle.
        outState.putInt(KEY_RESID, resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        attacher.cleanup();
    }
}
