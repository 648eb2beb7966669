/*
 * Builds a small waiting dialog in code: a rounded horizontal bar holding an image that spins
 * without end and a line of white text. The image comes from the embedded base64 string, turned
 * into a Drawable by decodeDrawable, and all sizes pass through dpToPx so they scale with screen
 * density. The view tree is built in onCreate, so a message set on the instance before the dialog
 * is first shown is what appears.
 */
package com.brilavan.pay.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.common.utils.Base64Util;

import java.io.ByteArrayInputStream;

public class WaitngDialog extends AlertDialog {

	/**
	 * Null or empty falls back to the default text in onCreate.
	 */
	public String message = null;
	public WaitngDialog(Context context) {
		super(context);
	}

	public WaitngDialog(Context context, String message) {
		super(context);
		this.message = message;
	}

    public static String loadingIconBase64 = "iVBORw0KGgoAAAANSUhEUgAAAF4AAABeCAMAAACdDFNcAAABy1BMVEVV//9t2/922P940v900f+A1f+A1f951/J70PZ80/iA1/iI2/l00fl10fV5z/Z20vV2z/Rz0vdvz/Rtz/Rx0PVszvZv0PZqzfZozfVmzPZnzPZkzPRky/VgyfRgyvRbyPVXxvRVx/RSxfNQxfRNxfRLw/NKwvNGwfJCwPJCwPM+v/I9vvI8vvI7vvI7vvI3vfI1vPExu/EvuvEuufEsufEruPAot/AktvEjtfAgtPEgtfActPEbs/Abs/Acs+8VsfARsPAQr+8Pr/AOr+8Lru8Lre4FrO8ErO8Bqu4Aqu4+vvJSxvRrzvV20fWy5vq25vrq+P3///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////900fdryfJMaXHOduG/AAAAmXRSTlMDBw0RCwwGExsjJissMjtQW1taYGZtcXZ/h4uRkqCkrbO+xcnNz9bX3+Hm5+fo5uvu7/Hy8fT19/j5+vr7/v/8/f39/v7//v7////e6v/x////+/n48u/u7Ojf3NrU0s7KycjHxcO/vrm1s7Kxr6mmmpiQj4uKhn9yb2hjWFRQS0RCPz46NTQxLSAaFxUTEQ4KCQcGBAIhEwBm4N0LAAADqUlEQVR42sXaZV/bUBTH8cyYMbaxMXd3gbkwZ8v8UChQVIqW4k6LrNCSFktIt/ty909heEvlns9+L+D7AEnuPSeKiKe5gKevzVnhKLbZih0VzrY+T2BOxNPmvD7aW5tP68qv7R3VU+UNb0sBRa2gxWukwPs77LRJ9g5/kryvcVkpc3UP+Sa16fn5aW3SN9TtKqOlGn1J8GN1tFhpuyck1hXytJfSYnVjCfLBVlqopCsgohboKqGFWoMJ8GZ/IUWqHzFFzMyReopU2G/Gy2vVFKlpXMTReBNFqtHi44ftZFU1IeJsooqs7MNx8GYnWRUNhkXchQeLyKrT3IzXm8nKPSUSaspNVs16bH7GScg2IBJuwEbIOROLD5YTcvhFEvkdRD+/fd0bnZ+J6JUhkVShSvqsqk9+R+N1J6GGWZFksw0fVFXN3rYxbzYTchsi6YwvKrqVtiHfSagBevLtuGf5lzfihwlVzoqU2vXI8o+v5zU7dEdIpFj6c/BvM9byZjV0m1+k3ME8+Dlb1vD9hAaEhM6q6NxqPlgI3S2kdAf8+32r+FboRVNy+D2v4V9fyY8RGhSSOqOiIyv4OuhVYVm88hD8g2XeR2hCSOvQJ/hZS3wj9CYhsdvg7/7j/YTGZfKHVXRgke+AXi+kdh/81QXesIMfkcsfA/9ua4T3Qi8x5fJpr+CfiPAu8F1CcpfA37B43QY+IJvPBJ/3B/wo9FIhvWfwj4LvBd8un78C/gL4WvAe+fxJ8DlCmcsHH5LPp4P/uFMJQC8TDD2Fn6l4wLs4+JvgTyl94Hs4+Ivgzytt4Ic4+NPgrylO8D4OPgt8tlIBfpKD3w/+seIAr3HwGeBfKMXgpzn43eDfKDbw8xz8dvB5fPx8rqq+5PvhTP/Izf3O96vVADv4/jAnAVfw/Vv9AuzkeygMAW7je6R1A+7jeyC7AHv4XidlgANsL8MQ2Pw5tle5B2wt30GkHWwv3zGqFOwoeL2A4xAYAFqggxctHEfYLqAtbAdwswSol+36MALSbrBdfupBdrBd3cYJ+dkunk0AG9muzROEfFyX/nAVuDq2kcUgoTGugctUEbBWtnGRG1RhkGvYNUCof+2orkbSqM5vA1RjMg0aQw4wdo1pTDpbSWiYachrNBDq5BpRuwk1m1wDdkJOnW09gMpn+JYb0IO8qxnexRLvWox1qce5kqzWeBeqrOtg1mV2yqv4npWr+J5UV/H8HxJYGV5XrM8gXF7jv37EwfwJyl/HeCb9azTOqQAAAABJRU5ErkJggg==";

