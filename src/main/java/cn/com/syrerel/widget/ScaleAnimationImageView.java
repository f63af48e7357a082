/*
 * An ImageView used as a favourite button. It swaps between a normal and a selected drawable and
 * plays a scale "pop" when toggle is called. The swap happens in the listener when the grow
 * animation starts. Outside list mode that start also flips isfavorate. In list mode it only shows
 * the current state, which the caller sets through setCollectState. The constructors load both
 * drawables and build the animation set once, and every toggle reuses it.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.com.syrerel.yimei.R;

/**
 * 实现收藏按钮效果的自定义ImageView.
 */
public class ScaleAnimationImageView extends ImageView
{
	private static final String TAG = ScaleAnimationImageView.class
			.getSimpleName();

	/**
	 * Both scales use this length, and with no start offsets in the set they start together.
	 */
	private long durationMillis = 400;

	private static final float DEFAULT_SCALE_SIZE = 1.3f;

	private AnimationSet animations;

	private boolean isfavorate = false;
	private Drawable defaultDrawable;
	private Drawable defaultChangeddrawale;
	/**
	 * Chooses whether the animation start flips the state (false) or only redraws the state set
	 * from outside (true).
	 */
	public boolean isForList = false;

	public ScaleAnimationImageView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initViewWithContext(context);
	}

	public ScaleAnimationImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViewWithContext(context);
	}

	public ScaleAnimationImageView(Context context)
	{
		super(context);
		initViewWithContext(context);
	}

	/**
	 * Reloads both drawables from resources and replaces any set through the two setters. The
	 * image shown does not change until a later setImageDrawable.
	 */
	public void updateNightMode()
    {
        defaultDrawable = getResources().getDrawable(R.mipmap.pc_btn_good_normal);
        defaultChangeddrawale = getResources().getDrawable(R.mipmap.pc_btn_good);
    }

	private void initViewWithContext(Context context)
	{
	    updateNightMode();
        setImageDrawable(defaultDrawable);
		animations = new AnimationSet(true);
		
		Animation maxAnimation = new ScaleAnimation(0.5f, DEFAULT_SCALE_SIZE,
				0.5f, DEFAULT_SCALE_SIZE, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation minAnimation = new ScaleAnimation(DEFAULT_SCALE_SIZE, 1.0f,
				DEFAULT_SCALE_SIZE, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		maxAnimation.setInterpolator(new AccelerateInterpolator());
		maxAnimation.setDuration(durationMillis);
		minAnimation.setDuration(durationMillis);		
		// The listener sits only on the grow animation, so the drawable swap runs once per toggle
		// rather than once per animation in the set.
		maxAnimation.setAnimationListener(listener);

		animations.addAnimation(maxAnimation);
		animations.addAnimation(minAnimation);
	}

	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * initViewWithContext attaches it.
	 */
	private Animation.AnimationListener listener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation)
		{
			// List mode shows isfavorate as it stands and leaves it unchanged.
			if (isForList) 
			{
				if (!isfavorate) 
				{
					setImageDrawable(defaultDrawable);
				}else 
				{
					setImageDrawable(defaultChangeddrawale);
				}
			}else
			{
				if (!isfavorate) 
				{
					setImageDrawable(defaultChangeddrawale);
				}else 
				{
					setImageDrawable(defaultDrawable);
				}
				// Example: with isfavorate false, the selected drawable appears and isfavorate
				// becomes true. A second toggle reverses both.
				isfavorate = !isfavorate;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{

		}
	};

	public void setDefaultChangeddrawale(Drawable drawable)
	{
		defaultChangeddrawale = drawable;
	}

	public void setDefaultDrawable(Drawable drawable)
	{
		defaultDrawable = drawable;
	}

	/**
	 * A private overload that starts the prebuilt set through View.startAnimation.
	 */
	private void startAnimation()
	{
		super.startAnimation(animations);
	}

	public void toggle()
	{
		startAnimation();
	}

	/**
	 * Sets the state and image at once, with no animation.
	 */
	public void setCollectState(boolean favorate)
	{
		this.isfavorate = favorate;
		// defaultDrawable is loaded during construction, so this throws only after
		// setDefaultDrawable(null).
		if (defaultDrawable == null)
		{
			throw new RuntimeException("收藏按钮组件还初始化未完成！");
		}
		setImageDrawable(isfavorate ? defaultChangeddrawale : defaultDrawable);
	}

	public boolean isForList() {
		return isForList;
	}

	public void setForList(boolean isForList) {
		this.isForList = isForList;
	}
	
}
