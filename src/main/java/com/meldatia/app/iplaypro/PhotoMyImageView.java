/*
 * Extends ZoomableImageView to show either an animated GIF, decoded as a Movie from a content Uri,
 * or a plain bitmap drawn scaled and centered. setAnimatedGif and setImageBitmap switch between
 * the two modes through isAnimatedGIF. Both of them, and onLayout, call updateScale, which derives
 * mScaleW, mScaleH, mLeft and mTop from the view size, padding and scale type. onDraw uses those
 * values: in GIF mode it picks the frame from elapsed uptime and invalidates itself to keep
 * animating, and in bitmap mode it draws only when not zoomable.
 */
package com.meldatia.app.iplaypro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/** Provides an ImageView widget which is able to load an animated GIF.
 */
public class PhotoMyImageView extends ZoomableImageView
{
    private boolean isAnimatedGIF = false;
    private Movie mMovie;
    private long mStartTime = 0;
    private int mDuration;
    private Bitmap mBitmap = null;
    
    private float mScaleW, mScaleH;
    private int mLeft, mTop;
    
    // Context is needed to create an input stream from a content URI.
    Context context;

    // <------------------------------------------------------------------->

    /** Constructor.
     */
    public PhotoMyImageView(Context context)
    {
        super(context);
        this.context = context;
    }

    public PhotoMyImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public PhotoMyImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // <------------------------------------------------------------------->

    /** Set an Uri to load as an animated GIF.
     *  @param imgUri The image Uri
     */
    @SuppressLint("NewApi")
	public void setAnimatedGif(Uri imgUri)
    {
        // Must run before the flag is set, because setImageBitmap turns isAnimatedGIF off.
        setImageBitmap(null);
        isAnimatedGIF = true;
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
        try (InputStream in = context.getContentResolver().openInputStream(imgUri))
        {
            mMovie = Movie.decodeStream(in);
            mDuration = mMovie.duration();
            // A zero duration would make the modulo in onDraw divide by zero, so 1000 ms is used
            // instead.
            if (mDuration == 0) 
            {
                mDuration = 1000;
            }
        }
        catch (Exception e)
        {
            // If decoding returns null, duration() throws and lands here too, so onDraw leaves GIF
            // mode.
            isAnimatedGIF = false;
        }
        
        updateScale();
        invalidate();
    }
    
    // Override setImageBitmap so that GIF animation mode is turned off
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
    	isAnimatedGIF = false;
    	mBitmap = bitmap;
    	
    	// A recycled bitmap stays in mBitmap but the super class gets null; updateScale and onDraw
    	// check isRecycled themselves.
    	if (bitmap == null || ! bitmap.isRecycled())
    		super.setImageBitmap(bitmap);
    	else
    		super.setImageBitmap(null);
    	
        updateScale();
    }

    // <------------------------------------------------------------------->
    
    // Override onLayout to get a callback when the layout size has been calculated
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
    	super.onLayout(changed,l,t,r,b);
        // Runs after layout so getWidth and getHeight hold the final size.
        updateScale();
    }
    
    void updateScale()
    {
    	boolean isAnim = (isAnimatedGIF && mMovie != null);
    	boolean hasBmp = (mBitmap != null && ! mBitmap.isRecycled());
    	if (! (isAnim || hasBmp)) return;
    	
    	try {	        
	        int w = getWidth();
	        int h = getHeight();
	        int pw = w - (getPaddingLeft() + getPaddingRight());
	        int ph = h - (getPaddingTop() + getPaddingBottom());
	        
	        int mw = isAnim ? mMovie.width() : mBitmap.getWidth();
	        int mh = isAnim ? mMovie.height() : mBitmap.getHeight();
	        
	        // Each axis fits the image to the padded area, e.g. 800x600 area and 400x400 image
	        // give 2.0 and 1.5.
	        mScaleW = 1.0f * pw/mw;
	        mScaleH = 1.0f * ph/mh;
	        
	        ImageView.ScaleType scale_type = getScaleType();
	        // FIT_CENTER takes the smaller (1.5 on both axes, so the image fits), CENTER_CROP the
	        // larger (2.0, filling and cropping); other scale types keep the axes separate and
	        // stretch.
	        if (scale_type == ImageView.ScaleType.FIT_CENTER)
	        	mScaleH = mScaleW = Math.min(mScaleW, mScaleH);
	        else if (scale_type == ImageView.ScaleType.CENTER_CROP)
	        	mScaleH = mScaleW = Math.max(mScaleW, mScaleH);
	        
	        // Center the scaled image in the full view size
	        int iw = (int) (mw * mScaleW);
	        int ih = (int) (mh * mScaleH);
	        // Divided by the scale because onDraw scales the canvas before drawing at mLeft, mTop;
	        // e.g. an 800-wide view and a 600-wide scaled image give (400-300)/1.5 = 66, which is
	        // 100 px on screen.
	        mLeft = (int) ((w/2-iw/2)/mScaleW);
	        mTop = (int) ((h/2-ih/2)/mScaleH);
		} catch (Exception e) {}
    }

    // <------------------------------------------------------------------->

    /** Draws the animated GIF on the view.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
        	super.onDraw(canvas);
        	
            if (isAnimatedGIF && mMovie != null)
            {
            	canvas.drawColor(getBkgColor());
            	
                long now = SystemClock.uptimeMillis();
                // The clock starts at the first GIF frame drawn; setAnimatedGif does not reset it.
                if (mStartTime == 0)  // first time
                    mStartTime = now;

                // E.g. 2500 ms elapsed with a 1000 ms duration shows the frame at 500 ms.
                int time = (int) ((now - mStartTime) % mDuration);
                mMovie.setTime(time);
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.scale(mScaleW, mScaleH);

                mMovie.draw(canvas, mLeft, mTop);
                canvas.restore();

                // Asking for another draw on each frame keeps the animation running; the return
                // skips the bitmap path.
                invalidate();
                
                return;
            }
            
            // When zoomable, the image set on the super class is drawn by super.onDraw alone.
            if (! isZoomable() && mBitmap != null && ! mBitmap.isRecycled())
            {
            	canvas.drawColor(getBkgColor());
            	canvas.scale(mScaleW, mScaleH);
            	canvas.drawBitmap(mBitmap, mLeft, mTop, null);
            }
        } catch (Exception e) {}
    }
}
