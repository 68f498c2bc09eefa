package com.velnenor.wearable.watchface2;

import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

/**
 * Abstract class for main config. When creating a new subclass of this, make sure to call
 * {@link AbstractConfigActivity#setConfiguration(AbstractConfiguration)}
 * before calling super.onCreate
 */
public abstract class AbstractMainConfigActivity<T extends AbstractConfiguration> extends AbstractConfigActivity<T> {
    /**
     * Main config screen layout; it must contain the toolbar, watch_face and imageView ids used by
     * the base class.
     */
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_main;
    }
}
