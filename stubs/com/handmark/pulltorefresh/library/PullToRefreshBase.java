// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh): a
// vertical layout holding the refreshable view between a header and a footer
// (layout pull_to_refresh_header_vertical) that open as the user pulls past the view's start or
// end, reporting each change of the pull's state to the OnPullEventListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.ui.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pulling further than the header's own height turns a pull into a release-to-refresh. */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final View header;
    private final View footer;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private Mode direction;
    private OnPullEventListener<T> pullEventListener;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        footer = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                    direction = Mode.PULL_FROM_START;
                    pulling = true;
                } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                    direction = Mode.PULL_FROM_END;
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = (event.getY() - downY) / FRICTION;
                distance = direction == Mode.PULL_FROM_START ? Math.max(0, distance) : Math.max(0, -distance);
                showPull((int) distance);
                return true;
            // Lifting the finger always shrinks the header or footer back and resets the state,
            // even past the release point. The library's PullToRefreshBase instead enters
            // REFRESHING and calls its refresh listener when released in RELEASE_TO_REFRESH.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                showPull(0);
                setState(State.RESET);
                return true;
            default:
                return true;
        }
    }

    private void showPull(int distance) {
        View view = direction == Mode.PULL_FROM_START ? header : footer;
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = distance;
        view.setLayoutParams(params);
        view.setVisibility(distance > 0 ? VISIBLE : GONE);
        if (distance == 0) {
            return;
        }
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        boolean release = distance >= view.getMeasuredHeight();
        boolean fromStart = direction == Mode.PULL_FROM_START;
        TextView label = (TextView) view.findViewById(R.id.pull_to_refresh_text);
        if (state == State.RESET) {
            // a pull always begins as pull-to-refresh, however far the first step goes
            setState(State.PULL_TO_REFRESH);
        }
        if (release) {
            label.setText(fromStart ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_from_bottom_release_label);
            setState(State.RELEASE_TO_REFRESH);
        } else {
            label.setText(fromStart ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label);
            setState(State.PULL_TO_REFRESH);
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, newState, direction);
        }
    }
}
