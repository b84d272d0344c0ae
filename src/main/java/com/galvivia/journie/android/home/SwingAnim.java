/*
 * Rotates a view back and forth about a point on its top edge, in a 3-second linear cycle that
 * repeats without end. Each frame, applyTransformation works out current_degrees from the
 * interpolated time, start_degree and direction, and posts that rotation to the transformation
 * matrix. The listener set in initialize counts passes in current_count. The swing cancels itself
 * in one of two cases: once current_count reaches repeat_count and the angle is within 3 degrees
 * of zero, or, after terminateAnim, once the angle has stepped back to zero. pauseAnim hands the
 * current angle and direction to a fresh instance, so a new swing carries on from where this one
 * was.
 */
package com.galvivia.journie.android.home;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class SwingAnim extends Animation {

	/**
	 * Half the view width, set in initialize. Rotations pivot at half of this value again, so a
	 * width of 200 gives a pivot at x 50, y 0.
	 */
	private int mCenterX;

	/**
	 * Interpolated time at which the swing reaches an end. It is negative when the cycle begins by
	 * falling toward -max_degree, and it is set once, on the first frame, from start_degree.
	 */
	private float startDirectionTime = 0.0f;

	/** 当前角度 */
	public float current_degrees = 0.0f;
	/** 开始角度 */
	public float start_degree = 0.0f;
	/** 最大角度 */
	public float max_degree = 10.0f;
	/** 方向1代表正向、0代表反向 */
	public int direction = 1;
	/** 上次全部摇动结束时的起始方向 */
	public int start_direction = 0;
	/** 表示重复第几次了 */
	public int current_count = 0;
	/** 设置总共重复的次数 */
	public int repeat_count = 3;
	/** 是否已停止动画，包括1.在快速动画时间内停止摇动（注意这个可能从没摇动过就停止了） 、2.连续3次或以上摇动结束 */
	public boolean isStop = true;
	/** 是否提前终止动画，就是平稳返回0，渐渐到止位 */
	private boolean isTerminate = false;

	/**
	 * 取得一个暂停动画的对象，我们的暂停是惯性暂停，不是骤然暂停，所以需要记录起始方向、和角度
	 * */
	public SwingAnim pauseAnim() {
		// The new instance takes this one's direction (1 or 0) as its start_direction, and its
		// first frame uses that to derive startDirectionTime.
		SwingAnim anim = new SwingAnim();
		anim.start_direction = direction;
		anim.start_degree = current_degrees;
		return anim;
	}

	/**
	 * 经过上次的暂停，暂时没有下次开始，所以需要回到原位(终止)
	 * */
	public void terminateAnim() {
		isTerminate = true;
	}

	@Override
	public void start() {
		super.start();
		// Clears termination, so a restarted animation swings again instead of easing to zero.
		isTerminate = false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		final Matrix matrix = t.getMatrix();
		// While terminated, the angle steps a degree a frame back to 0, where the swing stops.
		// start() clears the flag.
		if (isTerminate) {
			// Moves at most one degree toward 0, e.g. 3.5, 2.5, 1.5, 0.5, 0. It never overshoots,
			// so the equality test below is eventually met.
			current_degrees -= Math.signum(current_degrees) * Math.min(1.0f, Math.abs(current_degrees));
			matrix.postRotate(current_degrees, mCenterX / 2, 0f);
			if (current_degrees == 0.0f) {
				isStop = true;
				this.cancel();
			}
		} else {
			// 这里就是表示上次全部结束时的起始方向
			if (start_direction == 1) {
				// 因为下面用了这两句来判断方向，这样我们这里做了初始化了。所以后面不会出现脏数据了。
				start_direction = -1;
				direction = 1;
				// With max_degree 10 and start_degree 4 this gives -14/40 = -0.35. The angle falls
				// from 4 to -10 by t=0.35, rises to 10 by t=0.85, and falls back to 4 at t=1,
				// which matches the restart.
				startDirectionTime = -(max_degree + start_degree)
						/ (max_degree * 4.0f);
			} else if (start_direction == 0) {
				// 同上
				start_direction = -1;
				direction = 0;
				// With max_degree 10 and start_degree 0 this gives 10/40 = 0.25. The angle climbs
				// to 10 at t=0.25, falls to -10 at 0.75 and is back at 0 at t=1. The rate is
				// 4*max_degree degrees per unit of t, so an end-to-end sweep takes half a cycle.
				startDirectionTime = (max_degree - start_degree)
						/ (max_degree * 4.0f);
			}

			// Direction 1 covers the falling stretches and direction 0 the rising ones. On the
			// frame where t leaves a branch's window, only direction flips; the angle keeps its
			// previous value until the next frame.
			if (direction == 1) {
				if (startDirectionTime < 0.0f) {// 表示现在只是在走反向(正向)的夹角动画
					if (startDirectionTime + interpolatedTime < 0.0f) {// 表明现在还在动画的正向部分
						current_degrees = start_degree
								- max_degree * 4.0f * interpolatedTime;
					} else {// 到达正向的反向部分了，注意完整组合起来要正向一次，反向一次，所以到这是比全程一半的时间要多处一部分的。
						if (interpolatedTime >= (-startDirectionTime + 0.5f)) {// 如果不成立，就表示已经完整动画一次了，下次方向就变了
							current_degrees = max_degree - max_degree * 4.0f
									* (startDirectionTime + interpolatedTime
											- 0.5f);
						} else {
							direction = 0;
						}
					}
				} else {
					if (interpolatedTime >= startDirectionTime
							&& interpolatedTime <= (startDirectionTime + 0.5f)) {
						current_degrees = max_degree
								- max_degree
								* 4.0f
								* ((interpolatedTime - startDirectionTime));
					} else {
						direction = 0;
					}
				}

			} else if (direction == 0) {
				if (startDirectionTime < 0.0f) {
					if (startDirectionTime + interpolatedTime >= 0.0f
							&& interpolatedTime <= (-startDirectionTime + 0.5f)) {
						current_degrees = -max_degree + max_degree * 4.0f
								* (startDirectionTime + interpolatedTime);
					} else {
						direction = 1;
					}

				} else {
					if (interpolatedTime <= startDirectionTime) {
						current_degrees = max_degree * 4.0f
								* interpolatedTime + start_degree;
					} else {
						if ((interpolatedTime - startDirectionTime - 0.5f) >= 0.0f) {
							current_degrees = -max_degree
									+ max_degree
									* 4.0f
									* (interpolatedTime - startDirectionTime - 0.5f);
						} else {
							direction = 1;
						}
					}
				}
			}
			matrix.postRotate(current_degrees, mCenterX / 2, 0f);
			// onAnimationRepeat advances current_count, so with repeat_count 3 the swing can only
			// stop during the fourth pass, on its first frame within 3 degrees of zero.
			if (current_count >= repeat_count
					&& Math.abs(current_degrees) <= 3) {// 调度已经是最后一次了，角度又接近位置，所以就退出
				isStop = true;
				this.cancel();
			}
		}

	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2;
		// The repeat is infinite, so the swing stops only through the cancel() calls in
		// applyTransformation.
		setDuration(1000 * 3);
		setInterpolator(new LinearInterpolator());
		setRepeatMode(Animation.RESTART);
		setRepeatCount(Animation.INFINITE);
		setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// 表示重复第几次了，0代表第一次,所以: （current_count==1）{} 是表示第二次了
				current_count = 0;
				isStop = false;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				current_count += 1;
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}

}
