/*
 * Models a sprite whose frames are equal-width slices of one horizontal image strip: draw clips to
 * the current slice, move shifts it by dx and dy while visible, and the collision methods test
 * overlap by area, rectangle or circle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	// 对象类型
	public static final int		RECT		= 0;
	public static final int		PIXEL		= 1;
	/**
	 * Any type value other than PIXEL or RECT selects the circle test.
	 */
	public static final int		CIRCLE		= 2;
	
	// 图片对象
	public Image				image;

	// 对象位置
	public int					x, y;

	// 对象帧数
	public int					frameCount;

	// 当前帧
	public int					currentFrame;

	// 对象每帧数据
	public int[][]				frames;

	// 可视标识
	public boolean				visible		= true;

	// 移动偏移量
	public int					dx, dy;

	// 对象碰撞边界
	public int					hitOffsetX	= 0, hitOffsetY = 0;
	/**
	 * In the sprite-to-sprite rectangle test a hit size of zero means the frame size minus the
	 * offset.
	 */
	public int					hitWidth	= 0, hitHeight	= 0;
	
	// 像素碰撞相交面积阈值
	public int					pixelThreshold = 0;
	// 圆形半径
	public int					radius = 0;
	public int collisionMargin = 0;
	public int collisionOffset = 0;
	public int hitAnimation=0;

	
	// 初始化
	public Sprite(Image img, int frameCount) throws Exception {
		this.image = img;
		this.frameCount = frameCount;
		// A 96 pixel wide image with frameCount 3 gives frames at x 0, 32 and 64, each 32 wide and
		// as tall as the image; widths are integer-divided.
		frames = new int[frameCount][4];
		for (int i = 0; i < frameCount; i++) {
			frames[i][0] = (i * img.getWidth()) / frameCount;
			frames[i][1] = 0;
			frames[i][2] = img.getWidth() / frameCount;
			frames[i][3] = img.getHeight();
		}
		
		currentFrame = 0;
	}
	
	// 绘制对象
	public void draw(Graphics g) {
		if (!visible)
			return;

		if (frameCount != 1) {
			// 多帧动画
			g.setClip(x, y, frames[currentFrame][2], frames[currentFrame][3]);
			g.drawImage(image, x - frames[currentFrame][0],
					y - frames[currentFrame][1], 0);
			// Resetting the clip to the whole screen keeps later drawing from being cut to this
			// frame.
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		} else {
			// 只有一帧
			g.drawImage(image, x - frames[currentFrame][0],
					y - frames[currentFrame][1], 0);
		}
	}

	// 移动对象
	public void move() {
		if (!visible)
			return;
		
		// 位移指定量
		x += dx;
		y += dy;
	}

	public boolean collidesWith(Sprite s) {
		return collidesWith(s, Sprite.PIXEL);
	}

	public boolean collidesWith(Sprite s, int type) {
		if (this.visible && s.visible) {
			// The overlap width is the smaller of the two right-edge-minus-other-left-edge
			// distances: this at x 0 and s at x 15, both 20 wide, give min(35, 5) = 5; the area
			// must exceed both sprites' thresholds added together.
			if (type == Sprite.PIXEL) {
				// 相交区域长宽
				int width = s.x + s.frames[s.currentFrame][2]
						- this.x > this.x + this.frames[this.currentFrame][2]
						- s.x ? this.x + this.frames[this.currentFrame][2]
						- s.x : s.x + s.frames[s.currentFrame][2] - this.x;
				int height = s.y + s.frames[s.currentFrame][3] - this.y > this.y
						+ this.frames[this.currentFrame][3] - s.y ? this.y
						+ this.frames[this.currentFrame][3] - s.y : s.y
						+ s.frames[s.currentFrame][3] - this.y;

				// 有无相交区域
				return !(width <= 0 || height <= 0)
						&& (width * height) > (pixelThreshold + s.pixelThreshold);
			} else if (type == Sprite.RECT) {
				// 矩形是否相交
				return s.x + s.hitOffsetX + (s.hitWidth == 0 ? s.frames[s.currentFrame][2] - s.hitOffsetX : s.hitWidth) > x + hitOffsetX
						&& x + hitOffsetX + (hitWidth == 0 ? frames[currentFrame][2] - hitOffsetX : hitWidth) > s.x + s.hitOffsetX
						&& s.y + s.hitOffsetY + (s.hitHeight == 0 ? s.frames[s.currentFrame][3] - s.hitOffsetY : s.hitHeight) > y + hitOffsetY
						&& y + hitOffsetY + (hitHeight == 0 ? frames[currentFrame][3] - hitOffsetY : hitHeight) > s.y + s.hitOffsetY;
			} else {
				// 圆心距与半径的关系
				int distX = Math.abs((((x + frames[currentFrame][2] / 2) - s.x) - ((s.frames[s.currentFrame][2] + 1) / 2)));
				// Centres are frame mid-points, with s's half-size rounded up: this 10 wide at x 0
				// and s 11 wide at x 20 give distX = |5 - 20 - 6| = 21.
				int distY = Math.abs(((y + frames[currentFrame][3] / 2) - s.y) - ((s.frames[s.currentFrame][3] + 1) / 2));
				return (distX * distX + distY * distY) < ((radius + s.radius) * (radius + s.radius));
			}
		}
		return false;
	}

	public boolean collidesWithImage(Image image, int x, int y) {
		return collidesWithImage(image, x, y, Sprite.PIXEL);
	}

	/**
	 * The image stands at x,y and has no threshold or radius of its own, so only this sprite's
	 * values count.
	 */
	public boolean collidesWithImage(Image image, int x, int y, int type) {
		if (!visible)
			return false;

		if (type == Sprite.PIXEL) {
			// 相交区域长宽
			int width = x + image.getWidth() - this.x > this.x
					+ this.frames[this.currentFrame][2] - x ? this.x
					+ this.frames[this.currentFrame][2] - x : x
					+ image.getWidth() - this.x;
			int height = y + image.getHeight() - this.y > this.y
					+ this.frames[this.currentFrame][3] - y ? this.y
					+ this.frames[this.currentFrame][3] - y : y
					+ image.getHeight() - this.y;

			// 有无相交区域
			return !(width <= 0 || height <= 0)
					&& (width * height) > pixelThreshold;
		} else if (type == Sprite.RECT) {
			// 矩形是否相交
			return x + image.getWidth() > this.x + this.hitOffsetX
					&& this.x + this.frames[this.currentFrame][2] > x
					&& y + image.getHeight() > this.y + this.hitOffsetY
					&& this.y + this.frames[this.currentFrame][3] > y;
		} else {
			// 圆心距与半径的关系
			int distX = Math.abs((this.x + this.frames[this.currentFrame][2] / 2)
					- x - ((image.getWidth() + 1) / 2));
			int distY = Math.abs((this.y + this.frames[this.currentFrame][3] / 2)
					- y - ((image.getHeight() + 1) / 2));
			return (distX * distX + distY * distY) < radius * radius;
		}
	}

}
