/*
 * Draws a 4-by-5 stamp card inside this FrameLayout, sized from stampBounds. buildStampGrid reads
 * the item total from TotalCounter. For each of the 20 slots it adds an ImageView and then a
 * CircleImageView at the same spot, so the circle draws on top. Slots below the total get the
 * stamped look and the rest the empty look, with the last slot using its own image. stampBounds
 * must hold the card size before buildStampGrid runs, since every position is derived from it.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.data.TotalCounter;
import product.token.Token;

import java.util.ArrayList;
import java.util.HashMap;

import com.talbeza.android.abfsdk.R;

/**
 * スタンプを表示するViewクラス
 */
public class StampView extends FrameLayout {

    /** スタンプを表示する親レイアウト*/
    public FrameLayout stampAnimeLayout;
    /** すべてのスタンプ(丸)*/
    public CircleImageView[] stampCircles = new CircleImageView[20];
    /** 全てのスタンプ(イメージ)*/
    public ImageView[] stampImages = new ImageView[20];
    /** Viewのサイズ*/
    public Rect stampBounds = new Rect(0, 0, 0, 0);

    /**
     * Kept from the constructor for creating child views and reading resources.
     */
    public Context context;

    static {
        // スタンプアニメーションの投下画像
        new HashMap<String, Integer>() {
            {
                put("500", R.drawable.bg_stamp_animation_decorate_60);
                put("1000", R.drawable.bg_stamp_animation_decorate_100);
                put("2000", R.drawable.bg_stamp_animation_decorate_200);
                put("3000", R.drawable.bg_stamp_animation_decorate_300);
                put("4000", R.drawable.bg_stamp_animation_decorate_400);
                put("5000", R.drawable.bg_stamp_animation_decorate_600);
            }
        };

        // スタンプアニメーションの花火画像
        new HashMap<String, Integer>() {
            {
                put("500", R.drawable.anim_trash);
                put("1000", R.drawable.anim_firework_normal);
                put("2000", R.drawable.anim_firework_blue);
                put("3000", R.drawable.anim_firework_purple);
                put("4000", R.drawable.anim_firework_red);
                put("5000", R.drawable.anim_firework_yellow);
            }
        };
    }


    public StampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 1行に5個、4行で縦並びするようにスタンプを表示
     */
    public void buildStampGrid(String itemId) {
        /** スタンプのサイズを設定 */
        int stampHeight = getStampHeight();
        int stampWidth = getStampWidth();
        // getDimension returns a float in pixels, and the cast truncates it, so 8.7 becomes 8.
        int stampPadding = (int) context.getResources().getDimension(R.dimen.stamp_padding);
        context.getResources().getDimensionPixelSize(R.dimen.stamp_flower_size);

        int index = 0; // スタンプのindex

        // Read once per build, so stamps earned afterwards appear only when the grid is built
        // again.
        int itemCount = TotalCounter.getInstance().sumItemCounts();
        int stampTotalCount = 0 + itemCount;

        // The grid and both arrays hold 20 slots, and all 20 are drawn. For example, 7 items draw
        // 7 stamped and 13 unstamped slots.
        int maxStamp = 20;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; col++) {
                if(index > maxStamp - 1) {
                    break;
                }

                /** 全てのスタンプ部分を準備する */
                stampImages[index] = new ImageView(context);
                // index is 0-based: with itemCount 7, slots 0 to 6 are stamped and 7 to 19 are
                // empty. With itemCount 0, every slot is empty.
                if (index > itemCount - 1) {
                    // 未押印の場合
                    if(index == 19) {
                        stampImages[index].setImageResource(R.drawable.track_schedule_last_stamp);
                    } else {
                        stampImages[index].setImageResource(R.drawable.track_no_stamp);
                    }
                } else {
                    // 押印済みのコマ
                    stampImages[index].setImageResource(R.drawable.track_un_stamp);
                }
                stampImages[index].setPadding(stampPadding, stampPadding, stampPadding, stampPadding);
                // Column and row times the cell size give the top-left corner. With a 500 by 400
                // bound, slot 8 (row 1, col 3) sits at (300, 100).
                stampImages[index].setX(col * stampWidth);
                stampImages[index].setY(row * stampHeight);
                LinearLayout.LayoutParams lpStampImage = new LinearLayout.LayoutParams(stampWidth, stampHeight);
                addView(stampImages[index], lpStampImage);

                // 未押印の背景サークル部分
                stampCircles[index] = new CircleImageView(context, null);
                // Empty slots still get a circle, but it starts INVISIBLE, keeping its space
                // without being drawn.
                if (index > itemCount - 1) {
                    // 未押印の場合
                    stampCircles[index].setImageResource(R.drawable.bg_stamp_circle);
                    stampCircles[index].setVisibility(INVISIBLE);
                } else {
                    // 押印済みのコマ
                    int stampNumberNeeded = 0;
                    // Adds up each token's numeric value in order and stops at the first token
                    // whose running total passes index. A value that does not parse is logged and
                    // adds nothing.
                    ArrayList<Token> items = TotalCounter.getInstance().items;
                    if(items != null) {
                        for(Token item : items) {
                            try {
                                stampNumberNeeded += Integer.parseInt(item.value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if(index >= stampNumberNeeded) {
                                continue;
                            }
                            break;
                        }
                    }
                    stampCircles[index].setImageResource(R.drawable.bg_stamp_circle);
                }

                stampCircles[index].setX(col * stampWidth);
                stampCircles[index].setY(row * stampHeight);
                LinearLayout.LayoutParams lpStamp = new LinearLayout.LayoutParams(stampWidth, stampHeight);

                addView(stampCircles[index], lpStamp);
                index++;
            }
        }
    }

    /**
     *
     * @return スタンプの高さ(int型)
     */
    public int getStampHeight() {
        // Integer division: a height of 403 gives 100, and the leftover pixels stay empty. A zero
        // bound gives 0, so every stamp is zero-sized.
        return stampBounds.height() / 4;
    }

    /**
     *
     * @return スタンプの幅(int型)
     */
    public int getStampWidth() {
        // Same rule across five columns: a width of 500 gives 100 per stamp.
        return stampBounds.width() / 5;
    }

    /**
     * スタンプアニメーションを表示するレイアウトを設定する
     * @param layout スタンプを格納するレイアウト
     */
    public void setStampAnimeLayout(FrameLayout layout) {
        stampAnimeLayout = layout;
    }
}
