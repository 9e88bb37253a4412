/*
 * Draws a quarter-circle menu: a filled disc holding a microphone image, with three round buttons
 * on its rim, and turns touches into presses and toggles. onMeasure derives every radius and
 * centre from the available size, setupAll then builds the button bitmaps and shader paints for
 * those positions, and onDraw paints them. onTouchEvent records the pressed item on ACTION_DOWN
 * and tells the listener at once, and on ACTION_UP flips the top or middle toggle before clearing
 * the press. The two toggles can also be set and read from outside through setItemState and
 * isEnabled.
 */
package com.normerex.beta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleMenu extends View {
    /**
     * Identifies what a press landed on; MENU_ITEM_NONE means no press is in progress, and
     * MENU_ITEM_BACKGROUND is the disc outside the three buttons.
     */
    public enum CircleMenuItem {MENU_ITEM_TOP, MENU_ITEM_MIDDLE, MENU_ITEM_BOTTOM, MENU_ITEM_BACKGROUND, MENU_ITEM_NONE}

    /**
     * Static, so these radii and the centres below are shared by every CircleMenu instance and
     * hold whatever the latest onMeasure computed. The three button radii are always equal.
     */
    private static int BACKGROUND_RADIUS;
    private static int TOP_BUTTON_RADIUS;
    private static int MIDDLE_BUTTON_RADIUS;
    private static int BOTTOM_BUTTON_RADIUS;

    /**
     * Centres in view pixels with y growing downward; the bottom, middle and top buttons sit on
     * the disc's rim at 0, 45 and 90 degrees from its centre.
     */
    private static int BACKGROUND_X;
    private static int TOP_BUTTON_X;
    private static int MIDDLE_BUTTON_X;
    private static int BOTTOM_BUTTON__X;

    private static int BACKGROUND_Y;
    private static int TOP_BUTTON_Y;
    private static int MIDDLE_BUTTON_Y;
    private static int BOTTOM_BUTTON__Y;


    private Paint mBackgrount;
    /**
     * Half-transparent overlay drawn over whichever item is pressed.
     */
    private Paint mSellect;
    private Rect mMicDest;

    private Paint mMicPaint;
    private BitmapShader mShaderFuel;
    private BitmapShader mShaderFreight;
    private BitmapShader mShaderRoad;
    private BitmapShader mShaderFuelSelected;
    private BitmapShader mShaderRoadSelected;

    private Bitmap mMicrophone;
    private Bitmap mFuelBtn;
    private Bitmap mFuelBtnSelected;
    private Bitmap mRoadBtn;
    private Bitmap mRoadBtnSelected;
    private Bitmap mFreight;

    private Paint mTop;
    private Paint mMiddle;
    private Paint mBottom;
    private Paint mTopSelected;
    private Paint mMiddleSelected;

    /**
     * Set on ACTION_DOWN and reset to MENU_ITEM_NONE on ACTION_UP or ACTION_CANCEL; onDraw shades
     * the item it names.
     */
    private CircleMenuItem mClicked = CircleMenuItem.MENU_ITEM_NONE;

    /**
     * True draws the green-backed selected bitmap. Both start true and change only when a press on
     * that button ends with ACTION_UP, or through setItemState.
     */
    private boolean mFuelState = true;
    private boolean mRoadState = true;


    private final static String FUEL_STATE = "fuel_state";
    private final static String ROAD_STATE = "road_state";

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMenu(Context context) {
        super(context);
    }


    /**
     * Worked example: for an 800 by 1200 size, BACKGROUND_RADIUS is 200 (a quarter of the smaller
     * side), each button radius 50, BACKGROUND_X 66, and the view measures 316 by 316. The disc
     * centre is (66, 250), the top button (66, 50), the middle (207, 109) and the bottom (266,
     * 250). Only the sizes of the measure specs are read; their modes are ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        BACKGROUND_RADIUS = ((mWidth >= mHeight) ? mHeight / 4 : mWidth / 4);
        TOP_BUTTON_RADIUS = BACKGROUND_RADIUS / 4;
        MIDDLE_BUTTON_RADIUS = TOP_BUTTON_RADIUS;
        BOTTOM_BUTTON_RADIUS = TOP_BUTTON_RADIUS;
        BACKGROUND_X = BACKGROUND_RADIUS / 3;
        // Width and height come out equal because they add the same three terms: margin plus disc
        // radius reaches the rim, and one more button radius fits the outer half of the rim
        // buttons, so the top button touches y 0.
        mWidth = BACKGROUND_X + BACKGROUND_RADIUS + BOTTOM_BUTTON_RADIUS;
        mHeight = BACKGROUND_X + BACKGROUND_RADIUS + TOP_BUTTON_RADIUS;
        // The disc centre sits BACKGROUND_X above the bottom edge, mirroring its distance from the
        // left, so chiefly its upper-right quarter falls within the measured bounds.
        BACKGROUND_Y = mHeight - BACKGROUND_X;
        TOP_BUTTON_X = BACKGROUND_X;
        TOP_BUTTON_Y = mHeight - BACKGROUND_RADIUS - BACKGROUND_X;
        // Both offsets of a 45-degree rim point are the radius over the square root of 2,
        // truncated (200 gives 141); the y uses the same offset because BACKGROUND_Y equals
        // mHeight minus BACKGROUND_X.
        MIDDLE_BUTTON_X = BACKGROUND_X + (int) (BACKGROUND_RADIUS / Math.sqrt(2));
        MIDDLE_BUTTON_Y = mHeight - MIDDLE_BUTTON_X;
        BOTTOM_BUTTON__X = BACKGROUND_X + BACKGROUND_RADIUS;
        BOTTOM_BUTTON__Y = mHeight - BACKGROUND_X;
        // Runs on every measure pass, rebuilding the bitmaps. The press and both toggles keep their
        // state.
        setupAll(BOTTOM_BUTTON_RADIUS, mHeight);
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Paint order sets the layering: disc, microphone, disc shade, the three button images, then
     * the button shade last so it covers the pressed button's image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(BACKGROUND_X, BACKGROUND_Y, BACKGROUND_RADIUS, mBackgrount);
        canvas.drawBitmap(mMicrophone, null, mMicDest, mMicPaint);
        if (mClicked == CircleMenuItem.MENU_ITEM_BACKGROUND)
            canvas.drawCircle(BACKGROUND_X, BACKGROUND_Y, BACKGROUND_RADIUS, mSellect);
        // The top and middle images follow their toggle state, not the press; the bottom button
        // has a single image.
        if (mFuelState)
            canvas.drawCircle(TOP_BUTTON_X, TOP_BUTTON_Y, TOP_BUTTON_RADIUS, mTopSelected);
        else
            canvas.drawCircle(TOP_BUTTON_X, TOP_BUTTON_Y, TOP_BUTTON_RADIUS, mTop);
        if (mRoadState)
            canvas.drawCircle(MIDDLE_BUTTON_X, MIDDLE_BUTTON_Y, MIDDLE_BUTTON_RADIUS, mMiddleSelected);
        else
            canvas.drawCircle(MIDDLE_BUTTON_X, MIDDLE_BUTTON_Y, MIDDLE_BUTTON_RADIUS, mMiddle);
        canvas.drawCircle(BOTTOM_BUTTON__X, BOTTOM_BUTTON__Y, BOTTOM_BUTTON_RADIUS, mBottom);

        switch (mClicked) {
            case MENU_ITEM_TOP:
                canvas.drawCircle(TOP_BUTTON_X, TOP_BUTTON_Y, TOP_BUTTON_RADIUS, mSellect);
                break;
            case MENU_ITEM_MIDDLE:
                canvas.drawCircle(MIDDLE_BUTTON_X, MIDDLE_BUTTON_Y, MIDDLE_BUTTON_RADIUS, mSellect);
                break;
            case MENU_ITEM_BOTTOM:
                canvas.drawCircle(BOTTOM_BUTTON__X, BOTTOM_BUTTON__Y, BOTTOM_BUTTON_RADIUS, mSellect);
                break;
        }
    }

    /**
     * ACTION_DOWN returns true even when the touch misses every circle, so the view keeps
     * receiving the gesture; ACTION_UP also returns true, while ACTION_CANCEL and other actions
     * return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Buttons are tested before the disc because they overlap its rim, and the first
                // circle containing the point wins. A touch outside all four leaves mClicked
                // unchanged and calls no listener.
                if (circleTouched(TOP_BUTTON_X, TOP_BUTTON_Y, TOP_BUTTON_RADIUS, (int) event.getX(), (int) event.getY())) {
                    mClicked = CircleMenuItem.MENU_ITEM_TOP;
                    // The listener fires on the press, before ACTION_UP flips the toggle, so
                    // isEnabled read inside onMenuItemClick still returns the old state.
                    if (mCallback != null)
                        mCallback.onMenuItemClick(mClicked);
                } else if (circleTouched(MIDDLE_BUTTON_X, MIDDLE_BUTTON_Y, MIDDLE_BUTTON_RADIUS, (int) event.getX(), (int) event.getY())) {
                    mClicked = CircleMenuItem.MENU_ITEM_MIDDLE;
                    if (mCallback != null)
                        mCallback.onMenuItemClick(mClicked);
                } else if (circleTouched(BOTTOM_BUTTON__X, BOTTOM_BUTTON__Y, BOTTOM_BUTTON_RADIUS, (int) event.getX(), (int) event.getY())) {
                    mClicked = CircleMenuItem.MENU_ITEM_BOTTOM;
                    if (mCallback != null)
                        mCallback.onMenuItemClick(mClicked);
                } else if (circleTouched(BACKGROUND_X, BACKGROUND_Y, BACKGROUND_RADIUS, (int) event.getX(), (int) event.getY())) {
                    mClicked = CircleMenuItem.MENU_ITEM_BACKGROUND;
                    if (mCallback != null)
                        mCallback.onMenuItemClick(mClicked);
                }
                invalidate();
                result = true;
                break;
            // Example: a press on the top button with mFuelState true ends here with it false; a
            // press on the bottom button or the disc only clears the press.
            case MotionEvent.ACTION_UP:
                switch (mClicked) {
                    case MENU_ITEM_TOP:
                        mFuelState = !mFuelState;
                        break;
                    case MENU_ITEM_MIDDLE:
                        mRoadState = !mRoadState;
                        break;
                }
                mClicked = CircleMenuItem.MENU_ITEM_NONE;
                invalidate();
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled press toggles nothing and drops its shade.
                mClicked = CircleMenuItem.MENU_ITEM_NONE;
                invalidate();
                break;
        }

        return result;
    }

    /**
     * Builds every Paint and bitmap from the static geometry, so it must run after onMeasure has
     * set those fields; mSize is the shared button radius and height the measured height that
     * bounds the microphone box.
     */
    private void setupAll(int mSize, int height) {
        Matrix mMatrix = new Matrix();
        RectF mDestination;
        // Matches the 2 * mSize bitmaps from createBitmap; each setRectToRect below maps it onto
        // the square around one button, so the shader lines the image up with the circle that
        // drawCircle fills.
        RectF mSource = new RectF(0, 0, 2 * mSize, 2 * mSize);

        mBackgrount = new Paint();
        mBackgrount.setAntiAlias(true);
        mBackgrount.setColor(Color.argb(255, 148, 202, 99));

        mMicrophone = BitmapFactory.decodeResource(this.getResources(), R.drawable.microphone);
        // Spans from the disc's x centre to the middle button's left edge, and from that button's
        // bottom to the view's bottom; in the 316-pixel example that is (66, 159) to (157, 316),
        // and onDraw stretches the whole bitmap into it.
        mMicDest = new Rect(BACKGROUND_X, MIDDLE_BUTTON_Y + MIDDLE_BUTTON_RADIUS, MIDDLE_BUTTON_X - MIDDLE_BUTTON_RADIUS, height);
        mMicPaint = new Paint();
        mMicPaint.setAntiAlias(true);


        mFuelBtn = createBitmap(R.drawable.fuel, 2 * mSize, false);
        mFuelBtnSelected = createBitmap(R.drawable.fuel, 2 * mSize, true);
        mShaderFuel = new BitmapShader(mFuelBtn, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mShaderFuelSelected = new BitmapShader(mFuelBtnSelected, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mDestination = new RectF(TOP_BUTTON_X - mSize, TOP_BUTTON_Y - mSize, TOP_BUTTON_X + mSize, TOP_BUTTON_Y + mSize);
        mMatrix.reset();
        mMatrix.setRectToRect(mSource, mDestination, Matrix.ScaleToFit.FILL);
        mTop = new Paint();
        mTopSelected = new Paint();
        mTop.setAntiAlias(true);
        mTopSelected.setAntiAlias(true);
        mShaderFuel.setLocalMatrix(mMatrix);
        mShaderFuelSelected.setLocalMatrix(mMatrix);
        mTop.setShader(mShaderFuel);
        mTopSelected.setShader(mShaderFuelSelected);


        mRoadBtn = createBitmap(R.drawable.road_menu, 2 * mSize, false);
        mRoadBtnSelected = createBitmap(R.drawable.road_menu, 2 * mSize, true);
        mShaderRoad = new BitmapShader(mRoadBtn, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mShaderRoadSelected = new BitmapShader(mRoadBtnSelected, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mDestination = new RectF(MIDDLE_BUTTON_X - mSize, MIDDLE_BUTTON_Y - mSize, MIDDLE_BUTTON_X + mSize, MIDDLE_BUTTON_Y + mSize);
        mMatrix.reset();
        mMatrix.setRectToRect(mSource, mDestination, Matrix.ScaleToFit.FILL);
        mMiddle = new Paint();
        mMiddleSelected = new Paint();
        mMiddle.setAntiAlias(true);
        mMiddleSelected.setAntiAlias(true);
        mShaderRoad.setLocalMatrix(mMatrix);
        mShaderRoadSelected.setLocalMatrix(mMatrix);
        mMiddle.setShader(mShaderRoad);
        mMiddleSelected.setShader(mShaderRoadSelected);


        mFreight = createBitmap(R.drawable.freight, 2 * mSize, false);
        mShaderFreight = new BitmapShader(mFreight, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mDestination = new RectF(BOTTOM_BUTTON__X - mSize, BOTTOM_BUTTON__Y - mSize, BOTTOM_BUTTON__X + mSize, BOTTOM_BUTTON__Y + mSize);
        mMatrix.reset();
        mMatrix.setRectToRect(mSource, mDestination, Matrix.ScaleToFit.FILL);
        mShaderFreight.setLocalMatrix(mMatrix);
        mBottom = new Paint();
        mBottom.setAntiAlias(true);
        mBottom.setShader(mShaderFreight);

        mSellect = new Paint();
        mSellect.setAntiAlias(true);
        mSellect.setColor(Color.argb(128, 0, 0, 0));
    }

    /**
     * Inclusive distance test: with centre (66, 50) and radius 50, a touch at (96, 90) lies
     * exactly 50 away and counts as inside. Touch coordinates arrive truncated to whole pixels.
     */
    private boolean circleTouched(int X, int Y, int Radius, int eventX, int eventY) {
        return (Math.sqrt(Math.pow(eventX - X, 2) + Math.pow(eventY - Y, 2)) <= Radius);
    }

    /**
     * Returns a square mSize bitmap filled green when selected and white otherwise, with the
     * drawable scaled to half the side and centred: for mSize 100 the icon is 50 by 50 at (25,
     * 25). Integer division rounds odd sizes down.
     */
    private Bitmap createBitmap(int mDrawableId, int mSize, boolean mSelected) {
        Bitmap mOriginalBmp = BitmapFactory.decodeResource(this.getResources(), mDrawableId, null);
        Bitmap mScaledBmp = Bitmap.createScaledBitmap(mOriginalBmp, mSize / 2, mSize / 2, false);
        Bitmap mBackground = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBackground);
        if (mSelected)
            canvas.drawColor(Color.GREEN);
        else
            canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mScaledBmp, mSize / 4, mSize / 4, null);
        return mBackground;
    }

    private OnCircleMenuItemClickListener mCallback;

    public void setOnCircleMenuItemClickListener(OnCircleMenuItemClickListener listener) {
        mCallback = listener;
    }

    /**
     * Only MENU_ITEM_TOP and MENU_ITEM_MIDDLE hold state; any other item is ignored with no
     * redraw, and the listener is never called from here.
     */
    public void setItemState(CircleMenuItem mItem, boolean mSelected) {
        switch (mItem) {
            case MENU_ITEM_TOP:
                mFuelState = mSelected;
                invalidate();
                break;
            case MENU_ITEM_MIDDLE:
                mRoadState = mSelected;
                invalidate();
                break;
        }
    }

    /**
     * Overloads View.isEnabled with an item argument and returns null for any item other than
     * MENU_ITEM_TOP and MENU_ITEM_MIDDLE, so callers that unbox the result must pass only those
     * two.
     */
    public Boolean isEnabled(CircleMenuItem mItem) {
        Boolean mResult = null;
        switch (mItem) {
            case MENU_ITEM_TOP:
                mResult = mFuelState;
                break;
            case MENU_ITEM_MIDDLE:
                mResult = mRoadState;
        }
        return mResult;
    }

    public interface OnCircleMenuItemClickListener {
        void onMenuItemClick(CircleMenuItem clicked);
    }
}
