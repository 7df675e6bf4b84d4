/*
 * Hosts a PaintView with its tool bar: pen, eraser and palette tools, a width slider with a
 * CustomPointView preview, undo, redo, clear, a picture picker for the background, and save. The
 * slider's progress goes through the preview's setProgressWidth, and the resulting pixel width is
 * passed to the PaintView for whichever tool index selects. widthProgress and earserProgress keep
 * each tool's slider value, so switching tools restores it. Picture results arrive in
 * onActivityResult and become the PaintView background; save flattens the picture into the static
 * bitmapSrc and finishes with RESULT_OK for the caller to read.
 */
package com.dramevik.diary.activity.paint;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.topic.R;
import com.quavatra.base.permission.PermissionsOldActivity;
import com.quavatra.base.permission.PermissionsOldChecker;
import com.quavatra.base.util.ToastTool;

public class PaintActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public final static int RESULT_REQUEST_CODE = 20000;
    /**
     * Request code passed to the permission screen that lackPermission starts.
     */
    private final static int REQUEST_CODE = 0;

    private SeekBar seekBar;
    private TextView save;
    private PaintView paintView;
    public static Bitmap bitmapSrc;//传递给上一个Activity的结果
    /**
     * Swatch colors in display order; colorIndex points into this array. Entry 0 equals
     * PaintView's starting pen color, so the first swatch is marked correctly before any tap.
     */
    private int[] colorList = {0xffff4081, 0xff3f51b5, 0xff444444, 0xff3ab1b9, 0xffdc1e1e, 0xff828282, 0xffffae5e, 0xff3ab1b9, 0xffc8addb, 0xff746254};
    private CustomPointView pointView;
    /**
     * These are slider values, not pixels: 40 for the pen and 60 for the eraser, each restored
     * when its tool is chosen again.
     */
    private int widthProgress = 40;
    private int earserProgress = 60;
    private RecyclerView colorRecyclerView;

    private ImageView imgPaint, imgPalette, imgEraser;
    private LinearLayout seekBarLayout;
    private ColorViewAdapter adapter;

    private static final int INDEX_PAINT = 0;
    private static final int INDEX_ERASER = 1;
    private static final int INDEX_PLAETTE = 2;

    /**
     * Selects which tool the slider edits in onProgressChanged; while it is INDEX_PLAETTE, slider
     * changes are ignored.
     */
    private int index = INDEX_PAINT;
    private int colorIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_paint);
        // A result bitmap left from an earlier session is recycled here, so the caller must be
        // done with it before opening this screen again. A session that ends without saving leaves
        // bitmapSrc null.
        if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
            bitmapSrc.recycle();
        }
        bitmapSrc=null;
        initView();
        initData();
        bindListener();
    }


    private void initView() {
        save = findViewById(R.id.save);
        seekBarLayout = findViewById(R.id.layout_seekbar);
        pointView = seekBarLayout.findViewById(R.id.point_view);
        // The pen is the starting tool, so the preview starts as a rounded bar.
        pointView.setMode(CustomPointView.ROUND_RECT);
        seekBar = seekBarLayout.findViewById(R.id.seekbar);
        colorRecyclerView = findViewById(R.id.color_recycler_view);
        paintView = findViewById(R.id.paintView);
        imgPaint = findViewById(R.id.imgPaint);
        imgEraser = findViewById(R.id.imgEraser);
        imgPalette = findViewById(R.id.imgPalette);

    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(layoutManager);
        adapter = new ColorViewAdapter();
        colorRecyclerView.setAdapter(adapter);

    }

    private void bindListener() {
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is set first, so this setProgress runs onProgressChanged when 40 differs
        // from the slider's current value, which sends the starting width to the PaintView. The
        // preview may not be laid out yet, in which case setProgressWidth uses its 25dp base.
        seekBar.setProgress(widthProgress);
        findViewById(R.id.imgPaint).setOnClickListener(this);
        findViewById(R.id.imgEraser).setOnClickListener(this);
        findViewById(R.id.imgPalette).setOnClickListener(this);
        findViewById(R.id.imgPic).setOnClickListener(this);
        findViewById(R.id.imgBack1).setOnClickListener(this);
        findViewById(R.id.imgNext).setOnClickListener(this);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        save.setOnClickListener(this);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Pen: the slider value is a direct percentage of the preview height; a 60px preview at
        // progress 40 gives a 24px stroke.
        if (index == INDEX_PAINT) {
            widthProgress = progress;
            pointView.setProgressWidth(widthProgress);
            paintView.setPaintWidth(pointView.getProgressWidth());
        } else if (index == INDEX_ERASER) {
            earserProgress = progress;
            // Eraser: progress is halved and raised by 50, so 0 to 100 maps to 50 to 100 percent.
            // At progress 60 that is 80 percent, a 48px preview on a 60px view, drawn as a 72px
            // eraser.
            pointView.setProgressWidth(earserProgress / 2 + 50);
            paintView.setEraserWidth(pointView.getProgressWidth());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // All three tool icons are reset first, and the tool branch below then marks its own icon
        // as selected.
        imgPaint.setImageResource(R.drawable.view_paint_paint_normal);
        imgEraser.setImageResource(R.drawable.view_paint_eraser_normal);
        imgPalette.setImageResource(R.drawable.view_paint_palette_normal);
        if (v.getId() == R.id.imgPaint) {
            index = INDEX_PAINT;
            imgPaint.setImageResource(R.drawable.view_paint_paint_select);
            seekBarLayout.setVisibility(View.VISIBLE);
            colorRecyclerView.setVisibility(View.GONE);
            // index is set before setProgress and onProgressChanged, which reapplies this tool's
            // width even when the slider value stays the same. Keep that order in every branch.
            seekBar.setProgress(widthProgress);
            onProgressChanged(seekBar, widthProgress, false);
            pointView.setMode(CustomPointView.ROUND_RECT);
            paintView.setStatus(PaintView.STATUS_PAINT);
        } else if (v.getId() == R.id.imgEraser) {
            index = INDEX_ERASER;
            imgEraser.setImageResource(R.drawable.view_paint_eraser_select);
            seekBarLayout.setVisibility(View.VISIBLE);
            colorRecyclerView.setVisibility(View.GONE);
            seekBar.setProgress(earserProgress);
            onProgressChanged(seekBar, earserProgress, false);
            pointView.setMode(CustomPointView.ROUND);
            paintView.setStatus(PaintView.STATUS_ERASER);
        } else if (v.getId() == R.id.imgPalette) {
            index = INDEX_PLAETTE;
            imgPalette.setImageResource(R.drawable.view_paint_palette_select);
            // index is already INDEX_PLAETTE here, so this setProgress changes no widths; the
            // slider is hidden while the color list shows.
            seekBar.setProgress(widthProgress);
            pointView.setMode(CustomPointView.ROUND_RECT);
            seekBarLayout.setVisibility(View.GONE);
            colorRecyclerView.setVisibility(View.VISIBLE);
            // Choosing the palette returns the PaintView to pen mode, so a tapped color is used by
            // the next stroke.
            paintView.setStatus(PaintView.STATUS_PAINT);

        } else if (v.getId() == R.id.imgBack1) {
            paintView.undo();

        } else if (v.getId() == R.id.imgNext) {
            paintView.next();
        } else if (v.getId() == R.id.imgDelete) {
            // Clear also empties the redo list, so imgNext has nothing to restore afterwards.
            paintView.clear();
        } else if (v.getId() == R.id.imgPic) {
            // Without the storage permission, the permission screen is started and the picker is
            // not opened on this tap.
            if (lackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            WriteDiaryPicHelper.openPic(this);
        } else if (v.getId() == R.id.save) {
            // The returned bitmap is a flattened copy of the picture. The static field keeps it
            // alive after finish for the caller to read.
            bitmapSrc = paintView.getBitmap();
            if (bitmapSrc != null) {
                setResult(RESULT_OK);
                finish();

            } else {
                ToastTool.showToast("保存失败");
            }
        }
    }

    /**
     * Returns true and starts the permission screen when any given permission is missing. The
     * screen is always asked for WRITE_EXTERNAL_STORAGE, the only permission this activity passes
     * in.
     */
    private boolean lackPermission(String... permissions) {
        PermissionsOldChecker checker = new PermissionsOldChecker(this);
        if (checker.lacksPermissions(permissions)) {
            PermissionsOldActivity.startActivityForResult(this, REQUEST_CODE, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result returns before any handling, so super.onActivityResult is not called
        // for it.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Codes 1, 0 and 3 each hand a picture Uri to startPhotoZoom. Code 1 passes the helper's
        // stored imageUri; codes 0 and 3 pass the Uri carried by the returned intent, which
        // therefore must not be null.
        if (requestCode == 1) {
            if (resultCode != RESULT_CANCELED) {
                WriteDiaryPicHelper.startPhotoZoom(this, WriteDiaryPicHelper.imageUri);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 0 || requestCode == 3) {
            if (resultCode != RESULT_CANCELED) {
                WriteDiaryPicHelper.startPhotoZoom(this, data.getData());
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2) {
            // Code 2 reads the bitmap at the helper's outputUri and saves it. If either step
            // fails, a toast is shown and the PaintView background stays as it was.
            if (resultCode == RESULT_OK) {
                Bitmap bitmap;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), WriteDiaryPicHelper.outputUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastTool.showToast("错误：" + e.getMessage());
                    return;
                }
                if (WriteDiaryPicHelper.saveBitmap(bitmap) == null) {
                    ToastTool.showToast("图片保存失败");
                    return;
                }
                // setBackgroundBitmap does not redraw, so the new background shows at the
                // PaintView's next draw.
                paintView.setBackgroundBitmap(bitmap);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Raw adapter with one swatch per colorList entry; ColorViewHolder.bindData builds each row.
     */
    private class ColorViewAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_paint_custom_point, null);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
            colorViewHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return colorList.length;
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindData(int position) {
            // This local preview belongs to the swatch, not the slider. It keeps the default ROUND
            // mode and INVALID width, so it draws a circle as tall as the item.
            CustomPointView pointView = itemView.findViewById(R.id.point_view);
            pointView.setColor(colorList[position]);

            if (position == colorIndex) {
                itemView.findViewById(R.id.gou).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.gou).setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                colorIndex = position;
                paintView.setPaintColor(colorList[colorIndex]);
                // notifyDataSetChanged rebinds every item, which moves the gou view from the old
                // swatch to the new one.
                adapter.notifyDataSetChanged();
            });
        }
    }
}
