// Stand-in for the LuckyWheel library's LuckyWheelView: the wheel library can't be had here. A small
// view drawing the items as coloured slices (item 0 centred at the top, then clockwise), which
// spins `round` whole turns until the 0-based target slice is at the top and then reports that
// index to the listener.
package rubikstudio.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

public class LuckyWheelView extends View {
    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<LuckyItem> items = new ArrayList<>();
    private int round;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setData(List<LuckyItem> items) {
        this.items = items;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    private float sweep() {
        return items.isEmpty() ? 360f : 360f / items.size();
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        setRotation(0);
        animate().rotation(round * 360f + (360f - index * sweep()) % 360f)
                .setDuration(4000)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.LuckyRoundItemSelected(index);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = sweep();
        for (int i = 0; i < items.size(); i++) {
            LuckyItem item = items.get(i);
            float centre = -90f + i * sweep;
            paint.setColor(item.color);
            canvas.drawArc(oval, centre - sweep / 2, sweep, true, paint);
            if (item.text != null) {
                double a = Math.toRadians(centre);
                paint.setColor(Color.WHITE);
                canvas.drawText(item.text, cx + (float) Math.cos(a) * radius * 0.6f,
                        cy + (float) Math.sin(a) * radius * 0.6f, paint);
            }
        }
    }
}
