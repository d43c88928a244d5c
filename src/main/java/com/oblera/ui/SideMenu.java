/*
 * Controls a side menu sitting behind a front view, and builds the menu's rows. Opening and
 * closing run an animation on the front view, and its end callback then fixes the front view's
 * position through FrameLayout margins. The menu's visibility is the open/closed state: show sets
 * it at once, while hide clears it only when its animation ends. Row clicks either start
 * activities, sign the user out, or go to a caller callback, and they cast the context to
 * Activity.
 */
package com.oblera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.MapActivity;
import com.oblera.RegistrationActivity;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.inteface.OnSideMenuItemCallback;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

public class SideMenu {
    private Context context;
    private LinearLayout sideMenu;
    private FrameLayout  frontView;



    /**
     * The context must be an Activity, because the animation and click code cast it. frontView
     * must carry FrameLayout.LayoutParams, because both end callbacks cast its params to that
     * type.
     */
    public SideMenu(Context context, FrameLayout frontView, LinearLayout sideMenu){
        this.context = context;
        this.sideMenu = sideMenu;
        this.frontView = frontView;
    }

    /**
     * Becomes true as soon as showSideMenu starts. It stays true for the whole hide animation,
     * until that animation's end callback runs.
     */
    public boolean isMenuVisible() {
        return sideMenu.getVisibility() == View.VISIBLE;
    }

    public void showSideMenu(){
        Animation animationShow = AnimationUtils.loadAnimation(context, R.anim.animation_show_menu_right);
        animationShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, margins hold the front view 76% of the screen width to the
                // left. For example, on a 1080 px screen: 1080*76/100 = 820 after integer
                // division, so leftMargin is -820 and rightMargin is 820.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                int left = (-screenWidth*76/100);
                FrameLayout.LayoutParams  lp = (FrameLayout.LayoutParams) frontView.getLayoutParams();
                lp.leftMargin = left;
                lp.rightMargin = -left;
                // The width is pinned to the screen width, so the opposite margins shift the view
                // rather than shrink it.
                lp.width = screenWidth;
                frontView.setLayoutParams(lp);
            }
        });
        // Made visible before the front view starts moving, so the menu is already showing as the
        // front slides aside.
        sideMenu.setVisibility(View.VISIBLE);
        // Clears any running show or hide animation so its end callback does not apply stale
        // margins over this one. Clearing fires that callback, so its listener is dropped first.
        if (frontView.getAnimation() != null) frontView.getAnimation().setAnimationListener(null);
        frontView.clearAnimation();
        frontView.startAnimation(animationShow);


        frontView.setEnabled(false);
    }

    public void hideSideMenu(){
        final Animation animationHide = AnimationUtils.loadAnimation(context, R.anim.animation_hide_menu_right);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu is hidden only here, after the front view has slid back, so it stays
                // visible during the slide.
                sideMenu.setVisibility(View.INVISIBLE);
                sideMenu.setEnabled(true);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                FrameLayout.LayoutParams  lp = (FrameLayout.LayoutParams) frontView.getLayoutParams();
                // Zero margins put the front view back at its normal place, undoing the offset
                // from showSideMenu.
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.width = screenWidth;
                frontView.setLayoutParams(lp);
            }
        });
        // As in showSideMenu, a running animation's end callback must not hide the menu or move
        // frontView over this one.
        if (frontView.getAnimation() != null) frontView.getAnimation().setAnimationListener(null);
        frontView.clearAnimation();
        frontView.startAnimation(animationHide);
    }


    // type: 8193 add phone, 8194 my account, 8195 change password, 8196 sign out
    public void addItem(final int type, final OnSideMenuItemCallback itemCallback){
        // Inflated without a parent, so the row's root params from XML are ignored. addView then
        // gives it sideMenu's default LinearLayout params.
        RelativeLayout view = (RelativeLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.side_menu_item,null);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        TextView name = (TextView)view.findViewById(R.id.name_txt);
        Fonts.setArialBold(context, name);
        ImageView arrow = (ImageView)view.findViewById(R.id.arrow);
        if(type == Constants.SIDE_MENU_ADD_WEGO_PHONE){
            name.setText(context.getString(R.string.add_wego_phone));
            icon.setImageResource(R.drawable.add_wego_phone_icon);
        }else if(type == Constants.SIDE_MENU_CHANGE_PASSWORD){
            name.setText(context.getString(R.string.change_password));
            icon.setImageResource(R.drawable.sm_change_password_icon);
        }else if(type == Constants.SIDE_MENU_MY_ACCOUNT){
            name.setText(context.getString(R.string.my_account));
            icon.setImageResource(R.drawable.my_account_icon);
        }else if(type == Constants.SIDE_MENU_SIGN_OUT){
            name.setText(context.getString(R.string.sign_out));
            icon.setImageResource(R.drawable.sign_out_icon);
            // Only the sign-out row hides its arrow.
            arrow.setVisibility(View.GONE);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add-phone opens RegistrationActivity directly with "my_account" set to false.
                // Change-password and my-account only notify the callback and do nothing if it is
                // null.
                if(type == Constants.SIDE_MENU_ADD_WEGO_PHONE){
                    Toast.makeText(context.getApplicationContext(), "Add WeGo Phone", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, RegistrationActivity.class);
                    intent.putExtra("my_account", false);
                    ((Activity)context).startActivity(intent);
                }else if(type == Constants.SIDE_MENU_CHANGE_PASSWORD){
                    if (itemCallback != null){
                        itemCallback.onClick(type);
                    }
                }else if(type == Constants.SIDE_MENU_MY_ACCOUNT){
                    if (itemCallback != null){
                        itemCallback.onClick(type);
                    }
                }else if(type == Constants.SIDE_MENU_SIGN_OUT){
                    ((App)((Activity)context).getApplication()).clearUser();
                    Toast.makeText(context.getApplicationContext(), "Sign Out", Toast.LENGTH_SHORT).show();
                    DataCache.saveLoggedIn(context, false);
                    if (context instanceof MapActivity) {
                        Intent data = new Intent();
                        data.putExtra("isSignOut", true);
                        ((Activity)context).setResult(Activity.RESULT_OK, data);
                        ((Activity)context).finish();
                    }else {
                        Intent in = new Intent(context, StartActivity.class);
                        context.startActivity(in);
                        ((Activity) context).finish();
                    }
                }
            }
        });
        sideMenu.addView(view);
    }

    /**
     * Removes every child of sideMenu, not only the rows added here. Callers rebuilding the menu
     * call this first so addItem does not duplicate rows.
     */
    public void clearItems(){
        sideMenu.removeAllViews();
    }
}
