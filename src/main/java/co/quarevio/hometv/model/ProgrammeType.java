/*
 * Fixed set of programme categories, each bound to its category icon drawable resource.
 */
package co.quarevio.hometv.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import co.quarevio.hometv.R;

public enum ProgrammeType {
    MUSIC(R.drawable.epg_category_icon_music),
    ADULT(R.drawable.epg_category_icon_adult),
    DOCUMENTARY(R.drawable.epg_category_icon_docu),
    MOVIE(R.drawable.epg_category_icon_film),
    KIDS(R.drawable.epg_category_icon_kids),
    NEWS(R.drawable.epg_category_icon_news),
    SERIES(R.drawable.epg_category_icon_series),
    SPORT(R.drawable.epg_category_icon_sport);

    private int id;

    ProgrammeType(int id) {
        this.id = id;
    }

    /**
     * Resolves the stored drawable id through the given context's resources.
     */
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(id);
    }
}
