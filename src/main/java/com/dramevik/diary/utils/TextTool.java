/*
 * Builds the displayed form of diary text: each `<img src="..."/>` tag is covered by an image span
 * so the picture shows in place of the markup. The tag walk follows the same cursor rules as
 * DataParser.pickPicList and resolves web addresses to the same hash-named cache files;
 * getFitScreenSpanFromFile loads a local file synchronously through ImageLoader and sizes it to
 * the screen and to whole text lines.
 */
package com.dramevik.diary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.dramevik.diary.activity.ui.clickimagespan.ClickableImageSpan;
import com.dramevik.diary.view.CustomeLineScrollView;
import com.dramevik.topic.R;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DownLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class TextTool {
    public static String SAVE_PIC_PATH = CommonData.ALBUM_PATH + "diary/save/";

    /**
     * Returns content with each `<img src="..."/>` tag covered by a span running from "<img" through
     * the closing `"/>`. count numbers every tag that contains "://", so the index given to
     * onClickListener is the tag's position among those tags.
     */
    public static SpannableString getSpannableString(final TextView tv, String content, ClickableImageSpan.OnClickListener onClickListener, OnDownloadListener listener) {
        SpannableString spannableString = new SpannableString(content);
        int begin = 0;
        int count = 0;
        String picURL = null;
        String resName = null;
        while (content.indexOf("<img src=", begin) != -1) {
            int slashBegin = content.indexOf("<img src=", begin);
            int slashEnd = content.indexOf("://", slashBegin);
            // -1 from indexOf means no "://" follows; the two passes move begin to the tag and
            // then past its 9 characters, and count is not incremented for such tags.
            if (slashEnd < slashBegin) {
                if (begin == slashBegin)
                    begin = slashBegin + 9;
                else
                    begin = slashBegin;
                continue;
            }
            String type = content.substring(slashBegin + 10, slashEnd);

            if (type.equals("file")) {
                begin = content.indexOf("\"/>", begin);
                resName = content.substring(slashBegin + 17, begin);
                File file = new File(resName);
                ClickableImageSpan imageSpan;
                if (file.exists())
                    imageSpan = getFitScreenSpanFromFile(tv.getContext(), tv, resName);
                else
                    imageSpan = new ClickableImageSpan(tv.getContext().getResources().getDrawable(R.drawable.ic_logo));
                imageSpan.setOnClickListener(count, onClickListener);
                begin += 3;
                spannableString.setSpan(imageSpan, slashBegin, begin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (picURL == null)
                    picURL = resName;
            } else if (type.equals("http") || type.equals("https")) {
                begin = content.indexOf("\"/>", slashBegin + 10);
                String httpURL = content.substring(slashBegin + 10, begin);
                // The cache name is the URL's hashCode appended to WriteDiaryPicHelper.PIC_PATH,
                // the rule DataParser uses, so both see the same downloaded copy.
                String localPath = WriteDiaryPicHelper.PIC_PATH + httpURL.hashCode();
                File file = new File(localPath);
                if (file.exists()) {
                    ClickableImageSpan imageSpan;
                    if (file.exists())
                        imageSpan = getFitScreenSpanFromFile(tv.getContext(), tv, localPath);
                    else
                        imageSpan = new ClickableImageSpan(tv.getContext().getResources().getDrawable(R.drawable.ic_logo)) {
                            @Override
                            public void onClick(View v) {
                            }
                        };
                    imageSpan.setOnClickListener(count, onClickListener);
                    begin += 3;
                    spannableString.setSpan(imageSpan, slashBegin, begin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (picURL == null)
                        picURL = localPath;
                } else {
                    // An uncached picture starts a download reported to listener and meanwhile
                    // gets a span whose ColorDrawable has empty bounds, so the tag takes no space
                    // and cannot be clicked; count still advances.
                    DownLoadUtils downLoadUtils = new DownLoadUtils();
                    downLoadUtils.download(httpURL);
                    downLoadUtils.setListener(listener);
                    begin += 3;
                    ImageSpan imageSpan = new ImageSpan(new ColorDrawable());
                    spannableString.setSpan(imageSpan, slashBegin, begin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                begin = content.indexOf("\"/>", begin);
                // A fixed 21-character prefix is skipped, so the name is read correctly only when
                // the scheme plus "://" is 11 characters long.
                resName = content.substring(slashBegin + 21, begin);
                // The name is looked up as a drawable of this package; an unknown name gives id 0
                // and getDrawable throws Resources.NotFoundException. Such icons are drawn 25dp
                // square.
                int id = tv.getContext().getResources().getIdentifier(resName, "drawable", tv.getContext().getPackageName());
                Drawable d = tv.getContext().getResources().getDrawable(id);
                d.setBounds(0, 0, DisplayUtil.dip2px(25.0f), DisplayUtil.dip2px(25.0f));
                ImageSpan span = new ImageSpan(d);
                begin += 3;
                spannableString.setSpan(span, slashBegin, begin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            count++;
        }
        return spannableString;
    }

    public static ClickableImageSpan getFitScreenSpanFromFile(Context context, final TextView tv, String resName) {
        try {

            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + resName);
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            ClickableImageSpan imageSpan = new ClickableImageSpan(drawable);
            int width, height;
            // Pictures wider than a quarter of the screen minus 5dp are scaled to the screen width
            // minus 20dp keeping aspect: on a 1080 px screen at density 3 an 800x600 image gets
            // ratio 1020/800 = 1.275, so 1020x765; narrower ones keep their size.
            if (drawable.getIntrinsicWidth() > (CommonData.screenWidth / 4 - DisplayUtil.dip2px(5))) {
                float ratio = (float) (CommonData.screenWidth - DisplayUtil.dip2px(20)) / drawable.getIntrinsicWidth();
                width = CommonData.screenWidth - DisplayUtil.dip2px(20);
                height = (int) (drawable.getIntrinsicHeight() * ratio);
                imageSpan.setInnerBounds(0, 0, width, height);
            } else {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                imageSpan.setInnerBounds(0, 0, width, height);
            }
            // The text size is added and the sum rounded up to whole lines: with line height 60
            // and text size 42, 765 + 42 = 807 becomes 14 lines, 840.
            height += tv.getTextSize();
            if (tv != null) {
                // Round the height up to a whole number of text lines
                float lineHeight = CustomeLineScrollView.getPaintHeight(tv.getPaint()) + tv.getLineSpacingExtra();
                float total = height;
                int lines = (int) (total / lineHeight);
                float padded = lines * lineHeight;
                while (padded < total) {
                    lines++;
                    padded = lines * lineHeight;
                }
                height = (int) padded;
            }
            // Removing the text size again leaves the drawable 798 tall in that example, while the
            // inner bounds keep the unpadded 765.
            drawable.setBounds(0, 0, width, (int) (height - tv.getTextSize()));
            return imageSpan;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ClickableImageSpan(new ColorDrawable());
    }

}
