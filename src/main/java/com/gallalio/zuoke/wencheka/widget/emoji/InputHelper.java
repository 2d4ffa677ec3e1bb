/*
 * Reads stored emotions from the local database, keeps those whose image file exists, and orders
 * them by emotion id. getBitmap decodes each image once and caches it by file path in a static
 * map. displayEmoji scans text for start-flag and end-flag tokens and lays an image span over each
 * token whose tag has an image. The keyboard fragment uses getEmojis for its pages and
 * displayEmoji to show an inserted token.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gallalio.zuoke.wencheka.tools.db.datasheet.EmotionsList;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.Sql;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emotions stored by ApiWCK.EmotionsList, and the "[tag]" tokens shown as their images.
 */
public class InputHelper {

    /**
     * Keyed by file path and shared by all callers. Access goes through the synchronized
     * getBitmap, and entries are never removed.
     */
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * The emotions whose image has been downloaded, by emotion_id.
     */
    static List<Emojicon> getEmojis(Context context) {
        DBExecutor db = DBExecutor.getInstance(context, "car_brand", 1);
        // Only rows whose local path is not empty are fetched.
        Sql sql = SqlFactory.find(EmotionsList.class).where("local", "<>", "");
        List<EmotionsList> rows = db.executeQuery(sql);
        Collections.sort(rows, new Comparator<EmotionsList>() {
            @Override
            public int compare(EmotionsList a, EmotionsList b) {
                // Sorting ascending by emotion id keeps the keyboard order the same between loads.
                return a.getEmotionId() - b.getEmotionId();
            }
        });
        List<Emojicon> emojis = new ArrayList<>();
        for (EmotionsList row : rows) {
            // Rows whose file is gone, or is not a regular file, are dropped.
            if (new File(row.getLocal()).isFile()) {
                emojis.add(new Emojicon(row.getTag(), row.getLocal()));
            }
        }
        return emojis;
    }

    static synchronized Bitmap getBitmap(String local) {
        Bitmap bitmap = bitmaps.get(local);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(local);
            // A failed decode is not cached, so the next call tries the file again.
            if (bitmap != null) {
                bitmaps.put(local, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * text with every "[tag]" of a downloaded emotion drawn as its image.
     */
    public static CharSequence displayEmoji(Resources res, CharSequence text) {
        String s = text.toString();
        int start = s.indexOf(KJEmojiConfig.flag_Start);
        // When the text has no start flag it is returned unchanged, and the database query is
        // skipped.
        if (start < 0) {
            return text;
        }
        Map<String, String> locals = new HashMap<>();
        // If a tag appears twice, the later row (the higher id) wins.
        for (Emojicon emoji : getEmojis(VolleyQueueCookie.getContext())) {
            locals.put(emoji.getTag(), emoji.getLocal());
        }
        // Images are drawn at 20dp square.
        int size = (int) (20 * res.getDisplayMetrics().density);
        // The builder keeps the original text's spans. Indices found in s apply to it because s is
        // the same text.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        while (start >= 0) {
            // The search for the end flag starts after the start flag, so both flags must be
            // present around the tag.
            int end = s.indexOf(KJEmojiConfig.flag_End, start + KJEmojiConfig.flag_Start.length());
            if (end < 0) {
                // An unclosed token ends the scan, and the rest stays plain text.
                break;
            }
            String local = locals.get(s.substring(start + KJEmojiConfig.flag_Start.length(), end));
            Bitmap bitmap = local == null ? null : getBitmap(local);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(res, bitmap);
                drawable.setBounds(0, 0, size, size);
                end += KJEmojiConfig.flag_End.length();
                // The span covers the whole token, flags included. EXCLUSIVE_EXCLUSIVE keeps text
                // typed at either edge out of the span.
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = s.indexOf(KJEmojiConfig.flag_Start, end);
            } else {
                // For an unknown tag or an undecodable image, the scan moves one character on. A
                // start flag inside that token can then still begin a match.
                start = s.indexOf(KJEmojiConfig.flag_Start, start + 1);
            }
        }
        return builder;
    }
}
