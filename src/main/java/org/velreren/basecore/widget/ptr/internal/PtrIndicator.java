package org.velreren.basecore.widget.ptr.internal;

/**
 * Where the content of a PtrAbstractLayout stands: the position is 0 at rest, positive while it
 * is pulled down (to refresh) and negative while it is pulled up (to load more).
 */
public class PtrIndicator {
    private static final int NO_MOVE = Integer.MIN_VALUE;

    private int currentPosition;
    private int lastPosition;
    private int lastOffset;
    private int refreshOffset;
    private int loadOffset;
    private float maxPullOffset;
    private int lastMoveY = NO_MOVE;
    private float offsetY;
    private boolean underTouch;

    public void onPressDown() {
        underTouch = true;
    }

    public void onRelease() {
        underTouch = false;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    /** The finger is at y: the offset since the last move is y minus the last move's y. */
    public void onMove(int y) {
        offsetY = lastMoveY == NO_MOVE ? 0 : y - lastMoveY;
    }

    public void setLastMoveY(int y) {
        lastMoveY = y;
    }

    public void resetLastMoveY() {
        lastMoveY = NO_MOVE;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isMovingUp() {
        return offsetY < 0;
    }

    public void setCurrentPosition(int position) {
        lastPosition = currentPosition;
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setLastOffset(int offset) {
        lastOffset = offset;
    }

    /** The distance of the last move. */
    public int getOffsetDelta() {
        return lastOffset;
    }

    public void setMaxPullOffset(float maxPullOffset) {
        this.maxPullOffset = maxPullOffset;
    }

    /** The pull down at which a refresh starts, and the height the header is held at meanwhile. */
    public void setRefreshOffset(int refreshOffset) {
        this.refreshOffset = refreshOffset;
    }

    public int getRefreshOffset() {
        return refreshOffset;
    }

    /** The pull up at which loading starts, and the height the footer is held at meanwhile. */
    public void setFooterRefreshHeight(int loadOffset) {
        this.loadOffset = loadOffset;
    }

    public int getLoadOffset() {
        return loadOffset;
    }

    public boolean isInStartPosition() {
        return currentPosition == 0;
    }

    public boolean hasLeftStartPosition() {
        return currentPosition != 0;
    }

    public boolean hasJustLeftStartPosition() {
        return lastPosition == 0 && currentPosition != 0;
    }

    public boolean isBackToStart() {
        return lastPosition != 0 && currentPosition == 0;
    }

    public boolean isBelowStartPosition() {
        return currentPosition > 0;
    }

    public boolean isAboveStartPosition() {
        return currentPosition < 0;
    }

    public boolean wasAboveStartPosition() {
        return lastPosition < 0;
    }

    public boolean isAtPosition(int position) {
        return currentPosition == position;
    }

    public boolean isOverRefreshOffset() {
        return currentPosition >= refreshOffset;
    }

    public boolean isOverLoadOffset() {
        return -currentPosition >= loadOffset;
    }

    /** The last move came onto the refresh offset, or went past it from the start side. */
    public boolean hasJustReachedRefreshOffset() {
        return justReached(currentPosition, lastPosition, refreshOffset);
    }

    public boolean hasJustReachedLoadOffset() {
        return justReached(-currentPosition, -lastPosition, loadOffset);
    }

    private static boolean justReached(int position, int last, int offset) {
        return position != last && (position == offset || last < offset && position > offset);
    }

    public void reset() {
        currentPosition = 0;
        lastPosition = 0;
        lastOffset = 0;
        offsetY = 0;
        lastMoveY = NO_MOVE;
        underTouch = false;
    }
}
