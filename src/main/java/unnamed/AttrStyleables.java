/*
 * Groups platform attribute ids for transition settings into int arrays, the shape that
 * Context.obtainStyledAttributes takes. An index into a lookup made from one array maps to the
 * attribute at that index, so the order of entries inside each array matters.
 */
package unnamed;

import android.annotation.SuppressLint;

/**
 * InlinedApi is silenced because some of these attribute constants are newer than the minimum API
 * level and are inlined at compile time.
 */
@SuppressLint("InlinedApi")
public class AttrStyleables {
    public static final int[] transitionAttrs = {
            android.R.attr.interpolator,
            android.R.attr.duration,
            android.R.attr.startDelay,
            android.R.attr.matchOrder
    };

    public static final int[] resizeClipAttrs = {
            android.R.attr.resizeClip
    };

    public static final int[] transitionVisibilityModeAttrs = {
            android.R.attr.transitionVisibilityMode
    };

    public static final int[] fadingModeAttrs = {
            android.R.attr.fadingMode
    };

    public static final int[] reparentAttrs = {
            android.R.attr.reparent,
            android.R.attr.reparentWithOverlay
    };

    public static final int[] slideEdgeAttrs = {
            android.R.attr.slideEdge
    };

    public static final int[] transitionOrderingAttrs = {
            android.R.attr.transitionOrdering
    };

    public static final int[] angleAttrs = {
            android.R.attr.minimumHorizontalAngle,
            android.R.attr.minimumVerticalAngle,
            android.R.attr.maximumAngle
    };

    public static final int[] patternPathDataAttrs = {
            android.R.attr.patternPathData,
    };
}
