/*
 * Process-wide static store for VOD categories and the user's purchased and rated content IDs,
 * plus helpers that size VOD list items. Categories form a tree through parent IDs, and the main
 * category is the one whose parent ID is 0. The ID arrays are kept sorted for binary search, and a
 * lookup starts collection when an array is null or empty. Off the tablet home screen, item sizes
 * are computed from the first context passed and cached in static fields. On the home activity on
 * a tablet, they are recomputed from resource dimensions on every call.
 */
package co.quarevio.hometv.vod;

import android.content.Context;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.utilities.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class VODData {
    public static ArrayList<VODCategory> categories = new ArrayList<>();
    public static int[] purchasedContents, ratedContents;
    /**
     * −1 marks a size not yet computed; once a value is positive, it is returned for any later
     * context.
     */
    private static int thumbHeight = -1, posterHeight = -1, pagerHeight = -1, fatWidth = -1, narrowWidth = -1;
    /**
     * Width-to-height ratios: about 16/9 for thumbnails, about 4/3 for posters, and 2.75 for the
     * pager.
     */
    public static double thumbnailRatio = 1.777777778d, posterRatio = 1.33333333d, pagerRatio = 2.75d;
    public static VODCategory mainCategory;


    public static  ArrayList<VODCategory> getCategoriesByParentID(int id) {
        ArrayList<VODCategory> categoryResult = new ArrayList<VODCategory>();

        for(VODCategory c : categories) {
            if(c.getParentId() == id)
                categoryResult.add(c);
        }

        return categoryResult;
    }

    public static VODCategory getCategoryByID(int id) {
        for(VODCategory c : categories) {
            if(c.getId() == id)
                return c;
        }

        return null;
    }

    public static void resetCategoriesData() {
        resetCategoriesData(-2);
    }

    /**
     * −2 means reset every category; otherwise the given category and its ancestors are spared.
     * With 12 → parent 5 → parent 0 and no category of ID 0, excludeIDs becomes [12, 5, 0]; the
     * walk stops at the first ID with no category.
     */
    public static void resetCategoriesData(int excludeCategoryID) {
        if(excludeCategoryID == -2) {
            for(VODCategory c : categories) {
                c.resetData();
            }

        } else {
            ArrayList<Integer> excludeIDs = new ArrayList<>();
            excludeIDs.add(excludeCategoryID);

            while(true) {
                VODCategory c = getCategoryByID(excludeCategoryID);

                if(c == null)
                    break;

                excludeCategoryID = c.getParentId();
                excludeIDs.add(excludeCategoryID);
            }

            for(VODCategory c : categories) {
                if(!excludeIDs.contains(c.getId()))
                    c.resetData();
            }
        }
    }

    /**
     * Also caches the match in mainCategory; getMainCategoryId does not cache, and returns 0 when
     * no match exists.
     */
    public static VODCategory getMainCategory() {
        for(VODCategory c : categories) {
            if(c.getParentId() == 0) {
                mainCategory = c;
                return c;
            }
        }

        return null;
    }

    public static VODCategory getTopVideoCategory() {
        for(VODCategory c : categories) {
            if("video".equals(c.getUriid()))
                return c;
        }

        return null;
    }

    public static VODCategory getTopAudioCategory() {
        for(VODCategory c : categories) {
            if("audio".equals(c.getUriid()))
                return c;
        }

        return null;
    }

    public static int getMainCategoryId() {
        for(VODCategory c : categories) {
            if(c.getParentId() == 0)
                return c.getId();
        }

        return 0;
    }

    public static void setPurchasedContents(VODPurchasedContent content) {
        int[] contents = content.getPurchasedContentsIDs();
        // Sorted because isVODPurchased uses Arrays.binarySearch, which needs ascending order.
        Arrays.sort(contents);
        purchasedContents = contents;
    }

    public static void setRatedContents(VODRatedContent content) {
        int[] contents = content.getRatedContentsIDs();
        Arrays.sort(contents);
        ratedContents = contents;
    }

    public static boolean isVODPurchased(int videoID) {
        // A null or empty array starts collection and reports not purchased, so an empty result
        // triggers collect again on each query.
        if(purchasedContents == null || purchasedContents.length == 0) {
            VODPurchasedContent.collect();
            return false;

        } else {
            if(Arrays.binarySearch(purchasedContents, videoID) > -1)
                return true;
        }

        return false;
    }

    public static boolean isVODRated(int videoID) {
        if(ratedContents == null || ratedContents.length == 0) {
            VODRatedContent.collect();
            return false;
        } else {
            if(Arrays.binarySearch(ratedContents, videoID) > -1)
                return true;
        }

        return false;
    }

    private static boolean isHRTTabletHome(Context context) {
        return (context instanceof HRTHomeActivity) && context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getFatItemWidth(Context context) {
        if(isHRTTabletHome(context)) {
            return (int) ((context.getResources().getDimension(R.dimen.hrt_home_vod_height) - context.getResources().getDimension(R.dimen.vod_listing_name_height)) * thumbnailRatio);
        }

        // Example: height 1080, name strip 40 and drawer 60 give (int)(980 × 1.7778) = 1742, and
        // the narrow width is then 871; a BaseActivity context is required here.
        if(fatWidth > 0)
            return fatWidth;
        else
            return fatWidth = (int) ((int) (((BaseActivity) context).getHeight() - context.getResources().getDimension(R.dimen.vod_listing_name_height) - context.getResources().getDimension(R.dimen.top_drawer_size)) * thumbnailRatio);
    }

    public static int getNarrowItemWidth(Context context) {
        if(isHRTTabletHome(context)) {
            return getFatItemWidth(context) / 2;
        }

        if(narrowWidth > 0)
            return narrowWidth;
        else
            return narrowWidth = getFatItemWidth(context) / 2;
    }

    public static int getThumbItemHeight(Context context) {
        if(isHRTTabletHome(context)) {
            return (int) (context.getResources().getDimension(R.dimen.hrt_home_vod_height) + context.getResources().getDimension(R.dimen.vod_listing_name_height));
        }

        if(thumbHeight > 0)
            return thumbHeight;
        else
            return thumbHeight = (int) (((BaseActivity) context).getHeight() - context.getResources().getDimension(R.dimen.top_drawer_size) - UnitConverter.withContext(context).dp2px(5).intValue());
    }

    /**
     * Poster height is the narrow width × posterRatio plus the name strip; for 871 that is 1161
     * plus the strip, less dp2px(5) off the tablet home screen.
     */
    public static int getPosterItemHeight(Context context) {
        if(isHRTTabletHome(context)) {
            return (int) ((getNarrowItemWidth(context) * posterRatio) + context.getResources().getDimension(R.dimen.vod_listing_name_height));
        }

        if(posterHeight > 0)
            return posterHeight;
        else
            return posterHeight = (int) ((getNarrowItemWidth(context) * posterRatio) + context.getResources().getDimension(R.dimen.vod_listing_name_height) - UnitConverter.withContext(context).dp2px(5).intValue());
    }

    public static int getPagerHeight(Context context) {
        if(isHRTTabletHome(context)) {
            return (int) (((BaseActivity) context).getHeight() - context.getResources().getDimension(R.dimen.hrt_home_footer_height) - context.getResources().getDimension(R.dimen.hrt_home_channel_height) - context.getResources().getDimension(R.dimen.top_drawer_size) - UnitConverter.withContext(context).dp2px(10).intValue());
        }

        // Recomputed on every call as width / 2.75 plus the name strip; for example, width 1920
        // with a 40 px strip gives 698 + 40 = 738.
        return pagerHeight = (int) ((((BaseActivity) context).getWidth() / pagerRatio) + context.getResources().getDimension(R.dimen.vod_listing_name_height));
    }
}
