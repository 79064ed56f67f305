/*
 * Shows one image whose URL is passed through the fragment arguments. Picasso loads it with an
 * error placeholder, and the close button pops the fragment off its parent's back stack.
 */
package image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.wellelia.roboforex.R;

/**
 * Full-screen viewer of one image. It is put on the back stack, so Back or its close button
 * returns to the screen below.
 */
public class ImageViewFragment extends Fragment {

    public void setImageUrl(String imageUrl) {
        // The URL is kept in the arguments rather than in a field, so it survives the framework
        // recreating the fragment.
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_view, container, false);
        ImageView imageView = rootView.findViewById(R.id.viewImageView);
        String imageUrl = getArguments() != null ? getArguments().getString("imageUrl") : null;
        // A missing or empty URL leaves the ImageView as inflated, and no load is started.
        if (imageUrl != null && !imageUrl.equals("")) {
            Picasso.get().load(imageUrl).error(R.drawable.cap_image_anal).into(imageView);
        }
        rootView.findViewById(R.id.viewImageButton).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return rootView;
    }
}
