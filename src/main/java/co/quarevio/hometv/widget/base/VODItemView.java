/*
 * Renders one video tile: an image, a lock overlay, a title with an optional year, a star-rating
 * image and a gradient behind the text. Callers bind data with setVODItem, which also sets
 * visibility by listing type. They size the title and rating with setCellType, which uses pixel
 * dimensions loaded in init. Those dimensions are static fields, so every instance shares them and
 * each new instance reloads the same resource values.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODItemView extends FrameLayout {

    private LockView lock;
    private TextView name;
    private ImageView rating;
    private View gradient;
    /**
     * Static, so every instance shares them and each init rewrites them; each value is a dimension
     * resource in pixels, truncated to int.
     */
    private static int bigMargin, smallMargin, bigGradient, smallGradient, marginBottom;
    private static int ratingHeightSmall, ratingHeightBig;
    /**
     * Needed by getIdentifier to resolve rating drawables by name.
     */
    private static String packageName;

    public VODItemView(Context context) {
        super(context);
        init();
    }

    public VODItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        packageName = getContext().getPackageName();
        // Passing true attaches the inflated layout as a child of this FrameLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.vod_item, this, true);
        lock = (LockView) findViewById(R.id.lockView);
        name = (TextView) findViewById(R.id.vod_item_name);
        rating = (ImageView) findViewById(R.id.vod_item_rating);
        gradient = findViewById(R.id.vod_item_gradient);
        bigMargin = (int) (getResources().getDimension(R.dimen.vod_item_name_margin_big));
        smallMargin = (int) (getResources().getDimension(R.dimen.vod_item_name_margin_small));
        bigGradient = (int) (getResources().getDimension(R.dimen.vod_item_gradient_big));
        smallGradient = (int) (getResources().getDimension(R.dimen.vod_item_gradient_small));
        marginBottom = (int) (getResources().getDimension(R.dimen.vod_item_name_margin_bottom));

        ratingHeightSmall = (int) (getResources().getDimension(R.dimen.vod_item_rating_height_small));
        ratingHeightBig = (int) (getResources().getDimension(R.dimen.vod_item_rating_height_medium));

    }

    public void setVODItem(VODVideoItem item, VODListing.Type type) {

        // Only a visible item loads its picture from the URL; otherwise the image is blanked to a
        // grey background with no drawable.
        if (item.getParentState() == ParentState.VISIBLE) {
            // The last argument, 86400000 * 20L, works out to 1,728,000,000 ms, which is twenty
            // days.
            Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.image), item.getImageUrl(type), 0, 86400000 * 20L), true);
        } else {
            ((ImageView) findViewById(R.id.image)).setBackgroundColor(Color.GRAY);
            ((ImageView) findViewById(R.id.image)).setImageDrawable(null);
        }
        // The lock overlay follows the same visibility test as the image, so an item that is not
        // visible shows the lock and no artwork.
        if (item.getParentState() == ParentState.VISIBLE)
            lock.showProgram();
        else
            lock.showLock();

        String vodName = item.getTitle();
        // A null year leaves the bare title; otherwise title X with year Y becomes "X (Y)".
        if (item.getProperties().getYear() != null)
            vodName += " (" + item.getProperties().getYear() + ")";
        name.setText(vodName);
        // Builds the drawable name from the user rating, so a rating of 3 looks up white_star_3;
        // getIdentifier returns 0 when no drawable has that name.
        int ratingID = getResources().getIdentifier("white_star_" + item.getUserRating(), "drawable", packageName);
        rating.setImageResource(ratingID);
        switch (type) {
            // Narrow single tiles show only the picture, and the title text is also emptied.
            case SINGLE_NARROW:
                name.setVisibility(View.GONE);
                rating.setVisibility(View.GONE);
                gradient.setVisibility(View.GONE);
                name.setText("");
                break;
            // The other three listed types all show title, rating and gradient; any unlisted type
            // keeps the visibility left by the previous binding.
            case SINGLE_FAT:
                name.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                gradient.setVisibility(View.VISIBLE);
                break;
            case DOUBLE_WITH_HEADER:
                name.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                gradient.setVisibility(View.VISIBLE);
                break;
            case DOUBLE_SMALL:
                name.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                gradient.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the existing layout params of the name, rating and gradient in place, using the
     * sizes read in init; visibility is left to setVODItem.
     */
    public void setCellType(VODCellView.Type type) {
        switch (type) {
            case FAT:
                // The rating is six times as wide as it is tall, so a ratingHeightBig of 20 px
                // gives a width of 120 px.
                name.setTextSize(18f);
                ((FrameLayout.LayoutParams) name.getLayoutParams()).setMargins(bigMargin, 0, bigMargin, bigMargin * 2);
                ((FrameLayout.LayoutParams) rating.getLayoutParams()).setMargins(bigMargin, 0, bigMargin, marginBottom);
                ((FrameLayout.LayoutParams) rating.getLayoutParams()).height = ratingHeightBig;
                ((FrameLayout.LayoutParams) rating.getLayoutParams()).width = ratingHeightBig * 6;
                gradient.getLayoutParams().height = bigGradient;
                break;
            // Narrow cells restyle only the title; the rating and gradient keep whatever sizes
            // they already had.
            case NARROW:
                name.setTextSize(18f);
                ((FrameLayout.LayoutParams) name.getLayoutParams()).setMargins(bigMargin, 0, bigMargin, bigMargin * 2);
                break;
            case DOUBLE:
                // The name's bottom margin is bigMargin + smallMargin, so values of 16 and 8 give
                // 24.
                name.setTextSize(15f);
                ((FrameLayout.LayoutParams) name.getLayoutParams()).setMargins(smallMargin, 0, smallMargin, bigMargin + smallMargin);
                ((FrameLayout.LayoutParams) rating.getLayoutParams()).setMargins(smallMargin, 0, smallMargin, marginBottom);
                ((FrameLayout.LayoutParams) rating.getLayoutParams()).height = ratingHeightSmall;
                ((FrameLayout.LayoutParams) rating.getLayoutParams()).width = ratingHeightSmall * 6;
                gradient.getLayoutParams().height = smallGradient;
                break;
            default:
                break;
        }
    }
}
