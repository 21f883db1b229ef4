// Stand-in for Matisse's Filter: a rule the picker applies to an image the user ticks.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** The types this filter applies to; items of other types pass unchecked. */
    public abstract Set<MimeType> constraintTypes();

    /** Why the item cannot be chosen, or null when it can. */
    public abstract IncapableCause filter(Context context, Item item);
}