	public static int dpToPx(Context context, float dp) {
         // Multiplies by the display density and truncates, e.g. 17dp at density 1.5 gives 25.5,
         // stored as 25 px; with a null context the system resources supply the density.
         return (int)(dp * (context == null? Resources.getSystem(): context.getResources()).getDisplayMetrics().density);
    }

	public static Drawable decodeDrawable(Context context, String base64) {
        ByteArrayInputStream iStream = null;
        Drawable drawable = null;
        try {
            iStream = new ByteArrayInputStream(Base64Util.decode(base64).getBytes());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Marks the source as extra-extra-high density and targets the device's dpi, so
            // BitmapFactory scales the bitmap by target over source, e.g. to half size on a 240
            // dpi screen against the source's 480.
            opts.inDensity = DisplayMetrics.DENSITY_XXHIGH;
            opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, opts);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        catch (Throwable e) {
            return drawable;
        }
        finally {
            // Closing runs on every path; a failure to close still yields the drawable.
            try {
                if(iStream != null)
                    iStream.close();
            }
            catch (Throwable closeError) {
				return drawable;
            }
        }

        return drawable;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        Context context = getContext();

        LinearLayout layout = new LinearLayout(context);
        // The bar wraps its content in width and is fixed at 50dp tall, centred in the dialog.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(context, 50.0F));
        layoutParam.gravity = Gravity.CENTER;
		layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParam);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xe51f2337);
        gd.setCornerRadius(dpToPx(context, 5.0F));
        // Rounded corners of 5dp on a fixed fill colour; the window background is made transparent
        // at the end so only this shape shows.
        layout.setBackgroundDrawable(gd);

        ImageView imageView = new ImageView(context);
		layoutParam = new LinearLayout.LayoutParams(dpToPx(context, 20.0F), dpToPx(context, 20.0F));
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		// The 20dp square image sits 17dp from the left edge with 10dp above and below, and 8dp
		// before the text; the text keeps 17dp on the right, so the bar is symmetric.
		layoutParam.setMargins(dpToPx(context, 17.0F), dpToPx(context, 10.0F), dpToPx(context, 8.0F), dpToPx(context, 10.0F));
        imageView.setLayoutParams(layoutParam);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageDrawable(decodeDrawable(context, loadingIconBase64));
        // Rotates about the image's centre (0.5 of its own width and height) from 0 to 359
        // degrees, one turn every 900 ms at constant speed, repeating forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(900L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);

        TextView textView = new TextView(context);
		textView.setText(TextUtils.isEmpty(message)? "正在加载": message);
        // The text size is in scaled pixels, so it follows the user's font setting rather than
        // going through dpToPx.
        textView.setTextSize(16.0F);
        textView.setTextColor(Color.WHITE);
        layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        layoutParam.setMargins(0, 0, dpToPx(context, 17.0F), 0);
        textView.setLayoutParams(layoutParam);

        layout.addView(imageView);
        layout.addView(textView);

        setContentView(layout);
		// Clears the dialog window's own background so only the rounded layout stays visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
