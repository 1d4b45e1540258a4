/*
 * Puts an advert screen in front of the game: startApp shows advSlip while it reports a start
 * screen and otherwise falls through to TheMIDlet.startApp, and startOriginApp later switches back
 * to the remembered game screen, starting the game first if none was remembered.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends TheMIDlet {
	AdvertTorpedoLi advSlip;
	Displayable originCanvas;
	
	public ExtendTorpedoMidlet() {
		advSlip = AdvertTorpedoLi.Instance(this);
		originCanvas = Display.getDisplay(this).getCurrent();
	}

	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
	}
	
	public void pauseApp() {
		super.pauseApp();
	}
	
	public void startApp() {
		Displayable displayable = Display.getDisplay(this).getCurrent();
		//记录的界面为广告界面时，直接启动原程序
		if (originCanvas == advSlip){
			super.startApp();
			return;
		}
		//记录当前界面
		if (displayable != null && originCanvas == null){
			originCanvas = displayable;
		}
		//开始界面
		if (advSlip.isStartScreen()) {
			Display.getDisplay(this).setCurrent(advSlip);
		}
		//非开始界面
		else {
			super.startApp();
		}
	}
	
	public void startOriginApp() {
		//尚未记录原界面
		if (originCanvas == null){
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();
			while(originCanvas == advSlip){
				originCanvas = Display.getDisplay(this).getCurrent();
			}
		}
		//返回原界面
		Display.getDisplay(this).setCurrent(originCanvas);
		
		//界面非显示状态
		if (!originCanvas.isShown()){
			super.startApp();
		}
	}
	
	public void destroyOriginApp() {
		destroyApp(true);
	}
}
