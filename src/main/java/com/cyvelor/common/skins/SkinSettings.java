/*
 * Maps a stored skin choice (black, light gray or wood) to drawable and colour resources, and
 * applies them to views of an activity. Every getter reads the stored skin through currentSkin,
 * which falls back to the caller's defaultSkin only when nothing has been saved, then switches on
 * it. Any value other than the three constants gets the black resources. The set helpers look a
 * view up by id at call time, so they must run after the activity's layout is in place, and a skin
 * saved later only shows on views styled after that.
 */
package com.cyvelor.common.skins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cyvelor.common.appwall.AppWallSettings;
import com.cyvelor.common.skinlegacy.R;

public class SkinSettings {
    public static final int SKIN_BLACK = 0;
    public static final int SKIN_LIGHT_GRAY = 1;
    public static final int SKIN_WOOD = 2;
    private static final String CURRENT_SKIN = "current_skin";
    /**
     * Cached preferences handle, created on the first getSP call and reused by every later call,
     * whichever Context those calls pass.
     */
    private static SharedPreferences mSp = null;

    /**
     * Returns a drawable resource id. A stored value outside the three constants, for example 7,
     * reaches the default branch and yields the black separator.
     */
    public static int getSeparator(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        switch (skin) {
            case SKIN_WOOD:
                return R.drawable.wood_separator;
            case SKIN_LIGHT_GRAY:
                return R.drawable.light_gray_separator;
            case SKIN_BLACK:
                return R.drawable.black_separator;
            default:
                return R.drawable.black_separator;
        }
    }

    public static int getTitleBg(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        switch (skin) {
            case SKIN_WOOD:
                return R.drawable.wood_title;
            case SKIN_LIGHT_GRAY:
                return R.drawable.light_gray_title;
            case SKIN_BLACK:
                return R.drawable.black_title;
            default:
                return R.drawable.black_title;
        }
    }

    public static int getBackgroundResId(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        switch (skin) {
            case SKIN_WOOD:
                return R.drawable.wood_background;
            case SKIN_LIGHT_GRAY:
                return R.drawable.light_gray_background;
            case SKIN_BLACK:
                return R.drawable.black_background;
            default:
                return R.drawable.black_background;
        }
    }

    public static int getNormalTextColor(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        int colorId;
        switch (skin) {
            case SKIN_WOOD:
                colorId = R.color.wood_normal_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                colorId = R.color.light_gray_normal_text_color;
                break;
            case SKIN_BLACK:
                colorId = R.color.black_normal_text_color;
                break;
            default:
                colorId = R.color.black_normal_text_color;
                break;
        }
        // Resolves the chosen colour id through the context's resources, so the color getters
        // return a colour value, while the drawable getters above return a resource id.
        return context.getResources().getColor(colorId);
    }

    public static int getListTextColor(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        int colorId;
        switch (skin) {
            case SKIN_WOOD:
                colorId = R.color.wood_list_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                colorId = R.color.light_gray_list_text_color;
                break;
            case SKIN_BLACK:
                colorId = R.color.black_list_text_color;
                break;
            default:
                colorId = R.color.black_list_text_color;
                break;
        }
        return context.getResources().getColor(colorId);
    }

    public static int getSettingsTextColor(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        int colorId;
        switch (skin) {
            case SKIN_WOOD:
                colorId = R.color.wood_settings_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                colorId = R.color.light_gray_settings_text_color;
                break;
            case SKIN_BLACK:
                colorId = R.color.black_settings_text_color;
                break;
            default:
                colorId = R.color.black_settings_text_color;
                break;
        }
        return context.getResources().getColor(colorId);
    }

    public static int getTitleTextColor(Context context, int defaultSkin) {
        int skin = currentSkin(context, defaultSkin);
        int colorId;
        switch (skin) {
            case SKIN_WOOD:
                colorId = R.color.wood_title_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                colorId = R.color.light_gray_title_text_color;
                break;
            case SKIN_BLACK:
                colorId = R.color.black_title_text_color;
                break;
            default:
                colorId = R.color.black_title_text_color;
                break;
        }
        return context.getResources().getColor(colorId);
    }

    /**
     * A saved skin always wins over defaultSkin. The default applies only while the key is absent,
     * so once a skin has been saved, passing a different default has no effect.
     */
    public static int currentSkin(Context context, int defaultSkin) {
        return getSP(context).getInt(CURRENT_SKIN, defaultSkin);
    }

    public static void setCurrentSkin(Context context, int skin) {
        // commit writes synchronously before returning, so a currentSkin call made right after
        // this one sees the new skin.
        getSP(context).edit().putInt(CURRENT_SKIN, skin).commit();
    }

    static SharedPreferences getSP(Context context) {
        if (mSp == null)
            mSp = context.getSharedPreferences(AppWallSettings.class.getName(), Context.MODE_PRIVATE);
        return mSp;
    }

    public static void setNormalTextColor(Activity activity, int textId, int defaultSkin){
        // findViewById returns null when the id is not in the current layout, and the next line
        // would then throw a NullPointerException. The same holds for every set helper below.
        TextView text = activity.findViewById(textId);
        text.setTextColor(getNormalTextColor(activity, defaultSkin));
    }

    public static void setTitleTextColor(Activity activity, int textId, int defaultSkin){
        TextView text = activity.findViewById(textId);
        text.setTextColor(getTitleTextColor(activity, defaultSkin));
    }

    public static void setTitleAndBg(Activity activity, int titleId, int backgroundId, int defaultSkin) {
        View title= activity.findViewById(titleId);
        title.setBackgroundResource(getTitleBg(activity, defaultSkin));

        View background = activity.findViewById(backgroundId);
        background.setBackgroundResource(getBackgroundResId(activity, defaultSkin));
        // Only the light gray background has its bitmap set to tile. The wood and black
        // backgrounds stay as their drawable resources define them.
        if (currentSkin(activity, defaultSkin) == SKIN_LIGHT_GRAY)
            fixBackgroundRepeat(background);
    }

    public static void setTitle(Activity activity, int titleId, int defaultSkin) {
        View title= activity.findViewById(titleId);
        title.setBackgroundResource(getTitleBg(activity, defaultSkin));
    }

    public static void setBg(Activity activity, int backgroundId, int defaultSkin) {
        View background = activity.findViewById(backgroundId);
        background.setBackgroundResource(getBackgroundResId(activity, defaultSkin));
        if (currentSkin(activity, defaultSkin) == SKIN_LIGHT_GRAY)
            fixBackgroundRepeat(background);
    }

    public static void setSeparator(Activity activity, int separatorId, int defaultSkin) {
        View separator = activity.findViewById(separatorId);
        separator.setBackgroundResource(getSeparator(activity, defaultSkin));
    }

    /**
     * Makes a bitmap background repeat in both directions instead of being scaled to the view. A
     * missing background or a non-bitmap drawable is left unchanged.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if(bg != null && bg instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) bg;

            bmp.mutate(); // make sure that we aren't sharing state anymore
            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }
}
