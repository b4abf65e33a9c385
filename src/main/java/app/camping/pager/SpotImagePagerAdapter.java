/*
 * Feeds a carousel that appears endless: the real image list is repeated a thousand times in the
 * page count, and each page position maps back to an image by remainder.
 */
package app.camping.pager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tornelin.qualevel.R;

public class SpotImagePagerAdapter extends BasePagerAdapter {
	public String[] imageUrls = null;
	
	public SpotImagePagerAdapter(Context context, String[] imageUrls) {
		super(context);
		// A null or empty list becomes one empty entry, so the item count is never zero and the
		// remainder math never divides by zero.
		if(imageUrls != null && imageUrls.length > 0) {
			this.imageUrls = imageUrls;
		} else {
			this.imageUrls = new String[] {""};
		}
	}
	
	// large page count so the images can be swiped around endlessly
	@Override
	public int getCount() {
		return getItemCount() * 1000;
	}
	
	public int getItemCount() {
		return copyImageUrls().length;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = View.inflate(context, R.layout.layout_pager_zoospot_image, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.iv_zoospot);
		activity.getImageLoader().displayImage(null, imageView);
		activity.getImageLoader().displayImage(getImageUrl(toRealPosition(position)), imageView);
		((ViewPager)container).addView(view, 0);
		return view;
	}
	
	public int getStartPosition() {
		int basePosition = getCount()/2;
		// With 3 images the count is 3000 and the middle is 1500. 1500 % 3 is 0, so the start
		// stays 1500, which maps to the first image.
		return basePosition - (basePosition % getItemCount());
	}
	
	public int toRealPosition(int position) {
		// Position 1501 with 3 images gives 1501 % 3 = 1, the second image.
		return position % getItemCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View)object;
	}
	
	public String getImageUrl(int index) {
		return copyImageUrls()[index];
	}

	public String[] copyImageUrls() {
		if(imageUrls == null)
			return null;
		
		String[] copies = new String[imageUrls.length];
		System.arraycopy(imageUrls, 0, copies, 0, imageUrls.length);
		return copies;
	}
	
}
