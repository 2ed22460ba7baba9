package com.zallaren.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zallaren.common.R;

/* SurePreference : Preference shown with an icon next to its title and summary */
public final class SurePreference extends Preference {
    
    private Drawable icon;

    /**
     * The drawable may be null, in which case onBindView hides the icon view.
     */
    public SurePreference(final Context context, final Drawable drawable) {
        super(context);
        
        // Store the icon drawable
        this.icon = drawable;
        
        // Use the corresponding SurePreference layout structure
        setLayoutResource(R.layout.sure_preference);
    }

    /**
     * The form the preference inflater calls for a SurePreference declared in XML.
     */
    public SurePreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        // Use the corresponding SurePreference layout structure
        setLayoutResource(R.layout.sure_preference);
        
        // Store the icon drawable
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.surePreference, defStyle, 0);
        // Reads the first attribute of the surePreference styleable as the icon. It is null if
        // that attribute is unset.
        icon = a.getDrawable(0);
        a.recycle();
    }

    /*
     * Returns the icon shown by this preference
     */
    @Override
    public final Drawable getIcon() {
            return icon;
    }

    @Override
    public final void onBindView(final View view) {
        
        super.onBindView(view);
        
        final ImageView iconView = (ImageView) view.findViewById(R.id.preferenceIcon);
        
        // GONE hides the icon view when there is no icon, so it takes no space.
        if (iconView != null && icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        } else if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the drawable. It appears the next time the view is bound.
     */
    @Override
    public final void setIcon(final Drawable icon) {
        this.icon = icon;
    }
    
    
}
