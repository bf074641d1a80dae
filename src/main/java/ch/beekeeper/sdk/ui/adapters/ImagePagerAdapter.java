/*
 * Pager adapter that builds an ImageFragment for each index from the preview URL, full image URL
 * and video intent at that index. The page count comes from imageUrls alone, so previewUrls and
 * videoIntents must hold at least as many entries, or getItem throws
 * ArrayIndexOutOfBoundsException.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.beekeeper.sdk.ui.fragments.ImageFragment;

public class ImagePagerAdapter extends FragmentPagerAdapter {

    private String[] imageUrls;
    private String[] previewUrls;
    private Intent[] VideoIntents;

    public ImagePagerAdapter(FragmentManager fm, String[] previewUrls, String[] imageUrls, Intent[] videoIntents) {
        super(fm);
        this.imageUrls = imageUrls;
        this.previewUrls = previewUrls;
        this.VideoIntents = videoIntents;
    }

    @Override
    public ImageFragment getItem(int position) {
        return ImageFragment.newInstance(previewUrls[position], imageUrls[position], VideoIntents[position]);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }
}
