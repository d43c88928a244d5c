/*
 * Wraps an inflated header layout in a LinearLayout and exposes setters for a title (text or
 * image) and for a left and a right button slot. The constructor inflates the layout and then
 * looks up every child view, so all setters depend on that lookup having run. Each button setter
 * shows either the image or the text child of its slot, hides the other, and installs a fresh
 * click handler. That handler forwards to one shared listener, read at click time. Hiding a slot
 * uses INVISIBLE, so the slot keeps its space in the row.
 */
package com.oblera.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblera.inteface.BaseHeaderListener;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

public class BaseHeader extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    private View root;
    private FrameLayout headerLeftButtonHolder;
    private ImageView imageButtonLeft;
    private TextView textButtonLeft;
    private FrameLayout headerRightButtonHolder;
    private TextView headerTitle;
    private ImageView imageButtonRight;
    private TextView textButtonRight;
    /**
     * Null until setClickListener is called. The button handlers read it only when a click
     * happens, so it may be set before or after the buttons are configured.
     */
    private BaseHeaderListener clickListener;
    private ImageView headerTitleImage;

    public BaseHeader(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout params declared on the XML root. The next
        // line therefore gives the root full width and height and weight 1 inside this
        // LinearLayout.
        root = inflater.inflate(R.layout.app_header, null);
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        addView(root);
        initUI();
    }

    /**
     * Caches the title, slot holder and button views once. Every public method works on these
     * fields, which is why the constructor calls this before returning.
     */
    private void initUI() {
        headerTitle = (TextView) root.findViewById(R.id.headerTitle);
        Fonts.setArialRegular(context, headerTitle);
        headerLeftButtonHolder = (FrameLayout) root.findViewById(R.id.headerLeftButtonHolder);
        imageButtonLeft = (ImageView) root.findViewById(R.id.imageButtonLeft);
        textButtonLeft = (TextView) root.findViewById(R.id.textButtonLeft);
        imageButtonRight = (ImageView) root.findViewById(R.id.imageButtonRight);
        textButtonRight = (TextView) root.findViewById(R.id.textButtonRight);
        headerRightButtonHolder = (FrameLayout) root.findViewById(R.id.headerRightButtonHolder);
        headerTitleImage = (ImageView) root.findViewById(R.id.headerTitleImage);

    }

    /**
     * Changes only the holder's visibility. The image or text child and its listener stay as the
     * last setter left them, so showing the slot again brings back the previous button.
     */
    public void showHeaderLeftButton(boolean showHeaderLeftButton) {
        if (!showHeaderLeftButton) {
            headerLeftButtonHolder.setVisibility(View.INVISIBLE);
        } else {
            headerLeftButtonHolder.setVisibility(View.VISIBLE);
        }
    }

    public void showHeaderRightButton(boolean showHeaderRightButton) {
        if (!showHeaderRightButton) {
            headerRightButtonHolder.setVisibility(View.INVISIBLE);
        } else {
            headerRightButtonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-null drawable turns the right slot into an image button and hides its text child. A
     * null drawable only makes the holder INVISIBLE and leaves the old image and listener in
     * place.
     */
    public void setHeaderRightButton(Drawable drawable) {
        if (drawable != null) {
            headerRightButtonHolder.setVisibility(View.VISIBLE);
            textButtonRight.setVisibility(View.GONE);
            imageButtonRight.setVisibility(View.VISIBLE);
            imageButtonRight.setImageDrawable(drawable);
            // Each call replaces the previous listener on this view. The callback receives the
            // clicked ImageView.
            imageButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonRightClick(v);
                    }
                }
            });
        } else {
            headerRightButtonHolder.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Text variant of the right slot. The optional drawable is drawn at the right end of the text.
     * A null drawable leaves any compound drawable set by an earlier call unchanged. A null text
     * hides the holder.
     */
    public void setHeaderRightButton(String text, Drawable drawable) {
        if (text != null) {
            headerRightButtonHolder.setVisibility(View.VISIBLE);
            imageButtonRight.setVisibility(View.GONE);
            textButtonRight.setVisibility(View.VISIBLE);
            textButtonRight.setText(text);
            if(drawable != null){
                textButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            textButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonRightClick(v);
                    }
                }
            });

        } else {
            headerRightButtonHolder.setVisibility(View.INVISIBLE);
        }


    }

    public void setHeaderLeftButton(Drawable drawable) {
        if (drawable != null) {
            headerLeftButtonHolder.setVisibility(View.VISIBLE);
            textButtonLeft.setVisibility(View.GONE);
            imageButtonLeft.setVisibility(View.VISIBLE);
            imageButtonLeft.setImageDrawable(drawable);
            imageButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonLeftClick(v);
                    }
                }
            });
        } else {
            headerLeftButtonHolder.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Mirror of the right-side text variant, except the drawable is drawn to the left of the text
     * and clicks go to onButtonLeftClick.
     */
    public void setHeaderLeftButton(String text, Drawable drawable) {
        if (text != null) {
            headerLeftButtonHolder.setVisibility(View.VISIBLE);
            imageButtonLeft.setVisibility(View.GONE);
            textButtonLeft.setVisibility(View.VISIBLE);
            textButtonLeft.setText(text);
            if(drawable != null){
                textButtonLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            textButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonLeftClick(v);
                    }
                }
            });

        } else {
            headerLeftButtonHolder.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the text title in place of any title image.
     */
    public void setHeaderTitle(String title) {
        // A null title changes nothing, so whichever title text or image was shown before stays.
        if (title != null) {
            headerTitle.setText(title);
            headerTitle.setVisibility(View.VISIBLE);
            headerTitleImage.setVisibility(View.GONE);
        }

    }

    /**
     * Image title: hides the text title. A null drawable is ignored, as in the text variant.
     */
    public void setHeaderTitle(Drawable title) {
        if (title != null) {
            headerTitle.setVisibility(View.GONE);
            headerTitleImage.setVisibility(View.VISIBLE);
            headerTitleImage.setImageDrawable(title);
        }
    }

    /**
     * Affects only the text title. It has no visible effect while an image title is shown.
     */
    public void setHeaderTitleColor(int color) {
        headerTitle.setTextColor(color);
    }

    /**
     * Passing null is allowed. Clicks then reach the button handlers but are dropped.
     */
    public void setClickListener(BaseHeaderListener clickListener) {
        this.clickListener = clickListener;
    }
}
