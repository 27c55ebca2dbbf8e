/*
 * Re-exports one Material tag id from the app's R class.
 */
package unnamed;

import com.dalrinor.funny.ringtone.R;

public final class MaterialIds {
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
}
