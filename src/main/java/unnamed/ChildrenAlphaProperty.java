/*
 * Exposes a view group's children alpha as an animatable Float property. The value lives in a view
 * tag so it can be read back, and setting it pushes the alpha onto the current children only, so
 * children added later keep their own alpha.
 */
package unnamed;

import android.util.Property;
import android.view.ViewGroup;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> childrenAlpha = new ChildrenAlphaProperty("childrenAlpha");

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float alpha = (Float) object.getTag(MaterialIds.mtrl_internal_children_alpha_tag);
        if (alpha != null) {
            return alpha;
        }
        // Falls back to fully opaque when nothing has been stored yet.
        return 1.0f;
    }

    @Override
    public void set(ViewGroup object, Float alpha) {
        // Unboxing throws on a null alpha before the tag is written.
        float value = alpha;
        object.setTag(MaterialIds.mtrl_internal_children_alpha_tag, alpha);
        int childCount = object.getChildCount();
        for (int i = 0; i < childCount; i++) {
            object.getChildAt(i).setAlpha(value);
        }
    }
}
