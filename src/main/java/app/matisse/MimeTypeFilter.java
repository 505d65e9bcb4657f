/*
 * Base for media filters. Subclasses name the MIME types they support and build the IncapableCause
 * for an item, and accept tells whether an item's content matches any of those types.
 */
package app.matisse;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import entity.IncapableCause;

import java.util.Set;

/**
 * Logic filter
 */
public abstract class MimeTypeFilter {

    /**
     * 被子类重写进行过滤
     */
    public abstract IncapableCause createIncapableCause(Context context, Item item);

    /**
     * 获取支持的类型
     */
    protected abstract Set<MimeType> getSupportedTypes();

    /**
     * 过滤策略
     */
    protected boolean accept(Context context, Item item) {
        // An empty type set accepts nothing, and the first matching type ends the loop.
        for (MimeType type : getSupportedTypes()) {
            if (type.checkType(context.getContentResolver(), item.getContentUri())) {
                return true;
            }
        }
        return false;
    }
}
