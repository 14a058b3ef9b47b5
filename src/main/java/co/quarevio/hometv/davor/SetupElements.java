/*
 * Works out list and home-screen layout sizes from the default display, once, in the constructor,
 * and hands them out through getters. The shorter screen side in dp chooses a tier, which sets how
 * many elements fit and how many home rows to show. The shorter side in pixels is then split into
 * equal element heights, and any leftover pixels are kept as the difference. Paddings are
 * converted from dp with the app's unit converter. If the window service lookup throws, the
 * constructor returns early and every computed field stays 0.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.utilities.Utilities;

public class SetupElements {

	final int paddingDP = 20;
	final int imagePaddingPart = 8;
	final int marginTextDP = 15;
	final int animationPercentage = 30;
	
	private int numberOfElements;
	private int homeRows;
	private int changeNum;
	private int elementHeight;
	private int listViewHeight;
	private int difference;
	private int fromBottom;
	private int fromTop;
	private int leftPadding;
	private int imagePadding;
	private int marginText;
	private int screenWidth;

	public SetupElements(Context context) {

		WindowManager wm;

		try {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		} catch (Exception e) {
			return;
		}

		Display display = wm.getDefaultDisplay();
		ScreenInfo screenInfo = new ScreenInfo(display);

		// The dp value only picks the tier, while the pixel value is what gets divided; the longer
		// pixel side becomes the screen width.
		int minSideDp = Math.min(screenInfo.getHeightDP(), screenInfo.getWidthDP());
		int minSidePx = Math.min(screenInfo.getHeight(), screenInfo.getWidth());
		screenWidth = Math.max(screenInfo.getHeight(), screenInfo.getWidth());

		
		// Tier example: a 360 dp short side falls in the 320 to 480 band and gives 5 elements and
		// 2 home rows, while 800 dp gives 8 and 4.
		if (minSideDp < 320) {
			numberOfElements = 4;
			homeRows = 2;
		} else if (minSideDp >= 320 && minSideDp <= 480) {
			numberOfElements = 5;
			homeRows = 2;
		} else if (minSideDp > 480 && minSideDp <= 720) {
			numberOfElements = 6;
			homeRows = 3;
		} else {
			numberOfElements = 8;
			homeRows = 4;
		}
		// changeNum is 3 only when the short side is exactly 320 dp, and 2 otherwise.
		if (minSideDp != 320) {
			changeNum = 2;
		} else {
			changeNum = 3;
		}

		// Integer division drops the remainder. For example, 1078 px over 5 elements gives 215 px
		// each and a list height of 1075, so the difference is 3 px.
		elementHeight = minSidePx / numberOfElements;

		listViewHeight = elementHeight * numberOfElements;

		difference = minSidePx - listViewHeight;

		// Only 4, 5, 6 or 8 can reach here, so each case sets how many elements count from the
		// bottom and from the top.
		switch (numberOfElements) {
		case 4:
			fromBottom = 1;
			fromTop = 1;
			break;
		case 5:
			fromBottom = 1;
			fromTop = 2;
			break;
		case 6:
			fromBottom = 2;
			fromTop = 2;
			break;
		case 8:
			fromBottom = 3;
			fromTop = 3;
			break;
		default:
			break;
		}
		
		leftPadding = Utilities.getUnitConverter(context).dp2px(paddingDP);
		
		// One eighth of the element height, such as 180 / 8 = 22, is passed through dp2px.
		imagePadding = Utilities.getUnitConverter(context).dp2px(elementHeight/imagePaddingPart);
		
		marginText = Utilities.getUnitConverter(context).dp2px(marginTextDP);

	}

	/* ------------- GETTERS ------------- */

	public int getNumberOfElements() {
		return numberOfElements;
	}

	public int getElementHeight() {
		return elementHeight;
	}

	public int getDifference() {
		return difference;
	}

	public int getListViewHeight() {
		return listViewHeight;
	}

	public int getNumberFromBottom() {
		return fromBottom;
	}

	public int getNumberFromTop() {
		return fromTop;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public int getChangeNum() {
		return changeNum;
	}

	public int getImagePadding() {
		// The image padding is capped at 40.
		return imagePadding < 40 ? imagePadding : 40;
	}

	public int getMarginText() {
		return marginText;
	}

	public int getHomeRows() {
		// The LINEAR_VOD_MIX home type always gets a single row, whatever the screen tier.
		if (App.getHomeScreenType() == App.HomeScreenType.LINEAR_VOD_MIX)
			return 1;
		else
			return homeRows;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getAnimationPercentage() {
		return animationPercentage;
	}

}
