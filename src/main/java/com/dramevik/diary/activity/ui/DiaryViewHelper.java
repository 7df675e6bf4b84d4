/*
 * Builds the emoji picker grid: EmojiPanelAdapter finds drawables named emoji_1, emoji_2 and so on
 * when it is constructed and lays them out eight per row. Each row reuses a holder of eight image
 * slots, and slots past the last emoji become invisible. Every slot gets an id equal to its
 * emoji's number and the same click listener, so the listener can tell which emoji was picked from
 * the clicked view's id.
 */
package com.dramevik.diary.activity.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramevik.topic.R;
import com.quavatra.base.util.SelectorHelp;

import java.util.ArrayList;

public class DiaryViewHelper {

    public static class EmojiPanelAdapter extends BaseAdapter {

        private ArrayList<Integer> list;
        private View.OnClickListener listener;

        public EmojiPanelAdapter(Context context, View.OnClickListener listener) {

            this.listener = listener;

            list = new ArrayList<>();

            // Collect emoji_1, emoji_2, ... until a drawable is missing
            for (int i = 1; ; i++) {
                String index = "emoji_" + i;
                int resId = context.getResources().getIdentifier(index, "drawable", context.getPackageName());
                // getIdentifier returns 0 for an unknown name, so a gap in the numbering ends the
                // scan. For example, if emoji_5 is missing, emoji_6 and later are never loaded.
                if (resId == 0){
                    break;
                }
                list.add(resId);
            }
        }

        @Override
        public int getCount() {
            // Eight per row, the last one partly filled. For example, 20 emojis give 3 rows
            // holding 8, 8 and 4, and 16 give 2 full rows.
            return list == null ? 0 : ((list.size() + 7) / 8);
        }

        @Override
        public Object getItem(int position) {
            // A row holds eight emojis rather than one item, so getItem and getItemId carry no
            // data, and selection works through the slot ids instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches the eight slots when the row is first inflated, so recycled rows
            // skip the view lookups.
            EnjoyHolder holder = null;
            if (convertView == null) {
                holder = new EnjoyHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_panel_adapter, null);
                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
                holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
                holder.img6 = (ImageView) convertView.findViewById(R.id.img6);
                holder.img7 = (ImageView) convertView.findViewById(R.id.img7);
                holder.img8 = (ImageView) convertView.findViewById(R.id.img8);
                convertView.setTag(holder);
            } else {
                holder = (EnjoyHolder) convertView.getTag();
            }
            // Row r covers list indices 8r to 8r+7. For row 2, that is indices 16 to 23.
            setImageSrc(holder.img1, list, position * 8);
            setImageSrc(holder.img2, list, position * 8 + 1);
            setImageSrc(holder.img3, list, position * 8 + 2);
            setImageSrc(holder.img4, list, position * 8 + 3);
            setImageSrc(holder.img5, list, position * 8 + 4);
            setImageSrc(holder.img6, list, position * 8 + 5);
            setImageSrc(holder.img7, list, position * 8 + 6);
            setImageSrc(holder.img8, list, position * 8 + 7);
            return convertView;
        }

        private void setImageSrc(ImageView img, ArrayList<Integer> emojiIds, int position) {

            try {
                // INVISIBLE rather than GONE keeps the space of the empty slots, so a short last
                // row stays aligned with the full rows above it.
                if (emojiIds.size() <= position) {
                    img.setVisibility(View.INVISIBLE);
                } else {
                    img.setVisibility(View.VISIBLE);
                    img.setImageResource(emojiIds.get(position));
                }

                // The id is the list index plus one, which matches the number in the emoji's
                // resource name because index k holds emoji_(k+1). Empty slots get an id as well.
                img.setId(position + 1);
                img.setOnClickListener(this.listener);
                // The background selector pairs a transparent drawable with a translucent gray
                // one.
                img.setBackgroundDrawable(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0x88E0E0E0)));
            } catch (Exception e) {
                // A failure while setting one slot is only logged, and the other slots of the row
                // are still set.
                e.printStackTrace();
            }

        }

        /**
         * Holds the eight slot views of one row and is stored as the row view's tag.
         */
        class EnjoyHolder {
            ImageView img1;
            ImageView img2;
            ImageView img3;
            ImageView img4;
            ImageView img5;
            ImageView img6;
            ImageView img7;
            ImageView img8;
        }
    }
}
