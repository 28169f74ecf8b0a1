/*
 * Vertical index bar that spreads a list of letters evenly down its height and tells an
 * AlphabetClickListener which letter is under the finger as the user touches or drags. onDraw
 * computes the item height and top offset that dispatchTouchEvent then uses to turn a y coordinate
 * into an index. Touches therefore depend on at least one draw with a non-empty list. The selected
 * letter is also drawn enlarged to the left of the bar, outside its bounds.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.freecall.indiacall.R;

public class SideAlphabetBar extends View {

    interface AlphabetClickListener {
        public void onAlphabetClick(int index, String alphabetItem);
    }

    private List<String> alphabet;// 字母内容
    private int itemHeight;// 字母选项框高度
    private int selectedIndex = -1;// 当前选中的字母索引
    private Paint paint = new Paint();
    private AlphabetClickListener listener;

    protected int normalColor;
    protected int highlightColor;
    protected int textSize;
    protected int highlightTextSize;
    protected Context context;
    private int topOffset;// 控件距离父布局的距离

    public SideAlphabetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The size defaults are raw pixels (48 and 60) used when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SideAlphabetBar);
        // When the attributes are absent, the colours default to the given opaque ARGB values.
        normalColor = a.getColor(R.styleable.SideAlphabetBar_indexColor, 0xff2f4f4f);
        highlightColor = a.getColor(R.styleable.SideAlphabetBar_indexHighlightTextColor, 0xff303f9f);
        textSize = a.getDimensionPixelSize(R.styleable.SideAlphabetBar_indexTextSize, 0x00000030);
        highlightTextSize = a.getDimensionPixelSize(R.styleable.SideAlphabetBar_indexHighlightSize, 0x0000003c);
        a.recycle();
    }

    public SideAlphabetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Converts dp to px with rounding, using the system display metrics. For example, 56 dp at
     * density 2.0 gives 112 px.
     */
    private static int dpToPx(float dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    // 判断触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelect = selectedIndex;
        // y可以得到现在是在哪个字母
        // 假设控件的高度为500 字母数组的长度为5 那么任意下标i的起始y坐标就是100*i
        // topOffset是控件距离顶部的距离 所以 y-topOffset有值时就可以通过向左取整得到当前的下标
        int currentIndex = (int) ((y - topOffset) / itemHeight);

        // Up and cancel clear the background and the selection. Every other action, such as down
        // or move, darkens the bar and may change the selection.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.setBackgroundColor(Color.TRANSPARENT);
                selectedIndex = -1;
                invalidate();
                break;

            default:
                this.setBackgroundColor(0x66000000);
                // The listener fires only when the index changes and falls inside the list.
                // Dragging within one letter, or past either end, sends nothing.
                if (oldSelect != currentIndex) {
                    if (currentIndex >= 0 && currentIndex < alphabet.size()) {
                        selectedIndex = currentIndex;
                        if (listener != null) {
                            listener.onAlphabetClick(selectedIndex, alphabet.get(selectedIndex));
                        }
                        invalidate();
                    }
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture, including the up, on this
        // view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup viewGroup = (ViewGroup) getParent();
        viewGroup.setClipChildren(false); // 允许字母的索引条超出父布局的控件
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alphabet == null || alphabet.isEmpty()) {
            return;
        }
        // 获取高度和宽度
        int height = getHeight();
        // For example, a height of 540 with 20 letters gives itemHeight (540 - 40) / 20 = 25 and
        // topOffset (540 - 500) / 2 = 20, which leaves equal margins above and below.
        int width = getWidth();

        // 获取每一项应该占的长度
        itemHeight = (height - 40) / alphabet.size();
        // 获取距离上下的适配值保证这个控件有头有尾，不会到两头了
        topOffset = (height - itemHeight * alphabet.size()) / 2;

        paint.setAntiAlias(true); //抗锯齿
        paint.setTypeface(Typeface.DEFAULT);// 设置字体
        paint.setTextSize(textSize);// 设置字体大小

        // 获取文字中间值y坐标
        Rect rect = new Rect();
        // Only the first character of the first entry is measured, and its height centres every
        // row.
        paint.getTextBounds(alphabet.get(0), 0, 1, rect); //获得字符串rect范围的对象，区域为一个矩形
        // 第一个字母在选项框内垂直居中时的基线y坐标
        int y = (itemHeight - rect.height()) / 2 + topOffset + rect.height();

        // 字母列表
        for (int i = 0; i < alphabet.size(); i++) {
            float x = width / 2 - paint.measureText(alphabet.get(i)) / 2;// 水平居中的x坐标
            float y_position = y + i * itemHeight;// 获得当前偏移位置
            if (i == selectedIndex) {
                paint.setColor(highlightColor); // 设置颜色
                paint.setFakeBoldText(true); //用于加粗
                paint.setTextSize(highlightTextSize);
                // The enlarged copy is drawn at x = -56 dp, left of the bar, on the same baseline;
                // the normal letter is still drawn after it.
                canvas.drawText(alphabet.get(i), dpToPx(-56), y_position, paint); //显示选中字符
            }
            // The paint is reset on every row because the highlighted branch changes its colour,
            // weight and size.
            paint.setColor(normalColor); // 设置颜色
            paint.setFakeBoldText(false);
            paint.setTextSize(textSize);
            canvas.drawText(alphabet.get(i), x, y_position, paint); //显示普通字符
        }
    }

    /**
     * The list is stored and drawn as given. itemHeight is computed only in onDraw, so touches map
     * to letters only after a draw with a non-empty list.
     */
    public void setAlphabetList(List<String> list) {
        alphabet = list;
        invalidate();
    }

    public void setOnAlphabetClickListener(AlphabetClickListener listener) {
        this.listener = listener;
    }
}
